package com.cysaza.banban.util;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera size choice.
 */
public class PhoneUtil
{
	/** how far a size's width/height may be from the wanted ratio and still count as that shape */
	private static final double ASPECT_TOLERANCE = 0.05;

	/**
	 * The camera size of the wanted shape (width/height = targetRatio, sizes are landscape) whose
	 * short side is nearest the short side of w x h; when no size has that shape, the size
	 * nearest to it in shape. Null only for a null list.
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, double targetRatio)
	{
		if (sizes == null)
		{
			return null;
		}
		// The short side, so portrait and landscape views match the same landscape size height.
		int targetHeight = Math.min(w, h);
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes)
		{
			// Example: a target of 4/3 keeps 1440 x 1080 and skips 1280 x 720 (1.78).
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
			{
				continue;
			}
			// Strict less-than: on a tie the earlier size in the list wins.
			if (Math.abs(size.height - targetHeight) < minDiff)
			{
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		// An empty list also ends here, with null.
		if (optimalSize == null)
		{
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes)
			{
				double ratioDiff = Math.abs((double) size.width / size.height - targetRatio);
				if (ratioDiff < minDiff)
				{
					optimalSize = size;
					minDiff = ratioDiff;
				}
			}
		}
		return optimalSize;
	}
}
