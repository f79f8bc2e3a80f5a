package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's tab host. The support library's FragmentTabHost already does what the screen
 * needs: one fragment per tab, tagged with the tab's tag, attached when its tab is chosen.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
