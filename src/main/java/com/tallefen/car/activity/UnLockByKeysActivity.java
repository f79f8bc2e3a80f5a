/*
 * Screen with its own layout and a fixed title; every BTBaseActivity hook is overridden with an
 * empty body, and createUploadData returns null, so this class connects, uploads and parses
 * nothing.
 */
package com.tallefen.car.activity;

import android.os.Bundle;

import com.dalbetia.car.R;

public class UnLockByKeysActivity extends BTBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock_bykeys);
		setTitle("组合按键解锁");
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void connect() {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void authOK() {
		
	}

	@Override
	public void onDataReceived(byte[] data, Bundle extend) {
		
	}

	@Override
	protected void parseMCU(byte[] buffer) {
		
	}

	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] mcu_data) {
		
	}
}
