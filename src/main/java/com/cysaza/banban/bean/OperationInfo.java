package com.cysaza.banban.bean;

/**
 * One cut or crop step of the editor's undo/redo lists: the mode and the selection in percent of
 * the duration.
 */
public class OperationInfo
{
	private int mode;

	/**
	 * Start of the selection, with max its end; 25 on a 60-second video is 15 seconds.
	 */
	private int min;

	private int max;

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMin()
	{
		return min;
	}

	public void setMin(int min)
	{
		this.min = min;
	}

	public int getMax()
	{
		return max;
	}

	public void setMax(int max)
	{
		this.max = max;
	}
}
