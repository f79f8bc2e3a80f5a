/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: names the drawable resource of a marker
 * icon. The stand-in MapView loads the drawable when it first draws the icon; recycle() drops it
 * and the icon is not drawn any more.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

	private final int resourceId;
	private Drawable drawable;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource this icon was made from. */
	public int getResourceId() {
		return resourceId;
	}

	public void recycle() {
		recycled = true;
		drawable = null;
	}

	Drawable getDrawable(android.content.res.Resources res) {
		if (recycled) {
			return null;
		}
		if (drawable == null) {
			drawable = res.getDrawable(resourceId, null);
		}
		return drawable;
	}
}
