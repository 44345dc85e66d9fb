/*
 * Turns the edit screen's color controls into a paint or text color. Three RadioGroups of preset
 * swatches act as one selection: checking a swatch clears the other two rows, looks up its hex
 * string in the matching CommonData array by the button's index and parses it. type picks the
 * target: R.id.SHOUHUI sends the color to setPaintColor, R.id.WENZI sends it to setTextColor, and
 * any other value sends nothing. The last bottom swatch shows the ColorPickerView instead, whose
 * changes arrive in onColorChanged.
 */
package com.cysaza.banban.editeffect;

import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cysaza.banban.R;
import com.cysaza.banban.util.CommonData;

public class ColorManager implements RadioGroup.OnCheckedChangeListener, ColorPickerView.OnColorChangedListener{
                    ColorPickerView colorPicker;
                    RadioGroup color_top_group;
	                RadioGroup color_middle_group;
	                RadioGroup color_bottom_group;
    	            /**
    	             * Last chosen color as an ARGB int, from either a swatch or the picker.
    	             */
    	            int selectedColor;
    	            /**
    	             * Hex string of the last chosen swatch; the picker does not update it.
    	             */
    	            String currentColor;
    	            private int    type;
    	            private FiveEditActivity   fiveEditActivity;
    	            
                    
	public ColorManager(FiveEditActivity fiveEditActivity, int type)
	{
		this.fiveEditActivity   = fiveEditActivity;
        this.type = type;        
		init();
	}

	private void init() {
		colorPicker     	 					= (ColorPickerView)  fiveEditActivity.findViewById(R.id.colorpicker);
		color_top_group 			= (RadioGroup) fiveEditActivity.findViewById(R.id.color_top_group);
		color_middle_group 			= (RadioGroup) fiveEditActivity.findViewById(R.id.color_middle_group);
		color_bottom_group 			= (RadioGroup) fiveEditActivity.findViewById(R.id.color_bottom_group);
		
		colorPicker.setOnColorChangedListener(this);
		
	    color_top_group.setOnCheckedChangeListener(this);
	     
	    color_middle_group.setOnCheckedChangeListener(this);
	     
	    color_bottom_group.setOnCheckedChangeListener(this);
	    
	    // Any callback this triggers finds no checked button and changes nothing.
	    clearCheck();
	}

    public void clearCheck()
    {
   	    color_top_group.clearCheck();
        color_middle_group.clearCheck();
        color_bottom_group.clearCheck();
    }
    
	private void setColorTopGroup()
	{
		
		// The child index doubles as the index into CommonData.top_colors, so the array must
		// follow the button order and every child must be a RadioButton; the middle and bottom
		// rows rely on the same rule.
		for(int i = 0; i < color_top_group.getChildCount(); i++)
        {
   		  RadioButton rb_top = (RadioButton)color_top_group.getChildAt(i);
   		  
   		  if(rb_top.isChecked())
   		  {
   			// Clearing the other rows may run their handlers, which find nothing checked and
   			// return without changing the color.
   			color_middle_group.clearCheck();
   			color_bottom_group.clearCheck();
   			currentColor  =  CommonData.top_colors[i];
   			selectedColor    =  Color.parseColor(currentColor);
			   if(type == R.id.SHOUHUI)
			   {
					fiveEditActivity.setPaintColor(selectedColor);
			   }
			   else if(type == R.id.WENZI)
			   {
					fiveEditActivity.setTextColor(selectedColor);
			   }

   			break;
   		  }
        }
	}
	
	private void setColorMiddleGroup()
	{
		   for(int i = 0; i < color_middle_group.getChildCount(); i++)
           {
      		  RadioButton rb_middle = (RadioButton)color_middle_group.getChildAt(i);
      		  
      		  if(rb_middle.isChecked())
      		  {
      			 color_top_group.clearCheck();
      			 color_bottom_group.clearCheck();
      			 currentColor  =  CommonData.middle_colors[i];
      			 selectedColor    =  Color.parseColor(currentColor);
				   if(type == R.id.SHOUHUI)
				   {
						fiveEditActivity.setPaintColor(selectedColor);
				   }
				   else if(type == R.id.WENZI)
				   {
						fiveEditActivity.setTextColor(selectedColor);
				   }

      			 break;
      		  }
           }
	}
	private void setColorBottomGroup()
	{
		   for(int i = 0; i < color_bottom_group.getChildCount(); i++)
           {
      		  RadioButton rb_bottom = (RadioButton)color_bottom_group.getChildAt(i);
      		  
      		  if(rb_bottom.isChecked())
      		  {
      			  // the last button of the bottom row opens the color picker
      			  if(i!=color_bottom_group.getChildCount()-1)
      			{ color_top_group.clearCheck();
      			color_middle_group.clearCheck();
      			  currentColor   =  CommonData.bottom_colors[i];
      			  selectedColor     =  Color.parseColor(currentColor);
      			   if(type == R.id.SHOUHUI)
				   {
						fiveEditActivity.setPaintColor(selectedColor);
				   }
				   else if(type == R.id.WENZI)
				   {
						fiveEditActivity.setTextColor(selectedColor);
				   }

      			}
      			  else{
      				fiveEditActivity.setColorChooseShow();
      			  }
      			
      			  
      			  break;
      		  }
           }
	}
	/**
	 * RadioGroup reports only a change of selection, so tapping the swatch that is already checked
	 * calls nothing here.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		
		switch(group.getId())
    	{
    	  case R.id.color_top_group:
    		
    		setColorTopGroup();
    		break;
    		
    	  case R.id.color_middle_group:
    		
    		setColorMiddleGroup();
    		break;
    		
    	  case R.id.color_bottom_group:
    		
    		setColorBottomGroup();
    		break;
    	}
    	

		
	}

	/**
	 * For both types the picker color also sets the color preview background; originalColor and
	 * saturation are not used.
	 */
	@Override
	public void onColorChanged(int color, int originalColor, float saturation) {
		selectedColor=color;
		  if(type == R.id.SHOUHUI)
		   {
				fiveEditActivity.setColorImageBg(selectedColor);
				fiveEditActivity.setPaintColor(selectedColor);
		   }
		   else if(type == R.id.WENZI)
		   {
				fiveEditActivity.setColorImageBg(color);
				fiveEditActivity.setTextColor(selectedColor);
		   }
		
	}

}
