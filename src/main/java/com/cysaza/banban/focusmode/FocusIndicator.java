package com.cysaza.banban.focusmode;

/*
 * interface for different focus indicator like focus rectangle, face focus
 * rectangle
 */

public interface FocusIndicator
{

	/**
	 * Removes any indicator shown by showStart, showSuccess or showFail.
	 */
	void clear();

	void showStart();

	void showSuccess(boolean timeout);

	void showFail(boolean timeout);
}
