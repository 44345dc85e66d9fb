/*
 * Builds a layout animation in which each list child fades in and drops into place, the children
 * starting one after another.
 */
package com.cysaza.banban.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class ListAnimation {
	public static LayoutAnimationController getListAnim(){
		AnimationSet set = new AnimationSet(true);  
		  
        Animation animation = new AlphaAnimation(0.0f, 1.0f);  
        animation.setDuration(300);  
        set.addAnimation(animation);
  
        // Starts one of the view's own heights above its place (-1.0 relative to self) and ends at
        // the final position.
        animation = new TranslateAnimation(  
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f);  
        animation.setDuration(500);  
        set.addAnimation(animation);
  
        // The delay is a fraction of the set's duration, which is its longest child, 500 ms. Each
        // child therefore starts 250 ms after the previous one.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        return controller;
	}
}
