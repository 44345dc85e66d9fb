/*
 * Static helpers that fade, restyle and slide the timer views passed in.
 */
package com.cysaza.banban.util;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.cysaza.banban.R;

public class MinuteGroupManager {
	public static void AnimationManager(View v){
		// Toggles between VISIBLE and GONE with a 3-second fade, and leaves an INVISIBLE view
		// unchanged. The animation is attached before the visibility change so it plays across it.
		// Fading in starts at 0.1 alpha rather than 0.
		if(v.getVisibility()==View.VISIBLE){
			//view 动画
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(3000);//设置渐隐动画时间
			v.setAnimation(animation);
			animation.setFillAfter(true);
			v.setVisibility(View.GONE);
		}else if(v.getVisibility()==View.GONE){
			Animation animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(3000);//设置渐现动画时间
			v.setAnimation(animation);
			animation.setFillAfter(true);
			v.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets the timer view to its drawable and gives all six duration views the same background
	 * color.
	 */
	public static void MinuteBgManager(View timer,View fiveMinute,View threeMinute,View twoMinute,View oneMinute,View halfMinute,View tenSecond){
		timer.setBackgroundResource(R.drawable.timer);
		fiveMinute.setBackgroundColor(Color.parseColor("#44b2b2b2"));
		threeMinute.setBackgroundColor(Color.parseColor("#44b2b2b2"));
		twoMinute.setBackgroundColor(Color.parseColor("#44b2b2b2"));
		oneMinute.setBackgroundColor(Color.parseColor("#44b2b2b2"));
		halfMinute.setBackgroundColor(Color.parseColor("#44b2b2b2"));
		tenSecond.setBackgroundColor(Color.parseColor("#44b2b2b2"));
	}
	/**
	 * Slides the view vertically by y over 500 ms, and fillAfter keeps it drawn at the end
	 * position. Setting fillAfter after startAnimation still takes effect because the animation
	 * begins on the next frame.
	 */
	public static void AnimationManagerY(float y,View view){
		Animation animation =  new TranslateAnimation(0,0,0,y);
		animation.setDuration(500);
		view.startAnimation(animation);
		animation.setFillAfter(true);
	}
}
