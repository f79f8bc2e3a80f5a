/*
 * A LinearLayout that can be inflated from XML and adds no behaviour of its own.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CheckLayout extends LinearLayout {
	public CheckLayout(Context context,AttributeSet set) {
		super(context, set);
	}
}
