package com.tallefen.car.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One row of the check result list (the root of R.layout.fault_item): the result text after a
 * coloured dot, green for a part found normal, red for a fault.
 */
public class FaultItemView extends TextView {
	private static final int OK_COLOR = 0xFF4CAF50;
	private static final int FAULT_COLOR = 0xFFE53935;
	private static final int TEXT_COLOR = 0xFF333333;

	public FaultItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFault(boolean ok, String text) {
		int color = ok ? OK_COLOR : FAULT_COLOR;
		int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(color);
		dot.setSize(dotSize, dotSize);
		dot.setBounds(0, 0, dotSize, dotSize);
		setCompoundDrawables(dot, null, null, null);
		setCompoundDrawablePadding(dotSize);
		setTextColor(ok ? TEXT_COLOR : FAULT_COLOR);
		setText(text);
	}
}
