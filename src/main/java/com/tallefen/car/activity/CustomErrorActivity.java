/*
 * Shows an error screen whose button starts SplashActivity, broadcasts the action "finish" and
 * then closes this screen.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dalbetia.car.R;

public class CustomErrorActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_error);

		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar, which makes these
		// calls throw.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		restart_button = (Button) findViewById(R.id.restart_button);
		restart_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CustomErrorActivity.this, SplashActivity.class);
				CustomErrorActivity.this.startActivity(intent);
				// The broadcast is sent after the splash screen is started, so receivers of
				// "finish" close only after the restart is under way.
				Intent it = new Intent("finish");
				sendBroadcast(it);
				CustomErrorActivity.this.finish();
			}
		});
	}

	private Button restart_button;

}
