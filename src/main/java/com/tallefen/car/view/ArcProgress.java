package com.tallefen.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Charge gauge: a 270 degree arc open at the bottom, filled from the left for progress 0 to 100,
 * with the value as "NN%" in the middle. The filled part and the number share the text colour, so
 * animating "textColor" recolours the whole gauge; "progress" and "textColor" are animated through
 * ObjectAnimator, hence the public setters.
 */
public class ArcProgress extends View {
	private static final int MAX = 100;
	private static final float ARC_ANGLE = 270f;
	private static final float START_ANGLE = 135f;
	private static final int UNFINISHED_COLOR = 0xFFDDDDDD;

	private int progress = 0;
	private int textColor = Color.RED;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	public ArcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		if (progress > MAX) {
			progress = MAX;
		} else if (progress < 0) {
			progress = 0;
		}
		this.progress = progress;
		invalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The gauge is square; an unbounded side follows the other one.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float stroke = size / 12f;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		arcRect.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);

		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(UNFINISHED_COLOR);
		canvas.drawArc(arcRect, START_ANGLE, ARC_ANGLE, false, arcPaint);
		float finished = ARC_ANGLE * progress / MAX;
		if (finished > 0) {
			arcPaint.setColor(textColor);
			canvas.drawArc(arcRect, START_ANGLE, finished, false, arcPaint);
		}

		textPaint.setColor(textColor);
		textPaint.setTextSize(size / 4f);
		float baseline = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(progress + "%", arcRect.centerX(), baseline, textPaint);
	}
}
