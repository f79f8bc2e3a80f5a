/*
 * Menu screen that opens the individual settings screens for a device. Each button handler
 * forwards the serialized "CarWizardMessageObj" extra it received, so every child screen works on
 * the device object passed into this one. Four of the screens are started for a result, and
 * onActivityResult closes this menu as well when any of them returns something other than
 * RESULT_OK. The ride and test screens are started without a result and never close it. The
 * Bluetooth and refresh hooks required by the base class are left empty here.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tallefen.car.model.CGDevice;
import com.dalbetia.car.R;

public class MoreSetGroupActivity410 extends BTBaseActivity {
	LinearLayout controlSetLayout;
	LinearLayout controlLine;

	@Override
	public boolean onSupportNavigateUp() {
		// Reports RESULT_OK to the caller before closing, so leaving through the up arrow counts
		// as a normal exit rather than a cancel.
		setResult(RESULT_OK);
		finish();
		return true;
	}


	public void electricSetting(View view){
		Intent intent = new Intent(this, ElectricSetActivity410.class);
		intent.putExtra("CarWizardMessageObj",getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(intent, ElectricSetActivity410.REQUEST_ELECTRIC_SET_CODE);
		
	}
	
	public void batterySetting(View view){
		Intent intent = new Intent(this, BatterySetActivity410.class);
		intent.putExtra("CarWizardMessageObj",getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(intent, BatterySetActivity410.REQUEST_BATTERY_SET_CODE);
	}
	
	public void electricControlSetting(View view){
		Intent intent = new Intent(this, ElectricControlSetActivity410.class);
		intent.putExtra("CarWizardMessageObj",getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(intent, ElectricControlSetActivity410.ELECTRIC_CONTROL_SET_CODE);
	}
	
	public void centerControlSetting(View view){
		Intent intent = new Intent(this, CenterControlSetActivity410.class);
		intent.putExtra("CarWizardMessageObj",getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(intent, CenterControlSetActivity410.CENTER_CONTROL_SET_CODE);
	}
	
	public void rideSetting(View view){
		Intent intent = new Intent(this, DeviceSetDetail2.class);
		intent.putExtra("CarWizardMessageObj",getIntent().getSerializableExtra("CarWizardMessageObj"));
		// Started without a request code, so whatever this screen returns never reaches
		// onActivityResult.
		startActivity(intent);
	}
	
	public void testSetting(View view){
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra("CarWizardMessageObj",getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivity(intent);
	}

	@Override
	protected void parseMCU(byte[] data) {
		
	}

	@Override
	protected void parseBLE_MCU(Bundle b, byte[] message) {
		
	}


	@Override
	protected void connect() {
		
	}


	@Override
	protected String createUploadData() {
		return null;
	}


	@Override
	protected void authOK() {
		
	}


	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_set_group2);
		
		controlSetLayout = (LinearLayout)findViewById(R.id.controlSetLayout);
		controlLine = (LinearLayout)findViewById(R.id.controlLine);
				
		// Keeps the same device object that each child screen receives; without the extra,
		// getSerializableExtra gives null.
		mDevice = (CGDevice)getIntent().getSerializableExtra("CarWizardMessageObj");
		
		
	}


	@Override
	public void onRefresh() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ElectricSetActivity410.REQUEST_ELECTRIC_SET_CODE:
				// Any non-OK result, such as RESULT_CANCELED, ends this menu as well; the same
				// rule repeats for the other three request codes.
				if (resultCode != RESULT_OK) {
					this.finish();
				}
				break;
			case BatterySetActivity410.REQUEST_BATTERY_SET_CODE:
				if (resultCode != RESULT_OK) {
					this.finish();
				}
				break;
			case ElectricControlSetActivity410.ELECTRIC_CONTROL_SET_CODE:
				if (resultCode != RESULT_OK) {
					this.finish();
				}
				break;
			case CenterControlSetActivity410.CENTER_CONTROL_SET_CODE:
				if (resultCode != RESULT_OK) {
					this.finish();
				}
				break;
		}
	}


}
