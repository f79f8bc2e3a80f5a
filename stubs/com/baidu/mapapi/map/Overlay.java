/*
 * Stand-in for the Baidu map SDK's Overlay: something drawn on the stand-in map, with a z-index
 * and a visibility. A change asks the map it belongs to for a redraw.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;
	int zIndex;
	boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
		changed();
	}

	public boolean isVisible() {
		return visible;
	}

	public int getZIndex() {
		return zIndex;
	}

	void changed() {
		if (map != null) {
			map.overlayChanged();
		}
	}
}
