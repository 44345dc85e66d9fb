/*
 * Hosts the main screen: a ViewPager with two sliding tabs for video and project fragments, plus a
 * left navigation drawer whose toggle button shows an ArrowDrawable driven by the drawer's slide
 * offset. onCreate reports the device to the server through Api, registering on first install and
 * sending a login at most once per calendar day. It tracks this with the "banban" preferences that
 * LogoActivity also reads. It then loads festival info on a background thread into the festival
 * field, which one drawer item reads later. It also checks for a newer app version and offers a
 * download through DownloadService.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.widget.slidingtab.FragmentSlidingTabAdapter;
import com.android.widget.slidingtab.SlidingTabLayout;
import com.cysaza.banban.R;
import com.cysaza.banban.api.Api;
import com.cysaza.banban.api.DataListener;
import com.cysaza.banban.api.ErrorCode;
import com.cysaza.banban.api.ResAPI;
import com.cysaza.banban.bean.FestivalInfo;
import com.cysaza.banban.bean.VersionInfo;
import com.cysaza.banban.fragment.MyProjectFragment;
import com.cysaza.banban.fragment.MyVideoFragment;
import com.cysaza.banban.service.DownloadService;
import com.cysaza.banban.util.ArrowDrawable;
import com.cysaza.banban.util.VersionUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and returned by getInstance; nothing in this class clears it.
	 */
	public static MainActivity mcontext;
	SharedPreferences sp;
	RelativeLayout lldrawersettings, llhelp, llnick, llgotoqiditor;
	private TextView tvgotoqiditor, tvdrawersettings;
	private ViewPager mViewPager;
	private View mMenuView;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	String imei;
	String model;
	String brand;
	String osv;
	String sv;
	String pv;
	/**
	 * Written by the thread in loadActivityInfo and read only when the llgotoqiditor item is
	 * tapped, so it is null at least until that load finishes.
	 */
	private FestivalInfo festival;
	private final String TAG = "FragmentAcvitiy";
	private boolean IsLogin = false;
	private SlidingTabLayout mTabLayout;

	private ArrowDrawable mArrowDrawable;
	public static final int FIVE_EDIT_RESULT_CODE = 30;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mcontext = this;
		initView();

		FragmentSlidingTabAdapter adapter = new FragmentSlidingTabAdapter(this, getSupportFragmentManager());

		adapter.addTab("MyVideoFragment", R.string.newmyvideo, MyVideoFragment.class,
				new Bundle());
		adapter.addTab("MyProjectFragment", R.string.newmyproject, MyProjectFragment.class,
				new Bundle());

		mViewPager.setAdapter(adapter);

		mTabLayout.setCustomTabView(R.layout.tab, R.id.tab);
		mTabLayout.setViewPager(mViewPager);
		sp = getSharedPreferences("banban", Context.MODE_PRIVATE);
		Api api = new Api();
		boolean isFirstInstall = sp.getBoolean("isFirstInstall", true);
		// The register and login responses arrive here, but neither callback changes the screen or
		// the stored preferences.
		api.setOnUploadListener(new DataListener<String>() {
			@Override
			public void onError(ErrorCode code) {

			}

			@Override
			public void onData(String data) {
				boolean state = "0".equals(data);
			}
		});
		// Eight-digit year-month-day string in the device's default time zone; comparing it with
		// the stored uploadTime detects a new calendar day.
		String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (isFirstInstall) {
			// First launch sends the full device JSON, sets isFirstInstall to false, which also
			// turns off LogoActivity's splash branch, and stores today's date so no login is sent
			// again the same day.
			api.uploadRegister(getRegisterJson());
			sp.edit().putBoolean("isFirstInstall", false).commit();
			sp.edit().putString("uploadTime", currentDate).commit();
		} else {
			// Report a login at most once per day
			String lastDate = sp.getString("uploadTime", null);
			// With no stored date, nothing is sent and nothing is written; otherwise a login goes
			// out only on the first launch of a day that differs from uploadTime.
			if (lastDate != null && !currentDate.equals(lastDate)) {
				api.uploadLogin(getLoginJson());
				sp.edit().putString("uploadTime", currentDate).commit();
			}
		}

		// The width comes from a dimension resource, not from display metrics, and is passed to
		// ResAPI.getActivityInfo.
		final int screenWidth = getResources().getDimensionPixelSize(R.dimen.screen_width);

		loadActivityInfo(screenWidth);

		checkVersion();
	}

	private void checkVersion() {
		// Defaults to true, so the check runs unless the preference has been stored as false.
		boolean autoCheckVersionEnabled = sp.getBoolean("auto_check_version_enabled", true);
		Api api = new Api();
		if (autoCheckVersionEnabled) {
			api.setOnCheckVersionListener(new DataListener<VersionInfo>() {
				@Override
				public void onData(VersionInfo data) {
					// The dialog appears only when VersionUtil does not report the installed
					// version as the latest; url and versionName are copied into finals for the
					// button listener.
					if (!VersionUtil.isLatestVersion(MainActivity.this, data)) {
						final String url = data.url;
						final String version_id = data.versionName;
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertTheme);
						builder.setMessage(getString(R.string.find_new_version) + version_id + ",\n"
								+ getString(R.string.update_atonce));
						builder.setTitle(R.string.update_title);
						builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// DownloadService receives the APK address under the apkurl extra,
								// with a fixed action string.
								Intent downloadservice = new Intent(MainActivity.this, DownloadService.class);
								downloadservice.setAction("com.banban.downloadservice");
								downloadservice.putExtra("apkurl", url);
								startService(downloadservice);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}

				@Override
				public void onError(ErrorCode code) {
				}
			});

			api.checkVersion();
		}
	}

	private void loadActivityInfo(final int screenWidth) {
		// The plain thread stores its result in festival without posting back to the UI thread;
		// nothing reads the field until the drawer item is tapped.
		new Thread() {
			public void run() {
				festival = ResAPI.getActivityInfo(screenWidth);
			}
		}.start();
	}

	private void initView() {
		Resources resources = getResources();
		mArrowDrawable = new ArrowDrawable(resources);
		mArrowDrawable.setStrokeColor(resources.getColor(R.color.white));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.navdrawer);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The thresholds snap the arrow direction near the ends: an offset of 0.998 sets
				// flip, 0.003 clears it, and 0.5 keeps the last direction, while setParameter
				// receives every offset.
				if (slideOffset >= .995) {
					mArrowDrawable.setFlip(true);
				} else if (slideOffset <= .005) {
					mArrowDrawable.setFlip(false);
				}

				mArrowDrawable.setParameter(slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		ImageButton optionBtn = (ImageButton) findViewById(R.id.btnOption);
		optionBtn.setOnClickListener(this);
		optionBtn.setImageDrawable(mArrowDrawable);
		mTabLayout = (SlidingTabLayout) findViewById(android.R.id.tabs);
		mViewPager = (ViewPager) findViewById(android.R.id.tabcontent);
		mMenuView = findViewById(R.id.menu);
		findViewById(R.id.fab).setOnClickListener(this);

		lldrawersettings = (RelativeLayout) findViewById(R.id.lldrawersettings);
		lldrawersettings.setOnClickListener(this);

		llgotoqiditor = (RelativeLayout) findViewById(R.id.llgotoqiditor);
		llgotoqiditor.setOnClickListener(this);

		llhelp = (RelativeLayout) findViewById(R.id.llhelp);
		llhelp.setOnClickListener(this);

		tvgotoqiditor = (TextView) findViewById(R.id.tvgotoqiditor);
		tvdrawersettings = (TextView) findViewById(R.id.tvdrawersettings);
	}

	// 初始化手机状态
	private void initPhoneState() {
		// Refills the cached device fields just before getRegisterJson copies them into its
		// payload.
		imei = getImei();
		brand = getBrand();
		model = getModel();
		osv = getOsv();
		sv = getSv();
		pv = "android";
	}

	/**
	 * Builds a payload with six keys; a JSONException is swallowed, which keeps the keys added
	 * before it.
	 */
	public JSONObject getRegisterJson() {
		initPhoneState();

		JSONObject Json = new JSONObject();
		try {
			Json.put("imei", imei);
			Json.put("brand", brand);
			Json.put("model", model);
			Json.put("osv", osv);
			Json.put("sv", sv);
			Json.put("pv", pv);
		} catch (JSONException e) {
		}
		return Json;
	}

	/**
	 * The login payload holds only imei and osv, and it reads them from the getters directly.
	 */
	public JSONObject getLoginJson() {
		initPhoneState();

		JSONObject Json = new JSONObject();
		try {
			Json.put("imei", getImei());
			Json.put("osv", getOsv());
		} catch (JSONException e) {
		}
		return Json;
	}

	public String getImei() {
		TelephonyManager tm = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the TelephonyManager id as is; a null id makes JSONObject.put remove the imei
		// key instead of storing it.
		return tm.getDeviceId();
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public String getBrand() {
		return android.os.Build.BRAND;
	}

	public String getOsv() {
		// The SDK level as a decimal string, for example 23 becomes "23".
		return android.os.Build.VERSION.SDK_INT + "";
	}

	public String getSv() {
		// Stays an empty string if the lookup of this package fails.
		String sv = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			sv = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return sv;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the normal teardown, the whole process is killed, so static state such as mcontext
		// and any background thread in this process end with it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the drawer but still calls the superclass, whose result is returned.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private void openUrl(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		case R.id.btnOption:
			toggleOptions();
			break;
		case R.id.fab:
			Intent intent = new Intent(MainActivity.this, ImportFileActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.lldrawersettings:
			Intent intents = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(intents);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.llgotoqiditor:
			try {
				// Reads the second activityInfo entry; if festival is still null, the list has
				// fewer than two entries, or anything else throws, the exception is caught and
				// nothing opens.
				String url = festival.activityInfo.get(1).interface_url;
				if (url != null)
					openUrl(url);
			} catch (Exception e) {
			}
			break;
		case R.id.llhelp:
			Intent intentg = new Intent(MainActivity.this, GuideActivity.class);
			// Starts GuideActivity with isHelp set to true, whereas LogoActivity starts it without
			// this extra.
			intentg.putExtra("isHelp", true);
			startActivity(intentg);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	private void toggleOptions() {
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Returns true only when it actually closed an open drawer, so onBackPressed can consume Back
	 * in that case.
	 */
	private boolean closeOptions() {
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
			return true;
		}
		return false;
	}
	
	/********************** 打开第三方应用程序 ****************************/
	private void openApp(String packagename) {
		// Queries every launcher activity, sorts them by display name, and starts each one whose
		// package name contains packagename as a substring, so a short argument can launch several
		// apps.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mPackageManager = getPackageManager();
		mAllApps = mPackageManager.queryIntentActivities(mainIntent, 0);
		Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(mPackageManager));
		for (ResolveInfo res : mAllApps) {
			String pkg = res.activityInfo.packageName;
			String cls = res.activityInfo.name;
			if (pkg.contains(packagename)) {
				ComponentName component = new ComponentName(pkg, cls);
				Intent launchIntent = new Intent();
				launchIntent.setComponent(component);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchIntent);
			}
		}
	}

	private PackageManager mPackageManager;
	private List<ResolveInfo> mAllApps;
	private List<Map<String, Object>> list = null;

	public boolean appIsInstalled(Context context, final String packageName) {
		boolean isInstalled = false;
		try {
			// Whether the package counts as installed depends only on whether this lookup throws
			// NameNotFoundException; the context argument is not used.
			getPackageManager().getPackageInfo(packageName, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isInstalled;
	}
	/********************** 打开第三方应用程序 ****************************/

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only with the drawer closed does the default handling
		// run.
		if (!closeOptions()) {
			super.onBackPressed();
		}
	}

	public static MainActivity getInstance() {
		return mcontext;
	}

}
