/*
 * Shows a five-page guide pager with dot indicators on the first launch, or whenever the activity
 * is started with the isHelp extra. Otherwise it goes straight to MainActivity and closes. The
 * first-launch flag is kept in the "banban" shared preferences. The dot array is handed to
 * GuidePageChangeListener, which receives page changes.
 */
package com.cysaza.banban.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysaza.banban.R;
import com.cysaza.banban.adapter.GuidePageAdapter;
import com.cysaza.banban.listener.GuidePageChangeListener;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideActivity extends Activity {

	public ViewPager viewPager; //用来放置图片的VIEWPAGER
	private ArrayList<View> pageViews;//用来放置滑动的视图
	private ImageView imageView;//圆点图片
	private ImageView[] imageViews;//小圆点图片的集合
	private ViewGroup group;//放置圆点
	public boolean launchedForHelp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		
		// Kept as a local, and so effectively final, because the anonymous click listener below
		// reads it.
		boolean isHelp = getIntent().getBooleanExtra("isHelp", false);
		launchedForHelp = isHelp;
		SharedPreferences sp = getSharedPreferences("banban", Context.MODE_PRIVATE);
		String isTablet = getString(R.string.isTablet);
		Log.i("tablet", isTablet);
		boolean isFirstLaunch = sp.getBoolean("is_first_launche", true);
		if(isFirstLaunch || isHelp) {
			// The flag is cleared before the pages are built, so the guide shows only once even if
			// the user leaves early.
			sp.edit().putBoolean("is_first_launche", false).commit();
			pageViews = new ArrayList<View>();
			FrameLayout v1 = (FrameLayout) View.inflate(this, R.layout.activity_guide_bg, null);
			pageViews.add(v1);
			FrameLayout v2 = (FrameLayout) View.inflate(this, R.layout.activity_guide_bg, null);
			pageViews.add(v2);
			FrameLayout v3 = (FrameLayout) View.inflate(this, R.layout.activity_guide_bg, null);
			pageViews.add(v3);
			FrameLayout v4 = (FrameLayout) View.inflate(this, R.layout.activity_guide_bg, null);
			pageViews.add(v4);
			// The fifth page is the only one with a start button; the first four share one layout.
			FrameLayout vEnjoy = (FrameLayout) View.inflate(this, R.layout.layout_enjoy, null);
			pageViews.add(vEnjoy);

			ImageView enjoy = (ImageView) vEnjoy.findViewById(R.id.start_enjoy);
			enjoy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In help mode the activity just closes back to its caller. On first launch it
					// opens MainActivity first.
					if(!isHelp)
						startActivity(new Intent(GuideActivity.this, MainActivity.class));
					finish();
				}
			});

			// One dot per page, so dot i matches page i.
			imageViews = new ImageView[pageViews.size()];
			group = (ViewGroup) findViewById(R.id.viewGroup);
	
			viewPager = (ViewPager) findViewById(R.id.guidePages);
			viewPager.setOffscreenPageLimit(0);//设置缓存页面数
	
			for (int i = 0; i < pageViews.size(); i++) {
				imageView = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels, 10 on each side.
				lp.setMargins(10, 0, 10, 0);
				imageView.setLayoutParams(lp);
	
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.ic_page_indicator_focused);//默认选中第一张图片
				} else {
					imageViews[i].setBackgroundResource(R.drawable.ic_page_indicator);
				}
	
				group.addView(imageViews[i]);//将圆点放入GROUP
			}
	
			viewPager.setAdapter(new GuidePageAdapter(pageViews));
			viewPager.setOnPageChangeListener(new GuidePageChangeListener(this, imageViews));
		} else {
			// CLEAR_TOP removes any activities above an existing MainActivity in the task instead
			// of stacking a second copy on top.
			Intent intent = new Intent(this, MainActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

}
