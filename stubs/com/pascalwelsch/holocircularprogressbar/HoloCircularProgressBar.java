/*
 * Stand-in for HoloCircularProgressBar: a view that draws a ring, and over it an arc from the top,
 * clockwise, for its progress (0 to 1) in its progress colour. Stroke width 10dp.
 */
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {

	private static final int BACKGROUND_COLOR = 0xffd3d3d3;

	private final float strokeWidth;
	private float progress;
	private int progressColor = 0xff33b5e5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is fixed at 10dp. This stub reads none of the library's XML attributes, while
		// the library takes stroke width, colours and progress from the layout.
		strokeWidth = 10 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgressColor() {
		return progressColor;
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	public float getCircleStrokeWidth() {
		return strokeWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = (Math.min(w, h) - strokeWidth) / 2;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(BACKGROUND_COLOR);
		canvas.drawArc(arcBounds, 0, 360, false, paint);
		paint.setColor(progressColor);
		canvas.drawArc(arcBounds, -90, 360 * Math.max(0f, Math.min(1f, progress)), false, paint);
	}
}
