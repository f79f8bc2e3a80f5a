package com.tallefen.car.custom;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner listener that tells selections the user makes from ones set in code. It is set as both
 * the touch listener and the item-selected listener: a touch arms it, and the next selection is
 * passed to onItemUserSelected. Selections made by setSelection without a touch are ignored.
 */
public class SpinnerItemUserSelectedListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
	private boolean userTouched = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		userTouched = true;
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (userTouched) {
			onItemUserSelected(parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Called for a selection that followed a user touch. Subclasses override it and call super,
	 * which disarms the listener until the next touch.
	 */
	public void onItemUserSelected(AdapterView<?> parent, View view, int position, long id) {
		userTouched = false;
	}
}
