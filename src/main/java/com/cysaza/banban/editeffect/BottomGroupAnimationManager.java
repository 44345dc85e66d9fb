/*
 * Static helpers that slide a view with 500 ms TranslateAnimations, each taking a pixel distance
 * and the view. One slides a view back from a horizontal offset. The vertical ones pair up: one
 * shows a view and slides it down from above, and another slides it up and then hides it.
 */
package com.cysaza.banban.editeffect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class BottomGroupAnimationManager{
	/**
	 * 左右移动动画
	 * @param index
	 * @param x
	 * @param view
	 */
	public static void AnimationManager(int index,float x,View view){
		// The view starts index*x pixels off along X and slides back to its laid-out place; e.g.
		// index 2 and x 40 start it 80 px away.
		TranslateAnimation translate=new TranslateAnimation(index*x-0, 0, 0,0);
		translate.setDuration(500);
		view.startAnimation(translate);
		translate.setFillAfter(true);
	}	
	/**
	 * 显示布局并向下滑入的动画
	 * @param y
	 * @param view
	 */
	public static void AnimationManagerYBottom(float y,final View view){
		view.setVisibility(View.VISIBLE);
		TranslateAnimation translate=new TranslateAnimation(0, 0, -y, 0);
		translate.setDuration(500);
		view.startAnimation(translate);
	}
	/**
	 * 向上滑出并隐藏布局的动画
	 * @param y
	 * @param view
	 */
	public static void AnimationManagerYTop(float y, final View view){
		TranslateAnimation translate=new TranslateAnimation(0, 0,0, -y);
		translate.setDuration(500);
		translate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding only at the end keeps the view visible while it slides; INVISIBLE still
				// keeps its layout space.
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(translate);
	}
	public static void AnimationManagerYCancleTop(float y,final View view){
		// This matches AnimationManagerYBottom but does not set visibility, so the view only shows
		// if it is already visible.
		TranslateAnimation translate=new TranslateAnimation(0, 0,-y, 0);
		translate.setDuration(500);
		view.startAnimation(translate);
		translate.setFillAfter(true);
	}
}
