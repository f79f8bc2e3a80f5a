/*
 * Stand-in for the Baidu map SDK's MapView: a plain view group (inflatable from a layout) that
 * holds a BaiduMap and draws it itself, with no tiles and no network: a plain background with a
 * tile grid, then the overlays by z-index (lines, circles, marker icons) and the my-location dot,
 * projected in Web Mercator around the map's centre at its zoom level (1 m per pixel at level
 * 18). An info window's view is added as a child and laid out over its point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

	private static final double EARTH_RADIUS_M = 6378137.0;
	private static final int BACKGROUND_COLOR = 0xfff3f1ec;
	private static final int GRID_COLOR = 0xffe2ddd3;
	private static final int MY_LOCATION_COLOR = 0xff1e88e5;

	private final BaiduMap map;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private InfoWindow infoWindow;
	private boolean scaleControlShown = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
		// nothing runs in the background: the map is only drawn with the view
	}

	public void onResume() {
		// see onPause
	}

	/** Releases the map: every overlay and the info window are removed. */
	public void onDestroy() {
		map.clear();
	}

	public void showZoomControls(boolean show) {
		// the stand-in map has no zoom buttons to show or hide
	}

	/** The scale bar is drawn at the bottom left while shown. */
	public void showScaleControl(boolean show) {
		scaleControlShown = show;
		invalidate();
	}

	void mapChanged(boolean cameraMoved) {
		if (cameraMoved && infoWindow != null) {
			requestLayout();
		}
		invalidate();
	}

	void attachInfoWindow(InfoWindow window) {
		infoWindow = window;
		View view = window.view;
		if (view.getParent() != this) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
		invalidate();
	}

	void detachInfoWindow(InfoWindow window) {
		if (window.view.getParent() == this) {
			removeView(window.view);
		}
		if (infoWindow == window) {
			infoWindow = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoWindow != null && infoWindow.view.getParent() == this && infoWindow.position != null) {
			View view = infoWindow.view;
			double[] p = toScreen(infoWindow.position);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			int l = (int) Math.round(p[0] - w / 2.0);
			int t = (int) Math.round(p[1] + infoWindow.yOffset - h);
			view.layout(l, t, l + w, t + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(BACKGROUND_COLOR);
		drawGrid(canvas);

		List<Overlay> sorted = new ArrayList<Overlay>(map.overlaysForDrawing());
		Collections.sort(sorted, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		for (Overlay overlay : sorted) {
			if (!overlay.visible) {
				continue;
			}
			if (overlay instanceof Polyline) {
				drawPolyline(canvas, (Polyline) overlay);
			} else if (overlay instanceof Circle) {
				drawCircle(canvas, (Circle) overlay);
			} else if (overlay instanceof Marker) {
				drawMarker(canvas, (Marker) overlay);
			}
		}
		if (map.isMyLocationEnabled() && map.getMyLocationData() != null) {
			drawMyLocation(canvas, map.getMyLocationData());
		}
		if (scaleControlShown) {
			drawScale(canvas);
		}
	}

	/**
	 * Size of the whole world in pixels at the current zoom, on the SDK's scale: one metre (at the
	 * equator) per pixel at level 18, half as many metres per pixel at each level up.
	 */
	private double worldSize() {
		return 2 * Math.PI * EARTH_RADIUS_M * Math.pow(2, map.getMapStatus().zoom - 18);
	}

	private static double mercatorX(double lon, double world) {
		return (lon + 180.0) / 360.0 * world;
	}

	private static double mercatorY(double lat, double world) {
		double clamped = Math.max(-85.0511, Math.min(85.0511, lat));
		double rad = Math.toRadians(clamped);
		return (1.0 - Math.log(Math.tan(rad) + 1.0 / Math.cos(rad)) / Math.PI) / 2.0 * world;
	}

	private double[] toScreen(LatLng point) {
		double world = worldSize();
		LatLng center = map.getMapStatus().target;
		double x = mercatorX(point.longitude, world) - mercatorX(center.longitude, world) + getWidth() / 2.0;
		double y = mercatorY(point.latitude, world) - mercatorY(center.latitude, world) + getHeight() / 2.0;
		return new double[]{x, y};
	}

	private double metersPerPixel(double lat) {
		return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * EARTH_RADIUS_M / worldSize();
	}

	private void drawGrid(Canvas canvas) {
		double world = worldSize();
		double tile = 256.0;
		LatLng center = map.getMapStatus().target;
		double originX = mercatorX(center.longitude, world) - getWidth() / 2.0;
		double originY = mercatorY(center.latitude, world) - getHeight() / 2.0;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(GRID_COLOR);
		for (double x = Math.ceil(originX / tile) * tile - originX; x < getWidth(); x += tile) {
			canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
		}
		for (double y = Math.ceil(originY / tile) * tile - originY; y < getHeight(); y += tile) {
			canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
		}
	}

	private void drawPolyline(Canvas canvas, Polyline line) {
		if (line.points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < line.points.size(); i++) {
			double[] p = toScreen(line.points.get(i));
			if (i == 0) {
				path.moveTo((float) p[0], (float) p[1]);
			} else {
				path.lineTo((float) p[0], (float) p[1]);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(line.width);
		paint.setColor(line.color);
		canvas.drawPath(path, paint);
	}

	private void drawCircle(Canvas canvas, Circle circle) {
		if (circle.center == null) {
			return;
		}
		double[] p = toScreen(circle.center);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(circle.fillColor);
		canvas.drawCircle((float) p[0], (float) p[1],
				(float) (circle.radius / metersPerPixel(circle.center.latitude)), paint);
	}

	private void drawMarker(Canvas canvas, Marker marker) {
		if (marker.position == null || marker.icon == null) {
			return;
		}
		Drawable icon = marker.icon.getDrawable(getResources());
		if (icon == null) {
			return;
		}
		int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Math.round(24 * density);
		int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : Math.round(24 * density);
		double[] p = toScreen(marker.position);
		int l = (int) Math.round(p[0] - w / 2.0);
		int t = (int) Math.round(p[1] - h);
		// anchored at the middle of its bottom edge
		icon.setBounds(l, t, l + w, t + h);
		icon.draw(canvas);
	}

	private void drawMyLocation(Canvas canvas, MyLocationData data) {
		double[] p = toScreen(new LatLng(data.latitude, data.longitude));
		float accuracy = (float) (data.accuracy / metersPerPixel(data.latitude));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x301e88e5);
		canvas.drawCircle((float) p[0], (float) p[1], accuracy, paint);
		paint.setColor(0xffffffff);
		canvas.drawCircle((float) p[0], (float) p[1], 8 * density, paint);
		paint.setColor(MY_LOCATION_COLOR);
		canvas.drawCircle((float) p[0], (float) p[1], 6 * density, paint);
	}

	private void drawScale(Canvas canvas) {
		double mpp = metersPerPixel(map.getMapStatus().target.latitude);
		double target = mpp * 80 * density;
		double step = Math.pow(10, Math.floor(Math.log10(target)));
		double meters = target >= 5 * step ? 5 * step : target >= 2 * step ? 2 * step : step;
		float len = (float) (meters / mpp);
		float x = 12 * density;
		float y = getHeight() - 12 * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setColor(0xff333333);
		canvas.drawLine(x, y, x + len, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(11 * density);
		String label = meters >= 1000 ? Math.round(meters / 1000) + "公里" : Math.round(meters) + "米";
		canvas.drawText(label, x, y - 4 * density, paint);
	}
}
