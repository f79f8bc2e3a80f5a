/*
 * Reads and sets a numeric sensor value on the connected device over Bluetooth and shows it in one
 * text field. Each onResume runs onRefresh, which calls connect to auto-connect using the device's
 * two MAC addresses. onDeviceConnected then calls authOK, which requests the current value.
 * Replies arrive in parseMCU, which dispatches on two command bytes either to setGSensor for
 * display or to a success toast after a write. sensorSetting lets the user enter a new value,
 * checks it with checkInput, and sends it to the device identified by getSpiritSn.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;

public class SensorSetActivity extends BTBaseActivity {

	public static final int REQUEST_SENSOR_SET_CODE = 13;
	
	private TextView sensorText;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_sensor_set);
		// mDevice is inherited from BTBaseActivity and is filled here before onResume uses it for
		// connecting and requests.
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		sensorText = (TextView) findViewById(R.id.sensor_value);
	}
	
	@Override
    public boolean onSupportNavigateUp()
    {
        // Reports RESULT_OK to the caller on up navigation before closing.
        setResult(Activity.RESULT_OK);
        finish();
        return true;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
	}
	
	public void sensorSetting(final View v)
	{
		// The dialog is prefilled with the value currently shown. Empty input and values outside 0
		// to 15 each produce a toast and send nothing.
		new MaterialDialog.Builder(this).title(R.string.sensor_label)
		.inputType(InputType.TYPE_CLASS_NUMBER).negativeText(getString(R.string.cancel))
		.input("", sensorText.getText(), new MaterialDialog.InputCallback() {
			@Override
			public void onInput(MaterialDialog dialog, CharSequence input) {
				if(!TextUtils.isEmpty(input))
				{
					if(checkInput(input.toString(), 0, 15))
					{
						sensorText.setText(input);
						// The text was just validated to 0..15, so Byte.parseByte cannot overflow.
						// The single byte is sent along with the device's getSpiritSn value.
						BTProtocol.requestG_Sensor(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{Byte.parseByte(sensorText.getText().toString())});
					}
					else
					{
						ToastUtil.showInfoToast(SensorSetActivity.this, getString(R.string.paras_input_note, "0", "15"), ToastUtil.Position.TOP);
					}
				}
				else
				{
					ToastUtil.showInfoToast(SensorSetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
				}
			}
		}).show();
	}
	
	/**
	 * Accepts only a decimal integer within the inclusive range. With 0 and 15, "15" passes, "16"
	 * fails, and "abc" fails through the caught NumberFormatException.
	 */
	public boolean checkInput(String input, int startValue, int endValue)
	{
		int dianyaValue;
		try {
			dianyaValue = Integer.parseInt(input);
		} catch (NumberFormatException e) {
			return false;
		}
		if(dianyaValue >= startValue && dianyaValue <= endValue)
			return true;
		return false;
	}
	
	public void setGSensor(byte[] data)
	{
		// The first payload byte is widened as a signed Java byte before being shown as text.
		int progress = data[0];
		sensorText.setText("" + progress);
	}
	
	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] bytes) {
		
	}
	@Override
	protected void parseMCU(byte[] bytes) {
		// Bytes 18 and 19 hold the command pair. This runs outside the try blocks and needs at
		// least 18 bytes; a frame of exactly 18 or 19 bytes is padded with zeros by copyOfRange.
		byte[] commandValue = Arrays.copyOfRange(bytes, 18, 20);
		//控制命令 获取信息命令 获取震动灵敏度值
		if((commandValue[0]&0xFF) == 146 && (commandValue[1]&0xFF) == 4) {
			try {
				
				// The payload is everything after the command pair minus the final two bytes, so a
				// 24-byte frame gives bytes 20 and 21. A shorter frame makes copyOfRange or
				// data[0] throw, which the catch logs.
				byte[] data = Arrays.copyOfRange(bytes, 20, bytes.length - 2);
				
				setGSensor(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		//控制命令 设置信息命令 设置震动灵敏度值
		} else if((commandValue[0]&0xFF) == 145 && (commandValue[1]&0xFF) == 4) {
			try {
				
				byte[] data = Arrays.copyOfRange(bytes, 20, bytes.length - 2);
				
				// A first payload byte of 0 shows the success toast; any other value shows
				// nothing.
				if(data[0] == 0)
					ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
	}
	
	@Override
	protected String createUploadData() {
		return null;
	}
	
	@Override
	public void onDeviceConnected(String name, String address) {
		super.onDeviceConnected(name, address);
		// Requests the value as soon as the link is up, so the field refreshes on every connect.
		authOK();
	}
	
	@Override
	protected void authOK() {
		BTProtocol.requestGSensorValue(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }
	
	@Override
    protected void onActionScreenOff() {
		super.onActionScreenOff();
    	// Turning the screen off closes this screen after the base class handling runs.
    	finish();
    }
	
	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();
	}
}
