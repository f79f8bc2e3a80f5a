package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.tallefen.car.activity.fragment.LocTrackFragment;
import com.dalbetia.car.R;

/**
 * Live location of a tracker: hosts LocTrackFragment. The launching extras ("CarWizardMessageObj"
 * device, optional "CarWizardGpsObj" last status) become the fragment's arguments; the fragment
 * handles the up button and the refresh menu itself.
 */
public class LocTrackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setTitle(R.string.loc_track_label);
		setContentView(R.layout.activity_loc_track);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the fragment itself.
		if (fm.findFragmentById(R.id.fragment_container) == null) {
			LocTrackFragment fragment = new LocTrackFragment();
			fragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LocTrackFragment fragment = (LocTrackFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		if (fragment != null) {
			fragment.onRestoreInstanceState(savedInstanceState);
		}
	}
}
