package com.tallefen.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalbetia.car.R;
import com.tallefen.car.db.CarWizardDBHelper;

/**
 * The launcher: shows the splash for a moment, then the main screen when a user is stored, else
 * the login screen.
 */
public class SplashActivity extends Activity {
	private static final long SPLASH_TIME = 1500;
	private final Handler handler = new Handler();

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			boolean logged = CarWizardDBHelper.getInstance().getCarWizardUserFromTable() != null;
			startActivity(new Intent(SplashActivity.this, logged ? MainActivity.class : UserLoginActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		handler.postDelayed(next, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(next);
		super.onDestroy();
	}
}
