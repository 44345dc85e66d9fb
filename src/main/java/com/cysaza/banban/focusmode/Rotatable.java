package com.cysaza.banban.focusmode;

/*
 * Any rotatable component should implement Rotatable. The top-level UI
 * component which should adjust the orientation with device should implement
 * Rotatable every child View that implement Rotatable will be given an adjusted
 * orientation (0/90/180/270), it's the responsibility of that component to do
 * the adjustment.
 */
public interface Rotatable
{
	/**
	 * Set the display orientation, the range should be among 0/90/180/270
	 */
	void setOrientation(int orientation);
}
