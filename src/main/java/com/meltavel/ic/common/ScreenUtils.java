/*
 * Reads screen size, status-bar height and dp-to-pixel sizes from the context's resources.
 */
package com.meltavel.ic.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

	/** 屏幕宽高（像素） */
	public static int[] screenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 状态栏高度 */
	public static int statusBarTop(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// A missing system dimension yields 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
