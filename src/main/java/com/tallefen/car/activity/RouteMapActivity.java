package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.tallefen.car.activity.fragment.RouteMapFragment;
import com.dalbetia.car.R;

/**
 * Track of a tracker with replay: hosts RouteMapFragment, which reads the device
 * ("CarWizardMessageObj") and last status ("CarWizardGpsObj") from this activity's intent and
 * handles the up button and the date menu itself. The fragment switches the title to the history
 * one when a past day is shown.
 */
public class RouteMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setTitle(R.string.route_map_title);
		setContentView(R.layout.activity_route_map);

		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.fragment_container) == null) {
			RouteMapFragment fragment = new RouteMapFragment();
			fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RouteMapFragment fragment = (RouteMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		if (fragment != null) {
			fragment.onRestoreInstanceState(savedInstanceState);
		}
	}
}
