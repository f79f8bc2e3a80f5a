/*
 * Stand-in for MPAndroidChart 2.x's RadarChart: a plain view that keeps the data and settings it
 * is given and renders them: the web (spokes and rings), one polygon per data set scaled from zero
 * (or the lowest value) to the highest value, the spoke labels, and, when enabled, the values, the
 * y labels, the legend and the description. Sizes given in dp are scaled by the screen density.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends View {

	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final XAxis xAxis = new XAxis();
	private final YAxis yAxis = new YAxis();
	private final Legend legend = new Legend();
	private RadarData data;
	private String description = "Description";
	private float webLineWidth = 2.5f;
	private float webLineWidthInner = 1.5f;
	private int webAlpha = 150;
	private int webColor = 0xff7a7a7a;
	private int webColorInner = 0xff7a7a7a;
	private int skipWebLineCount;

	public RadarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setWebLineWidth(float width) {
		webLineWidth = width;
	}

	public void setWebLineWidthInner(float width) {
		webLineWidthInner = width;
	}

	public void setWebAlpha(int alpha) {
		webAlpha = alpha;
	}

	public void setWebColor(int color) {
		webColor = color;
	}

	public void setWebColorInner(int color) {
		webColorInner = color;
	}

	public void setSkipWebLineCount(int count) {
		skipWebLineCount = count;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getYAxis() {
		return yAxis;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(RadarData data) {
		this.data = data;
	}

	public RadarData getData() {
		return data;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.getXVals().isEmpty()) {
			return;
		}
		int count = data.getXVals().size();
		float labelRoom = xAxis.isEnabled() ? xAxis.getTextSize() * density * 3 : 0;
		float legendRoom = legend.isEnabled() ? getWidth() / 4f : 0;
		float w = getWidth() - getPaddingLeft() - getPaddingRight() - legendRoom;
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2 - labelRoom;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		double step = 2 * Math.PI / count;

		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (RadarDataSet set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (yAxis.isStartAtZeroEnabled() || min == Float.MAX_VALUE) {
			min = 0;
		}
		if (max <= min) {
			max = min + 1;
		}

		// spokes
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(webLineWidth * density);
		paint.setColor(webColor);
		paint.setAlpha(webAlpha);
		for (int i = 0; i < count; i += skipWebLineCount + 1) {
			float[] p = point(cx, cy, radius, i * step);
			canvas.drawLine(cx, cy, p[0], p[1], paint);
		}
		// rings, one per y label
		int rings = Math.max(1, yAxis.getLabelCount());
		paint.setStrokeWidth(webLineWidthInner * density);
		paint.setColor(webColorInner);
		paint.setAlpha(webAlpha);
		for (int r = 1; r <= rings; r++) {
			canvas.drawPath(polygon(cx, cy, radius * r / rings, count, step), paint);
		}

		// data sets
		for (RadarDataSet set : data.getDataSets()) {
			Path path = new Path();
			boolean first = true;
			for (Entry e : set.getYVals()) {
				float[] p = point(cx, cy, radius * (e.getVal() - min) / (max - min), e.getXIndex() * step);
				if (first) {
					path.moveTo(p[0], p[1]);
					first = false;
				} else {
					path.lineTo(p[0], p[1]);
				}
			}
			path.close();
			if (set.isDrawFilledEnabled()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getColor());
				paint.setAlpha(85);
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * density);
			paint.setColor(set.getColor());
			canvas.drawPath(path, paint);
			if (data.isDrawValuesEnabled()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setTypeface(data.getValueTypeface());
				paint.setTextSize(data.getValueTextSize() * density);
				paint.setTextAlign(Paint.Align.CENTER);
				for (Entry e : set.getYVals()) {
					float[] p = point(cx, cy, radius * (e.getVal() - min) / (max - min), e.getXIndex() * step);
					canvas.drawText(String.valueOf(e.getVal()), p[0], p[1] - 4 * density, paint);
				}
			}
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		if (xAxis.isEnabled()) {
			paint.setTypeface(xAxis.getTypeface());
			paint.setTextSize(xAxis.getTextSize() * density);
			paint.setColor(xAxis.getTextColor());
			for (int i = 0; i < count; i++) {
				float[] p = point(cx, cy, radius + labelRoom / 2, i * step);
				canvas.drawText(data.getXVals().get(i), p[0], p[1] - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}
		if (yAxis.isEnabled()) {
			paint.setTypeface(yAxis.getTypeface());
			paint.setTextSize(yAxis.getTextSize() * density);
			paint.setColor(yAxis.getTextColor());
			paint.setTextAlign(Paint.Align.LEFT);
			for (int r = 0; r <= rings; r++) {
				float value = min + (max - min) * r / rings;
				canvas.drawText(String.format("%.1f", value), cx + 2 * density, cy - radius * r / rings, paint);
			}
		}
		if (legend.isEnabled()) {
			paint.setTypeface(legend.getTypeface());
			paint.setTextSize(legend.getTextSize() * density);
			paint.setTextAlign(Paint.Align.LEFT);
			float box = legend.getTextSize() * density;
			float x = getWidth() - getPaddingRight() - legendRoom + legend.getXEntrySpace() * density;
			float y = cy;
			for (RadarDataSet set : data.getDataSets()) {
				paint.setColor(set.getColor());
				canvas.drawRect(x, y - box, x + box, y, paint);
				paint.setColor(legend.getTextColor());
				canvas.drawText(set.getLabel(), x + box + legend.getXEntrySpace() * density, y, paint);
				y += box + legend.getYEntrySpace() * density;
			}
		}
		if (description != null && !description.isEmpty()) {
			paint.setTypeface(null);
			paint.setTextSize(9 * density);
			paint.setColor(0xff000000);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - 5 * density,
					getHeight() - getPaddingBottom() - 5 * density, paint);
		}
	}

	/** The point at a distance from the centre along a spoke; spoke 0 points up, then clockwise. */
	private static float[] point(float cx, float cy, float distance, double angle) {
		return new float[]{(float) (cx + distance * Math.sin(angle)), (float) (cy - distance * Math.cos(angle))};
	}

	private static Path polygon(float cx, float cy, float distance, int count, double step) {
		Path path = new Path();
		for (int i = 0; i < count; i++) {
			float[] p = point(cx, cy, distance, i * step);
			if (i == 0) {
				path.moveTo(p[0], p[1]);
			} else {
				path.lineTo(p[0], p[1]);
			}
		}
		path.close();
		return path;
	}
}
