/*
 * Base activity that sets up up-navigation on the support action bar and an optional
 * pull-to-refresh container, whose swipe gesture calls the subclass's onRefresh.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;

import com.dalbetia.car.R;

public abstract class ThemeOneBaseActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	protected SwipeRefreshLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		// initView must run first, since it is where the subclass sets its content view, and
		// initSwipeRefreshLayout looks up swipe_container in that layout.
		initView();
		initSwipeRefreshLayout();
	}

	protected void setStatus(CharSequence subTitle) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setSubtitle(subTitle);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	protected abstract void initView();

	protected void initSwipeRefreshLayout() {
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// A layout without swipe_container leaves swipeLayout null; each helper below checks for
		// that and then does nothing.
		if (swipeLayout != null) {
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorSchemeResources(R.color.gplus_color_4,
					R.color.gplus_color_3, R.color.gplus_color_2,
					R.color.gplus_color_1);
		}
	}

	protected void setRefreshing(final boolean refresh) {
		// The change is posted only when it differs from the current state, so repeated calls with
		// the same value queue nothing.
		if (swipeLayout != null && swipeLayout.isRefreshing() != refresh) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(refresh);
				}
			});
		}
	}

	protected void enableRefresh() {
		if (swipeLayout != null) {
			swipeLayout.setEnabled(true);
		}
	}

	protected void disableRefresh() {
		if (swipeLayout != null) {
			swipeLayout.setEnabled(false);
		}
	}

}
