package com.cysaza.banban.util;

public class MathUtil {
	/**
	 * 根据两个点坐标得出角度值(X轴正半轴为0度)
	 * @param rotate_lastX	最终的滑动点X轴参数
	 * @param rotate_lastY	最终的滑动点Y轴参数
	 * @param rotate_center_x	原始的固定点X轴参数
	 * @param rotate_center_y	原始的固定点Y轴参数
	 * @return	最终的角度
	 */
	public static float getDegree(int rotate_lastX, int rotate_lastY, int rotate_center_x, int rotate_center_y) {
		// The y difference is reversed because screen y grows downward, so "up" is positive.
		float new_x = rotate_lastX - rotate_center_x;
		float new_y = rotate_center_y - rotate_lastY;

		double degree;
		if (new_y == 0 && new_x == 0) {
			degree = 0.0;
		} else if (new_x == 0) {
			if (new_y > 0) {
				degree = Math.toRadians(90.0);
			} else {
				degree = Math.toRadians(270.0);
			}
		} else {
			// atan covers only -90 to 90 degrees. The new_x < 0 branch adds 180 to reach the other
			// half.
			degree = Math.atan(new_y / new_x);	//弧度值
		}

		//转换为角度值(新坐标与旧坐标正好Y轴镜像)
		if (new_x < 0) {
			// The sign is negated, so the result runs clockwise in screen terms, e.g. a point
			// straight up gives -90.
			degree = Math.toDegrees(-degree) + 180;
		} else {
			degree = Math.toDegrees(-degree);
		}
		return (float)degree;
	}
}
