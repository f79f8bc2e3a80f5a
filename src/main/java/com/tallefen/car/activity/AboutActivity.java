/*
 * Turns on an up button that closes the screen, then fills two text views from the package
 * manager's records for this app.
 */
package com.tallefen.car.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.dalbetia.car.R;

/**
 * 关于界面: shows the app's name and version, both read from the installed package.
 */
public class AboutActivity extends BaseActivity {

	private TextView appNameText;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setTitle(R.string.about_title);

		appNameText = (TextView) findViewById(R.id.appName);
		versionText = (TextView) findViewById(R.id.appVersion);

		PackageManager pm = getPackageManager();
		appNameText.setText(getApplicationInfo().loadLabel(pm));
		try {
			// Flags 0 ask only for basic package data, and versionName fills the about_version
			// format string. If the lookup fails, the version view keeps its text from the layout.
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionText.setText(getString(R.string.about_version, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
