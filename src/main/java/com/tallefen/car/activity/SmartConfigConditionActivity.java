/*
 * Lets the user set two slider values and pick one of three mode buttons. affirm returns these to
 * the caller as result extras under LICHENG, FUZHONG and MOSHI, but only while Bluetooth is
 * connected. initView reads the CGDevice from the "CarWizardMessageObj" extra, binds the views and
 * wires their listeners. The second slider highlights one of three tips by range. Clicking a mode
 * button checks it and clears the other two, and the checked-change listener then recolors the
 * matching ride-type view and text. Connecting goes through the BluetoothProxy singleton using the
 * device's two MAC values. The Bluetooth data callbacks here are empty. Leaving by back or up
 * while disconnected sets the BT_NOT_CONNECT result.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SmartConfigConditionActivity extends BTBaseActivity {

	/**
	 * Result code set when the user leaves this screen without a Bluetooth connection.
	 */
	public static final int BT_NOT_CONNECT = 189;
	TextView tv1,tv2,tvtip1,tvtip2,tvtip3;
	DiscreteSeekBar radioGroup1,radioGroup2;
	RadioButton trb1,trb2,trb3;
	View rideTypeView1,rideTypeView2,rideTypeView3;
	TextView rideTypeTxt1,rideTypeTxt2,rideTypeTxt3;

	private static final int MAX_MILEAGE = 1;
	private static final int BALANCE = 2;
	private static final int MIN_TIME = 3;

	// 返回结果的键
	static String LICHENG = "LICHENG";
	static String FUZHONG = "FUZHONG";
	static String MOSHI   = "MOSHI";

	/**
	 * Filled in initView from the intent. It is separate from the base-class field of the same
	 * name, which onDeviceConnected fills from this one.
	 */
	private CGDevice mDevice;
	
	@Override
	public void onDeviceConnected(String name, String address) {
		super.onDeviceConnected(name, address);
		// Copies this class's device into the base-class field, then calls authOK, which is empty
		// here.
		super.mDevice = mDevice;
		authOK();
	}

	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] bytes) {

	}

	@Override
	protected void authOK() {

	}

	@Override
	public void onDataReceived(byte[] buffer,Bundle extend) {
	}
	
	@Override
	protected void parseMCU(byte[] data) {
	}


	@Override
	public void onRefresh() {
		// Calls the proxy's SPP accessor and ignores its return value, then reconnects through
		// connect.
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();
	}


	@Override
    protected void connect() {
        // Relies on initView having set mDevice. Passes this activity as both of the first two
        // arguments, followed by the device's primary and secondary MAC.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

	@Override
	protected String createUploadData() {
		return null;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Removes this activity from the proxy singleton's delegates after the base teardown;
        // connect passes it in as the second argument.
        BluetoothProxy.getInstance().removeDelegate(this);
	}
	
	@Override
    protected void initView() {

		// The device is read before the layout is set. If the extra is missing, mDevice stays null
		// and connect fails when it dereferences it.
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		setContentView(R.layout.activity_smart_config);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tvtip1 = (TextView) findViewById(R.id.tv_tip1);
		tvtip2 = (TextView) findViewById(R.id.tv_tip2);
		tvtip3 = (TextView) findViewById(R.id.tv_tip3);
		
		rideTypeView1 = findViewById(R.id.rideTypeView1);
		rideTypeView2 = findViewById(R.id.rideTypeView2);
		rideTypeView3 = findViewById(R.id.rideTypeView3);
		
		rideTypeTxt1 = (TextView) findViewById(R.id.rideTypeTxt1);
		rideTypeTxt2 = (TextView) findViewById(R.id.rideTypeTxt2);
		rideTypeTxt3 = (TextView) findViewById(R.id.rideTypeTxt3);

		radioGroup1 = (DiscreteSeekBar) findViewById(R.id.radioGroup1);
		radioGroup2 = (DiscreteSeekBar) findViewById(R.id.radioGroup2);

		// The first slider only mirrors its value into tv1.
		radioGroup1.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				tv1.setText(""+ value);
			}
		});

		// The second slider mirrors its value into tv2 and also moves the tip highlight.
		radioGroup2.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				tv2.setText(""+ value);
				setCurWeightInd(value);
			}
		});

		trb1 = (RadioButton) findViewById(R.id.tintradio1);
		trb2 = (RadioButton) findViewById(R.id.tintradio2);
		trb3 = (RadioButton) findViewById(R.id.tintradio3);
		// Each checked-change listener acts only when its button becomes checked, so unchecking
		// the others does not trigger any recoloring.
		trb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.d("onCheckedChanged"+isChecked);
				if (isChecked) {
					setRideModel(1);
				}
			}
		});
		trb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.d("onCheckedChanged"+isChecked);
				if (isChecked) {
					setRideModel(2);
				}
			}
		});
		trb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.d("onCheckedChanged"+isChecked);
				if (isChecked) {
					setRideModel(3);
				}
			}
		});
		// A click checks the tapped button and clears the other two, so exactly one button is
		// checked after any click.
		trb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("setOnClickListener");
			trb1.setChecked(true);
			trb2.setChecked(false);
			trb3.setChecked(false);

			}
		});
		trb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("setOnClickListener");
				trb1.setChecked(false);
				trb2.setChecked(true);
				trb3.setChecked(false);
			}
		});
		trb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("setOnClickListener");
			trb1.setChecked(false);
			trb2.setChecked(false);
			trb3.setChecked(true);
		}
	});


	}



	/**
	 * Starts at -1 so the first call recolors whichever range it lands in. Values 0, 1 and 2 name
	 * the highlighted tip.
	 */
	int currentState = -1;
	private void setCurWeightInd(int progress) {
		// 按进度区间高亮对应的提示
		if(progress <= 77){
			if(currentState != 0){
				currentState = 0;
				tvtip1.setTextColor(getResources().getColor(R.color.cg_blue));
				tvtip2.setTextColor(getResources().getColor(R.color.disable_text));
				tvtip3.setTextColor(getResources().getColor(R.color.disable_text));
			}
		} else if (progress <= 149){
			if(currentState != 1) {
				currentState = 1;
				tvtip1.setTextColor(getResources().getColor(R.color.disable_text));
				tvtip2.setTextColor(getResources().getColor(R.color.cg_blue));
				tvtip3.setTextColor(getResources().getColor(R.color.disable_text));
			}
		} else {
			if(currentState != 2) {
				currentState = 2;
				tvtip1.setTextColor(getResources().getColor(R.color.disable_text));
				tvtip2.setTextColor(getResources().getColor(R.color.disable_text));
				tvtip3.setTextColor(getResources().getColor(R.color.cg_blue));
			}
		}
	}

	/**
	 * Values 1 to 3 color the matching view and text blue and gray out the other two; any other
	 * value leaves the colors unchanged.
	 */
	private void setRideModel(int rideModel) {
		if (rideModel ==1) {
			rideTypeView1.setBackgroundColor(getResources().getColor(R.color.cg_blue));
			rideTypeTxt1.setTextColor(getResources().getColor(R.color.cg_blue));
			rideTypeView2.setBackgroundColor(getResources().getColor(R.color.disable_text));
			rideTypeTxt2.setTextColor(getResources().getColor(R.color.disable_text));
			rideTypeView3.setBackgroundColor(getResources().getColor(R.color.disable_text));
			rideTypeTxt3.setTextColor(getResources().getColor(R.color.disable_text));
		} else if (rideModel == 2) {
			rideTypeView1.setBackgroundColor(getResources().getColor(R.color.disable_text));
			rideTypeTxt1.setTextColor(getResources().getColor(R.color.disable_text));
			rideTypeView2.setBackgroundColor(getResources().getColor(R.color.cg_blue));
			rideTypeTxt2.setTextColor(getResources().getColor(R.color.cg_blue));
			rideTypeView3.setBackgroundColor(getResources().getColor(R.color.disable_text));
			rideTypeTxt3.setTextColor(getResources().getColor(R.color.disable_text));
		} else if(rideModel == 3){
			rideTypeView1.setBackgroundColor(getResources().getColor(R.color.disable_text));
			rideTypeTxt1.setTextColor(getResources().getColor(R.color.disable_text));
			rideTypeView2.setBackgroundColor(getResources().getColor(R.color.disable_text));
			rideTypeTxt2.setTextColor(getResources().getColor(R.color.disable_text));
			rideTypeView3.setBackgroundColor(getResources().getColor(R.color.cg_blue));
			rideTypeTxt3.setTextColor(getResources().getColor(R.color.cg_blue));
		}
	}


	/**
	 * 确定事件
	 */
	public void affirm(View view){
		// While disconnected, only an info toast is shown and the activity stays open.
		if (!BluetoothProxy.getInstance().isConnected()) {
            ToastUtil.showInfoToast(this, "蓝牙连接中...", ToastUtil.Position.TOP);
        } else {
			Intent data = new Intent();
			data.putExtra(LICHENG,radioGroup1.getProgress());
			data.putExtra(FUZHONG,radioGroup2.getProgress());
			// MOSHI is 0, 1 or 2 for buttons 1 to 3, one less than the numbers given to
			// setRideModel. If no button is checked, no MOSHI extra is added.
			if (trb1.isChecked()) {
				data.putExtra(MOSHI,0);
			} else if (trb2.isChecked()) {
				data.putExtra(MOSHI,1);
			} else if (trb3.isChecked()) {
				data.putExtra(MOSHI,2);
			}
			setResult(RESULT_OK, data);
			finish();
        }
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The result is set before the base call so it is in place when the activity finishes.
		// While connected nothing is set here, so the caller gets the default canceled result.
		if (!BluetoothProxy.getInstance().isConnected()) {
            setResult(BT_NOT_CONNECT);
		}
		return super.onSupportNavigateUp();
	}

	@Override
	public void onBackPressed() {
		// Same rule as up navigation: back while disconnected reports BT_NOT_CONNECT.
		if (!BluetoothProxy.getInstance().isConnected()) {
			setResult(BT_NOT_CONNECT);
		}
		super.onBackPressed();
	}
}
