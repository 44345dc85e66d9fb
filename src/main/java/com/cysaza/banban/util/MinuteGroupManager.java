package com.cysaza.banban.util;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.cysaza.banban.R;

public class MinuteGroupManager {
	/**
	 * Toggles between VISIBLE and GONE with a 3-second fade. INVISIBLE views are left untouched.
	 */
	public static void AnimationManager(View v){
		if(v.getVisibility()==View.VISIBLE){
			//view 动画
			Animation early_aml = new AlphaAnimation(1.0f, 0.0f);
			early_aml.setDuration(3000);//设置渐隐动画时间
			v.setAnimation(early_aml);
			// fillAfter keeps the end alpha once the fade ends.
			early_aml.setFillAfter(true);
			v.setVisibility(View.GONE);
		}else if(v.getVisibility()==View.GONE){
			// The fade-in starts at 0.1 rather than 0.
			Animation early_aml = new AlphaAnimation(0.1f, 1.0f);
			early_aml.setDuration(3000);//设置渐现动画时间
			v.setAnimation(early_aml);
			early_aml.setFillAfter(true);
			v.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Resets the timer background and gives every minute button the same translucent grey (alpha
	 * 0x44).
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
	public static void AnimationManagerY(float y,View frama){
		// Moves the view by y pixels vertically. fillAfter keeps it drawn there, but its layout
		// position does not change.
		Animation early_aml =  new TranslateAnimation(0,0,0,y);
		early_aml.setDuration(500);
		frama.startAnimation(early_aml);
		early_aml.setFillAfter(true);
	}
}
