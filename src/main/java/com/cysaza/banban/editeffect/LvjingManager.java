/*
 * Builds the filter strip of the edit screen: one name label in lvjing_linear and one radio button
 * in lvjing_group for each entry of CommonData.lvjings, where tapping a button sends its index to
 * the activity's addLvjingFilter. The group is looked up once at construction, setFxBottom fills
 * both containers, clear unchecks the group, and releaseRes empties and drops both, so setFxBottom
 * needs a new manager after releaseRes.
 */
package com.cysaza.banban.editeffect;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.util.CommonData;

public class LvjingManager {

	private RadioGroup lvjing_group;
	private float screenDensity;
	private FiveEditActivity fiveEditActivity;
	private LinearLayout fx_linear;
	public LvjingManager(FiveEditActivity fiveEditActivity,float screenDensity){
		this.fiveEditActivity = fiveEditActivity;
		this.screenDensity = screenDensity;
		init();
	}
	private void init(){
		lvjing_group = (RadioGroup)fiveEditActivity.findViewById(R.id.lvjing_group);
	}
	public void clear(){
		if(lvjing_group != null){
			lvjing_group.clearCheck();
		}
	}
	
	public void releaseRes(){
		if(lvjing_group != null){
			lvjing_group.removeAllViews();
			lvjing_group = null;
		}
		if(fx_linear != null){
			fx_linear.removeAllViews();
			fx_linear = null;
		}
	}
	
	public void setFxBottom(){
		// Sizes are in dp scaled by density; at density 2.0 a label is 150x30 px and a button
		// 150x100 px, with 10 px side margins. One params object is shared by every label and one
		// by every button.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)(75*screenDensity),(int)(15*screenDensity));
		ll.setMargins((int)(5*screenDensity), 0, (int)(5*screenDensity), 0);
		RadioGroup.LayoutParams rl = new RadioGroup.LayoutParams((int)(75*screenDensity),(int)(50*screenDensity));
		rl.setMargins((int)(5*screenDensity),(int)(5*screenDensity), (int)(5*screenDensity), (int)(5*screenDensity));
		
		fx_linear = (LinearLayout) fiveEditActivity.findViewById(R.id.lvjing_linear);
		// lvjing_names must have at least as many entries as lvjings, since label i and button i
		// share index i.
		for(int i = 0;i<CommonData.lvjings.length;i++){
			TextView item_name = new TextView(fiveEditActivity);
			item_name.setLayoutParams(ll);
			item_name.setGravity(Gravity.CENTER);
			item_name.setText(CommonData.lvjing_names[i]);
			item_name.setTextColor(Color.BLACK);
			item_name.setTextSize(12);
			fx_linear.addView(item_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundResource(CommonData.lvjings[i]);
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			// Copied into a final local so each listener keeps its own index instead of the loop
			// variable.
			final int index = i;
			rb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fiveEditActivity.addLvjingFilter(index);
				}
			});
			lvjing_group.addView(rb);
		}
	}
}
