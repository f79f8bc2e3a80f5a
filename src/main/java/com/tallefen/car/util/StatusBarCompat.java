package com.tallefen.car.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Colours the status bar: through the window from Lollipop on; on KitKat the status bar is made
 * translucent and a view of the given colour is laid under it. Older versions are left as they
 * are.
 */
public class StatusBarCompat {
	private static final String STATUS_BAR_VIEW_TAG = "StatusBarCompat";

	public static void compat(Activity activity, int statusColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(statusColor);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
			View statusBarView = contentView.findViewWithTag(STATUS_BAR_VIEW_TAG);
			if (statusBarView == null) {
				statusBarView = new View(activity);
				statusBarView.setTag(STATUS_BAR_VIEW_TAG);
				contentView.addView(statusBarView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
			}
			statusBarView.setBackgroundColor(statusColor);
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
