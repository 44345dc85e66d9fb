/*
 * Builds the filter strip in the edit screen. For each entry of CommonData.fxs it adds a label
 * from fx_names to fx_linear and a radio button showing the fx image to fx_group, in the same
 * order, and tapping button i calls addFxFilter(i). fx_group is looked up once at construction and
 * fx_linear on each setFxBottom call; releaseRes empties and drops both.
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

public class FxManager 
{		
	private RadioGroup fx_group;
	private LinearLayout fx_linear;
	private FiveEditActivity fiveEditActivity;
	private float screenDensity;
	
	public FxManager(FiveEditActivity fiveEditActivity, float screenDensity)
	{
		this.fiveEditActivity = fiveEditActivity;
		this.screenDensity = screenDensity;
		
		init();
	}
	
	/**
	 * After this, setFxBottom needs a new FxManager, since fx_group is looked up only in the
	 * constructor.
	 */
	public void releaseRes()
	{
		if(fx_group != null)
		{
			fx_group.removeAllViews();
			fx_group = null;
		}
		
		if(fx_linear != null)
		{
			fx_linear.removeAllViews();
						
		    fx_linear    = null;
		}
	}
	
	private void init()
	{	
		fx_group = (RadioGroup) fiveEditActivity.findViewById(R.id.fx_group);
	}
	
	public void clear()
	{
		if(fx_group != null)
		{
			fx_group.clearCheck();
		}
	}
	
	/**
	 * Appends a full set on each call, so it belongs on an empty strip. Labels are 75 by 15 dp and
	 * buttons 75 by 50 dp, e.g. 150 by 100 px buttons at density 2.0.
	 */
	public void setFxBottom()
	{
		
		 LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)(75 * screenDensity), (int)(15 * screenDensity)); 
		 ll.setMargins((int)(5 * screenDensity), 0, (int)(5 * screenDensity), 0);
		 RadioGroup.LayoutParams rl = new RadioGroup.LayoutParams((int)(75 * screenDensity), (int)(50 * screenDensity));  
		 rl.setMargins((int)(5 * screenDensity), (int)(5 * screenDensity), (int)(5 * screenDensity), (int)(5 * screenDensity));
		 fx_linear   = (LinearLayout) fiveEditActivity.findViewById(R.id.fx_linear);
			
		 // fx_names must have at least as many entries as fxs, matched by index.
		 for (int i = 0; i < CommonData.fxs.length; i++) {  
        	TextView fx_name = new TextView(fiveEditActivity);
    	    fx_name.setLayoutParams(ll);
    	    fx_name.setGravity(Gravity.CENTER);
    	    fx_name.setText(CommonData.fx_names[i]);
    	    fx_name.setTextColor(Color.BLACK);
    	    fx_name.setTextSize(12);
    		  
    	    fx_linear.addView(fx_name);
    	    
         	RadioButton rb = new RadioButton(fiveEditActivity);
            rb.setLayoutParams(rl);
            rb.setBackgroundResource(CommonData.fxs[i]);
            rb.setButtonDrawable(R.drawable.radio_btn_bg);  
            // Copied to a final local so that each handler keeps its own index.
            final int index = i;
          
            rb.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				fiveEditActivity.addFxFilter(index);
  			}
          });  									   															
            fx_group.addView(rb);
		 }				
	}
	

}
