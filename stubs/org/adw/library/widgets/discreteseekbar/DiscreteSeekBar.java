/*
 * Stand-in for the DiscreteSeekBar library's widget: a SeekBar whose progress runs from its min to
 * its max. Inflated from a layout it takes android:min/android:max/android:progress, or the
 * library's own app:dsb_min/app:dsb_max/app:dsb_value when a layout gives them (read by attribute
 * name). The listener hears every progress change, from the user or from setProgress. While the
 * thumb is held, the value (through the NumericTransformer, if one is set) is drawn on the thumb,
 * in place of the library's bubble.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);
	}

	public abstract static class NumericTransformer {
		public abstract int transform(int value);
	}

	private NumericTransformer numericTransformer;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		labelPaint.setColor(0xffffffff);
		if (attrs != null) {
			Integer max = intAttribute(attrs, "dsb_max");
			Integer min = intAttribute(attrs, "dsb_min");
			Integer value = intAttribute(attrs, "dsb_value");
			// max first: a min above the current max would be clipped
			if (max != null) {
				setMax(max);
			}
			if (min != null) {
				setMin(min);
			}
			if (value != null) {
				setProgress(value);
			}
		}
	}

	private static Integer intAttribute(AttributeSet attrs, String name) {
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (name.equals(attrs.getAttributeName(i))) {
				return attrs.getAttributeIntValue(i, 0);
			}
		}
		return null;
	}

	public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
		if (listener == null) {
			setOnSeekBarChangeListener(null);
			return;
		}
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setNumericTransformer(NumericTransformer transformer) {
		numericTransformer = transformer;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable thumb = getThumb();
		if (isPressed() && thumb != null) {
			int value = getProgress();
			if (numericTransformer != null) {
				value = numericTransformer.transform(value);
			}
			Rect bounds = thumb.getBounds();
			float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
			float y = getPaddingTop() + bounds.exactCenterY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
			canvas.drawText(String.valueOf(value), x, y, labelPaint);
		}
	}
}
