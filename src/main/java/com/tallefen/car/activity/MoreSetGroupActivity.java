/*
 * Shows the settings menu for one device, passed in as the serializable extra
 * "CarWizardMessageObj". The control entry and its divider appear only for device type 4. Each of
 * the four handlers opens a settings screen with the same extra. This menu closes whenever a
 * settings screen returns anything other than RESULT_OK.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import com.tallefen.car.model.CGDevice;
import com.dalbetia.car.R;

public class MoreSetGroupActivity extends BaseActivity {

	LinearLayout controlSetLayout;
	LinearLayout controlLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_set_group);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		controlSetLayout = (LinearLayout)findViewById(R.id.controlSetLayout);
		controlLine = (LinearLayout)findViewById(R.id.controlLine);
		
		// The extra must be present, since getType is called on it directly.
		CGDevice cgDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		// Type 4 makes the control row and its divider visible; any other type uses GONE so they
		// take no space.
		if(cgDevice.getType()==4) {
			controlLine.setVisibility(View.VISIBLE);
			controlSetLayout.setVisibility(View.VISIBLE);
		} else {
			controlLine.setVisibility(View.GONE);
			controlSetLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The action bar's up arrow closes this screen instead of navigating to a parent activity.
	 */
	@Override
	public boolean onSupportNavigateUp() {
	    finish();
	    return true;
	}
	
	/**
	 * Each handler forwards the original extra unchanged and uses the request code defined by its
	 * target class, which onActivityResult matches.
	 */
	public void electricSetting(View view) {
		Intent intent = new Intent(MoreSetGroupActivity.this, ElectricSetActivity.class);
		intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(intent, ElectricSetActivity.REQUEST_ELECTRIC_SET_CODE);
	}
	
	public void batterySetting(View view) {
		Intent intent = new Intent(MoreSetGroupActivity.this, BatterySetActivity.class);
		intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(intent, BatterySetActivity.REQUEST_BATTERY_SET_CODE);
	}
	
	public void sensorSetting(View view) {
		Intent intent = new Intent(MoreSetGroupActivity.this, SensorSetActivity.class);
		intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(intent, SensorSetActivity.REQUEST_SENSOR_SET_CODE);
	}
	
	public void controlSetting(View view) {
		Intent intent = new Intent(MoreSetGroupActivity.this, ControlSetActivity.class);
		intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(intent, ControlSetActivity.REQUEST_CONTROL_SET_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the four known codes, any result other than RESULT_OK, such as a cancel from the
		// back key, closes this menu; RESULT_OK keeps it open, and unknown codes are ignored.
		switch (requestCode) {
		
		case ElectricSetActivity.REQUEST_ELECTRIC_SET_CODE:
			if(resultCode != RESULT_OK) {
				finish();
			}
			break;
			
		case BatterySetActivity.REQUEST_BATTERY_SET_CODE:
			if(resultCode != RESULT_OK) {
				finish();
			}
			break;
			
		case SensorSetActivity.REQUEST_SENSOR_SET_CODE:
			if(resultCode != RESULT_OK) {
				finish();
			}
			break;
			
		case ControlSetActivity.REQUEST_CONTROL_SET_CODE:
			if(resultCode != RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}
	
}
