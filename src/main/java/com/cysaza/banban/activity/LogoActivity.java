/*
 * Shows a server-supplied splash image or goes straight to GuideActivity, depending on the
 * isFirstInstall flag in the "banban" preferences, which MainActivity later sets to false. While
 * the flag is true, a background task fetches splash info from ResAPI and downloads its image.
 * With an image, the activity shows it full-screen, opens the festival link on tap, and posts a
 * delayed GUIDE message. Each branch either calls toGuide or schedules it.
 */
package com.cysaza.banban.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cysaza.banban.api.ResAPI;
import com.cysaza.banban.bean.FestivalInfo;
import com.cysaza.banban.util.WeakHandler;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

public class LogoActivity extends Activity {
	SharedPreferences sp;
	/**
	 * Built with this activity, which WeakHandler hands back to handleMessage when the delayed
	 * GUIDE message arrives.
	 */
	private MessageHandler mHandler = new MessageHandler(this);
	ImageView imageView;
	private final static int GUIDE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sp = getSharedPreferences("banban", Context.MODE_PRIVATE);
		// Defaults to true when the key is absent, so a fresh install takes the splash path.
		boolean isFirstInstall = sp.getBoolean("isFirstInstall", true);
		if (isFirstInstall) {
			initForLogo();
		} else {
			toGuide();
		}
	}

	/**
	 * The empty body swallows Back, so the splash can only be left through toGuide.
	 */
	@Override
	public void onBackPressed() {
		
	}

	private void initForLogo() {
		AsyncTask<Void, Void, FestivalInfo> task = new AsyncTask<Void, Void, FestivalInfo>() {

			@Override
			protected FestivalInfo doInBackground(Void... params) {
				FestivalInfo info = null;

				// Any failure while fetching or downloading becomes a null result, which
				// onPostExecute treats like a missing image.
				try {
					info = ResAPI.getSplashInfo();
					if (info != null) {
						if (info.img_url != null && !info.img_url.isEmpty()) {
							info.image = getBitmapFromUrl(info.img_url);
						}
					}
				} catch (Exception e) {
					info = null;
				}

				return info;
			}

			@Override
			protected void onPostExecute(FestivalInfo info) {
				// Runs on the UI thread; info with no bitmap, for example from an empty img_url,
				// skips the splash.
				if (info != null && info.image != null) {
					showImageFromServer(info);
				} else
					toGuide();
			}
		};
		task.execute();
	}

	private void showImageFromServer(final FestivalInfo info) {
		imageView = new ImageView(this);

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(info.image);
		imageView.setBackgroundColor(Color.WHITE);
		setContentView(imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUrl(info.festival_interface);
			}
		});

		// The image stays one second longer than info.time seconds: a time of 3 posts GUIDE after
		// 4000 ms.
		mHandler.sendEmptyMessageDelayed(GUIDE, (info.time + 1) * 1000);
	}

	private void showUrl(String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	private static Bitmap getBitmapFromUrl(String imgUrl) {
		URL url;
		Bitmap bitmap = null;
		try {
			if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
				url = new URL(imgUrl);
			} else {
				url = new URL("http://" + imgUrl);
			}
			InputStream is = url.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (Exception | OutOfMemoryError e) {
		}
		return bitmap;
	}

	private static class MessageHandler extends WeakHandler<LogoActivity> {

		public MessageHandler(LogoActivity object) {
			super(object);
		}

		@Override
		public void handleMessage(LogoActivity object, Message msg) {
			switch (msg.what) {
			case GUIDE:
				object.toGuide();
				break;
			}
		}

	}

	private void toGuide() {
		// Finishing removes the splash from the back stack, and the no-animation flag together
		// with overridePendingTransition replaces the default transition with a fade.
		finish();
		Intent intent = new Intent(LogoActivity.this, GuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
