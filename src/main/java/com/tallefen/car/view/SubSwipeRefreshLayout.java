package com.tallefen.car.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SwipeRefreshLayout whose own touch handling can be switched off: while events are not
 * accepted, no drag starts a pull-to-refresh; the children still get their touches.
 */
public class SubSwipeRefreshLayout extends SwipeRefreshLayout {
	private boolean acceptEvents = true;

	public SubSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAcceptEvents(boolean acceptEvents) {
		this.acceptEvents = acceptEvents;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return acceptEvents && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return acceptEvents && super.onTouchEvent(ev);
	}
}
