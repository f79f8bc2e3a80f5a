/*
 * Draws a ring with a centred text, sized from the smaller padded side of the view. Each frame
 * draws the grey rim first, then either a short spinning bar or a clockwise arc from the top whose
 * sweep is progress degrees, and finally the text. Spinning wins over progress; stopSpinning ends
 * the spin and resets progress to 0, so the arc does not come back afterwards. The spin has no
 * timer: onDraw works out the bar's angle from the time elapsed since spin() first started it and
 * asks for the next frame itself.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a text in the middle. setProgress takes degrees (0 to 360) and fills the ring
 * clockwise from the top; spin() shows a short bar running round the ring for work of unknown
 * length until stopSpinning().
 */
public class MyProgressWheel extends View {
	private static final int RIM_COLOR = 0xFFDDDDDD;
	private static final int BAR_COLOR = 0xFF2D9CDB;
	private static final int TEXT_COLOR = 0xFF333333;
	private static final float SPIN_BAR_LENGTH = 60f;
	// Degrees the spinning bar travels per second.
	private static final float SPIN_SPEED = 270f;

	private String text = "";
	private int progress = 0;
	private boolean spinning = false;
	/**
	 * Uptime in milliseconds when the current spin began; the bar's angle is measured from it.
	 */
	private long spinStart;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleRect = new RectF();

	public MyProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(RIM_COLOR);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(BAR_COLOR);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void spin() {
		// A spin() call while already spinning keeps the first start time, so the bar carries on
		// from where it is instead of jumping back to the top.
		if (!spinning) {
			spinning = true;
			spinStart = SystemClock.uptimeMillis();
		}
		invalidate();
	}

	/**
	 * Stops the running bar and empties the ring.
	 */
	public void stopSpinning() {
		spinning = false;
		progress = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The wheel is square: an unbounded side takes the size of the other one.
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
		// The stroke scales with the wheel; for example, a 320 px wheel gets a 20 px ring.
		float stroke = size / 16f;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		// The rectangle is inset by half a stroke so the whole stroke stays inside the square.
		circleRect.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);

		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		canvas.drawArc(circleRect, 0, 360, false, rimPaint);
		if (spinning) {
			// The angle comes from the elapsed time, not from a frame count; for example, 2000 ms
			// gives 2000 × 270 / 1000 = 540, which wraps to 180 degrees.
			float angle = ((SystemClock.uptimeMillis() - spinStart) * SPIN_SPEED / 1000f) % 360f;
			// Subtracting 90 moves angle 0 from the canvas's three o'clock position to the top.
			canvas.drawArc(circleRect, angle - 90, SPIN_BAR_LENGTH, false, barPaint);
			// The next frame is asked for only while drawing, so the bar moves only while shown.
			postInvalidateOnAnimation();
		} else if (progress > 0) {
			// The sweep is capped at a full circle; zero or negative progress draws no arc because
			// of the check above.
			canvas.drawArc(circleRect, -90, Math.min(progress, 360), false, barPaint);
		}

		textPaint.setTextSize(size / 12f);
		// Ascent is negative, so subtracting half of (descent + ascent) lowers the baseline far
		// enough to centre the text's height on the ring's centre.
		float baseline = circleRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, circleRect.centerX(), baseline, textPaint);
	}
}
