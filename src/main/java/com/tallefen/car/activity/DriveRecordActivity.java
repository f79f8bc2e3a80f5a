package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.tallefen.car.activity.fragment.DriveRecordFragment;
import com.dalbetia.car.R;

/**
 * 行车记录 of the RK600 linked to a 410 controller (opened from CloudServiceActivity): hosts
 * DriveRecordFragment, the route map that keeps this screen's title. The fragment reads the device
 * ("CarWizardMessageObj") from this activity's intent and hands the whole intent, "activitytype"
 * included, on to DatePickActivity.
 */
public class DriveRecordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setTitle(R.string.drive_record_label);
		setContentView(R.layout.activity_drive_record);

		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.fragment_container) == null) {
			DriveRecordFragment fragment = new DriveRecordFragment();
			fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DriveRecordFragment fragment = (DriveRecordFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		if (fragment != null) {
			fragment.onRestoreInstanceState(savedInstanceState);
		}
	}
}
