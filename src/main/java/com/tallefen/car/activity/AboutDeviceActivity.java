/*
 * Writes the fields of the CGDevice it is handed, one labelled line each, into a single text view;
 * the up button closes the screen.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.tallefen.car.model.CGDevice;

/**
 * 关于设备: the serial, name, maker, Bluetooth address and bind time of the vehicle it is given.
 */
public class AboutDeviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_device);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The caller must put a CGDevice under this key; without it, device is null and the next
		// line throws.
		CGDevice device = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		((TextView) findViewById(R.id.deviceInfo)).setText("序列号：" + device.getSpiritSn()
				+ "\n名称：" + device.getNickName() + "\n厂商：" + device.getFirm()
				+ "\n蓝牙地址：" + device.getMac() + "\n绑定时间：" + device.getCreateTime());
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
