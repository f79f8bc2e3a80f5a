/*
 * Shows and edits the battery parameters of a connected device over a Bluetooth serial link. Each
 * setting opens a numeric input dialog; an accepted value is written into its TextView, then all
 * eleven fields are packed into one 14-byte payload and sent with BTProtocol.requestBattery. When
 * the screen resumes it connects, and once connected authOK asks the device for its current
 * battery values. parseMCU takes incoming frames: command 0x92 0x03 refills the fields from the
 * payload, and command 0x91 0x03 with a first payload byte of 0 shows a success toast. The empty
 * save and check methods are protected hooks a subclass can override.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ArithUtil;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;

/**
 * 电池设置界面
 */
public class BatterySetActivity410 extends BTBaseActivity {
	public static final int REQUEST_BATTERY_SET_CODE = 12;

	/**
	 * These eleven TextViews also hold the parameter values. The dialogs write into them,
	 * setBatteryParame reads all of them back to build the outgoing payload, and setBatteryValue
	 * overwrites them from device replies.
	 */
	protected TextView dianyaText;
	protected TextView jieshuText;
	protected TextView anshiText;
	protected TextView fangdianxisuText;
	protected TextView suijianxisuText;
	protected TextView wenduxisuText;
	protected TextView shangxiandyText;
	protected TextView xiaxiandyText;
	protected TextView gjdyText;
	protected TextView xuhangText;
	protected TextView xuhangbucangText;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_battery_set2);
		// connect, authOK and setBatteryParame all read this device's MACs or serial, so the
		// intent must carry it before onResume triggers the first connect.
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");

		dianyaText = (TextView) findViewById(R.id.dianya_value);
		jieshuText = (TextView) findViewById(R.id.jieshu_value);
		anshiText = (TextView) findViewById(R.id.anshi_value);
		fangdianxisuText = (TextView) findViewById(R.id.fangdianxisu_value);
		suijianxisuText = (TextView) findViewById(R.id.suijianxisu_value);
		wenduxisuText = (TextView) findViewById(R.id.wenduxisu_value);
		shangxiandyText = (TextView) findViewById(R.id.shangxiandy_value);
		xiaxiandyText = (TextView) findViewById(R.id.xiaxiandy_value);
		gjdyText = (TextView) findViewById(R.id.gjdy_value);
		xuhangText = (TextView) findViewById(R.id.xuhang_value);
		xuhangbucangText = (TextView) findViewById(R.id.xuhangbucang_value);

	}


	@Override
	public boolean onSupportNavigateUp() {
		// Reports RESULT_OK to the caller on the way out, whether or not any setting was changed.
		setResult(RESULT_OK);
		finish();
		return true;
	}

	/**
	 * 电压设定参数
	 */
	public void dianyaSetting(View view) {
		// Every setting dialog works the same way. It is prefilled with the field's current text.
		// A non-empty input is shown trimmed and then the whole parameter set is resent. Empty
		// input only shows a toast and changes nothing.
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.edingdianya_label).inputType(InputType.TYPE_CLASS_NUMBER)
				.negativeText(getString(R.string.cancel)).input("", dianyaText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							// The text must be set before setBatteryParame runs, because that
							// method reads every value back from the TextViews rather than taking
							// the new input as an argument.
							dianyaText.setText(input.toString().trim());
							setBatteryParame();
							// The hook gets the untrimmed input and runs even if setBatteryParame
							// failed to parse a field.
							saveDianyaParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 界数设定参数
	 */
	public void jieshuSetting(View view) {
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.jieshu_label).inputType(InputType.TYPE_CLASS_NUMBER)
				.negativeText(getString(R.string.cancel)).input("", jieshuText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							jieshuText.setText(input.toString().trim());
							setBatteryParame();
							saveJieshuParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 安时设定参数
	 */
	public void anshiSetting(View view) {
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.anshi_label).inputType(InputType.TYPE_CLASS_NUMBER)
				.negativeText(getString(R.string.cancel)).input("", anshiText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							anshiText.setText(input.toString().trim());
							setBatteryParame();
							saveAnshiParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 放电系数
	 */
	public void fangdianxisuSetting(View view) {
		// The integer-only input type matches the Integer.parseInt used for this field in
		// setBatteryParame. A decimal typed here some other way would make the whole send fail.
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.fangdianxisu_label).inputType(InputType.TYPE_CLASS_NUMBER)
				.negativeText(getString(R.string.cancel)).input("", fangdianxisuText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							fangdianxisuText.setText(input.toString().trim());
							setBatteryParame();
							saveFangdianxisuParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 随机系数
	 */
	public void suijianxisuSetting(View view) {
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.suijianxisu_label).inputType(InputType.TYPE_CLASS_NUMBER)
				.negativeText(getString(R.string.cancel)).input("", suijianxisuText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							suijianxisuText.setText(input.toString().trim());
							setBatteryParame();
							saveSuijianxisuParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 温度系数
	 */
	public void wenduxisuSetting(View view) {
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.wenduxisu_label).inputType(InputType.TYPE_CLASS_NUMBER)
				.negativeText(getString(R.string.cancel)).input("", wenduxisuText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							wenduxisuText.setText(input.toString().trim());
							setBatteryParame();
							saveWenduxisuParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 上限电压
	 */
	public void shangxiandySetting(View view) {
		// The voltage fields allow decimals because setBatteryParame parses them with
		// Double.parseDouble and sends them in hundredths.
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.shangxiandy_label)
				.inputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER).negativeText(getString(R.string.cancel))
				.input("", shangxiandyText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							// 下限电压小于上限电压
							if (checkShangAndXiaDY(input.toString(), xiaxiandyText.getText().toString())) {
								shangxiandyText.setText(input.toString().trim());
								setBatteryParame();
								saveShangxiandyParams(input.toString());
							} else {
								ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.shang_xian_dianya_set_note),
										ToastUtil.Position.TOP);
							}
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 下限电压
	 */
	public void xiaxiandySetting(View view) {
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.xiaxiandy_label)
				.inputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER).negativeText(getString(R.string.cancel))
				.input("", xiaxiandyText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							// 下限电压小于上限电压
							if (checkShangAndXiaDY(shangxiandyText.getText().toString(), input.toString())) {
								xiaxiandyText.setText(input.toString().trim());
								setBatteryParame();
								saveXiaxiandyParams(input.toString());
							} else {
								ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.xia_xian_dianya_set_note),
										ToastUtil.Position.TOP);
							}
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 过载电压
	 */
	public void gjdySetting(View view) {
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.gjdy_label)
				.inputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER).negativeText(getString(R.string.cancel))
				.input("", gjdyText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							// This voltage has no ordering check against the upper or lower
							// limits; any non-empty input is accepted and sent.
							gjdyText.setText(input.toString().trim());
							setBatteryParame();
							saveGjdyParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 续航里程
	 */
	public void xuhangSetting(View view) {
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.xuhang_label).inputType(InputType.TYPE_CLASS_NUMBER)
				.negativeText(getString(R.string.cancel)).input("", xuhangText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							xuhangText.setText(input.toString().trim());
							setBatteryParame();
							saveXuhangParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 续航补偿
	 */
	public void xuhangbucangSetting(View view) {
		new MaterialDialog.Builder(BatterySetActivity410.this).title(R.string.xuhangbucang_label).inputType(InputType.TYPE_CLASS_NUMBER)
				.negativeText(getString(R.string.cancel)).input("", xuhangbucangText.getText(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!TextUtils.isEmpty(input)) {
							xuhangbucangText.setText(input.toString().trim());
							setBatteryParame();
							saveXuhangbucangParams(input.toString());
						} else {
							ToastUtil.showInfoToast(BatterySetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
						}
					}
				}).show();
	}

	/**
	 * 检查输入是否合法
	 */
	public boolean checkInput(String dianya, int minValue, int maxValue) {
		// The bounds are inclusive: checkInput("12.5", 0, 100) is true. A string that is not a
		// number throws NumberFormatException, which is not caught here.
		double dianyaValue = Double.parseDouble(dianya);
		return dianyaValue >= minValue && dianyaValue <= maxValue;
	}

	/**
	 * 检查上限和下限电压
	 */
	private boolean checkShangAndXiaDY(String shangXianDYStr, String xiaXianDYStr) {
		try {
			double shangXianDY = Double.parseDouble(shangXianDYStr);
			double xiaXianDY = Double.parseDouble(xiaXianDYStr);
			// The upper limit must be strictly greater than the lower one; equal values are rejected.
			// A field that is empty or not a number makes the check fail.
			return !(shangXianDY <= xiaXianDY);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connecting on every resume means each return to this screen re-reads the values from the
		// device once the link is up.
		onRefresh();
	}

	/**
	 * 设置电池参数
	 */
	private void setBatteryParame() {
		// Any parse failure, including an empty field or a decimal where an integer is expected,
		// ends here with nothing sent; the user is told and the values are requested again.
		try {
			// Payload layout: bytes 0 to 7 each hold one integer setting in a single byte. Bytes 8
			// to 13 hold the upper, lower and overload voltages, two bytes each, in hundredths.
			byte[] orgs = new byte[14];
			// 电压
			orgs[0] = (byte) Integer.parseInt(dianyaText.getText().toString());
			// 界数
			orgs[1] = (byte) Integer.parseInt(jieshuText.getText().toString());
			// 安时
			orgs[2] = (byte) Integer.parseInt(anshiText.getText().toString());
			// 放点系数
			orgs[3] = (byte) Integer.parseInt(fangdianxisuText.getText().toString());
			// 随机系数
			orgs[4] = (byte) Integer.parseInt(suijianxisuText.getText().toString());
			// 温度系数
			orgs[5] = (byte) Integer.parseInt(wenduxisuText.getText().toString());
			// 续航
			orgs[6] = (byte) Integer.parseInt(xuhangText.getText().toString());
			// 续航补偿
			orgs[7] = (byte) Integer.parseInt(xuhangbucangText.getText().toString());
			// 上限电压
			byte[] shangXian = ByteConvert.intToBytes((int) ArithUtil.mul(Double.parseDouble(shangxiandyText.getText().toString()), 100));
			// The voltage goes through ArithUtil.mul with 100 and the int cast drops any remaining
			// fraction, so 54.6 is sent as 5460. Only the last two of the four bytes from
			// intToBytes are kept, which fits values up to 65535.
			orgs[8] = shangXian[2];
			orgs[9] = shangXian[3];
			// 下限电压
			byte[] xiaXianDY = ByteConvert.intToBytes((int) ArithUtil.mul(Double.parseDouble(xiaxiandyText.getText().toString()), 100));
			orgs[10] = xiaXianDY[2];
			orgs[11] = xiaXianDY[3];
			//过载电压
			byte[] gjDY = ByteConvert.intToBytes((int) ArithUtil.mul(Double.parseDouble(gjdyText.getText().toString()), 100));
			orgs[12] = gjDY[2];
			orgs[13] = gjDY[3];
			
			// The device serial is sent along with the payload. The outcome arrives later as a
			// 0x91 0x03 frame in parseMCU.
			BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
		} catch (Exception e) {
			ToastUtil.showInfoToast(this, "设置失败", ToastUtil.Position.TOP);
			// Requesting the status again lets the device's reply overwrite the fields, including
			// the value the user just entered, with what the device really holds.
			authOK();
		}
	}
	
	public void setBatteryValue(byte[] data){
		// 电压
		int dianyaVlaue = data[0] & 0xFF;
		// 界数
		int jieshuValue = data[1] & 0xFF;
		// 安时
		int anshiValue = data[2] & 0xFF;
		
		dianyaText.setText(String.valueOf(dianyaVlaue));
		jieshuText.setText(String.valueOf(jieshuValue));
		anshiText.setText(String.valueOf(anshiValue));

		// 放点系数
		int fangDianXiSuValue = ByteConvert.bytesToInt(new byte[] { 0, 0, 0, data[3] });
		// 随机系数
		int suiJianXiSuValue = ByteConvert.bytesToInt(new byte[] { 0, 0, 0, data[4] });
		// 温度系数
		int wenDuXiSuValue = ByteConvert.bytesToInt(new byte[] { 0, 0, 0, data[5] });
		// 续航
		int xuHangValue = ByteConvert.bytesToInt(new byte[] { 0, 0, 0, data[6] });
		// 续航补偿
		int xuHangBuCangValue = ByteConvert.bytesToInt(new byte[] { 0, 0, 0, data[7] });

		fangdianxisuText.setText(String.valueOf(fangDianXiSuValue));
		suijianxisuText.setText(String.valueOf(suiJianXiSuValue));
		wenduxisuText.setText(String.valueOf(wenDuXiSuValue));
		xuhangText.setText(String.valueOf(xuHangValue));
		xuhangbucangText.setText(String.valueOf(xuHangBuCangValue));

		// 上限电压
		byte[] shangXianDYByte = new byte[] { data[8], data[9] };
		// The two bytes are recombined in the same order setBatteryParame took them from
		// intToBytes, so 5460 comes back as 5460.
		int shangXianDYValue = ByteConvert.bytesToShort(shangXianDYByte);
		// 下限电压
		byte[] xiaXianDYByte = new byte[] { data[10], data[11] };
		int xiaXianDYValue = ByteConvert.bytesToShort(xiaXianDYByte);
		// 过载电压
		byte[] gjDYByte = new byte[] { data[12], data[13] };
		int gjDYValue = ByteConvert.bytesToShort(gjDYByte);

		// Dividing by 100f reverses the scaling on send, so 5460 is shown as 54.6.
		shangxiandyText.setText(String.valueOf(shangXianDYValue / 100f));
		xiaxiandyText.setText(String.valueOf(xiaXianDYValue / 100f));
		gjdyText.setText(String.valueOf(gjDYValue / 100f));
	}

	@Override
	protected void parseMCU(byte[] _CTL_data) {

		// Bytes 18 and 19 of the frame carry the command code. Everything from byte 20 up to the
		// last two bytes is treated as the payload.
		byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
		if ((command[0] & 0xFF) == 0x92 && (command[1] & 0xFF) == 0x03) {
			try {
				// A payload shorter than 14 bytes throws partway through setBatteryValue, after
				// the earlier fields have already been updated. The exception is only printed, and
				// checkBatteryValue is then skipped.
				setBatteryValue(Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2));
				checkBatteryValue(Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x03) {
			try {
				byte[] dataContent = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
				// A first payload byte of 0 is the only case that gives feedback. Any other value
				// is ignored silently.
				if(dataContent[0] ==0){
					// 设置成功会在页面上方吐出提示
					ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] data) {
	}
	
	@Override
	protected void connect() {
		// This activity is passed both as context and as the connection listener, so a successful
		// link comes back through onDeviceConnected.
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
	}
	
	@Override
	public void onDeviceConnected(String name, String address) {
		super.onDeviceConnected(name, address);
		// Reading the battery values right after connecting fills the fields before the user edits
		// them. Without this, the voltage range checks would reject input while the fields are
		// still blank.
		authOK();
	}
	
	@Override
	protected String createUploadData() {
		// No upload data is produced from this screen.
		return null;
	}

	@Override
	protected void authOK() {
		// The reply is handled by the 0x92 0x03 branch of parseMCU, which refills every field.
		BTProtocol.requestBatteryStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}
	
	@Override
	protected void onActionScreenOff() {
		super.onActionScreenOff();
		// The screen closes when the display turns off, so onResume reconnects only when the
		// screen is opened again.
		finish();
	}
	
	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		// Connecting leads to onDeviceConnected and then authOK, so a refresh ends with fresh
		// values from the device.
		connect();
	}

	/**
	 * Empty by default. It is called after each accepted dialog input, once the send has been
	 * attempted.
	 */
	protected void saveDianyaParams(String param) {

	}

	protected void saveJieshuParams(String param) {

	}

	protected void saveAnshiParams(String param) {

	}

	protected void saveFangdianxisuParams(String param) {

	}

	protected void saveSuijianxisuParams(String param) {

	}

	protected void saveWenduxisuParams(String param) {

	}

	protected void saveShangxiandyParams(String param) {

	}

	protected void saveXiaxiandyParams(String param) {

	}

	protected void saveGjdyParams(String param) {

	}

	protected void saveXuhangParams(String param) {

	}

	protected void saveXuhangbucangParams(String param) {

	}

	/**
	 * Empty by default. It receives the same payload slice setBatteryValue just displayed, after
	 * the fields have been filled.
	 */
	protected void checkBatteryValue(byte[] params){
		
	}
}
