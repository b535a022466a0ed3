/*
 * Static helpers that read the screen's pixel width, height and density from the context's
 * resources, and show a short toast.
 */
package com.ixvabex.library.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the cast truncates: 3dp at density 1.5
	 * gives 4.5, plus 0.5 is 5.
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
