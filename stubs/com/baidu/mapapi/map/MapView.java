/*
 * Stand-in for the Baidu map SDK's MapView (a renderer, not rebuilt): a plain view group
 * (inflatable from a layout) that holds a BaiduMap keeping the overlays, markers, status and
 * my-location data it is given. An info window's view is added as a child, so it shows.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** Releases the map: every overlay and the info window are removed. */
	public void onDestroy() {
		map.clear();
	}

	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	void mapChanged(boolean cameraMoved) {
		invalidate();
	}

	void attachInfoWindow(InfoWindow window) {
		View view = window.view;
		if (view.getParent() != this) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	void detachInfoWindow(InfoWindow window) {
		if (window.view.getParent() == this) {
			removeView(window.view);
		}
	}
}
