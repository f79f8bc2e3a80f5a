/*
 * Runs a motor phase-sequence test on the connected device over Bluetooth. Each resume reconnects
 * to the device passed in through the intent. The user starts a run from a confirmation dialog
 * that sends parameter 0, and the device's replies arrive in parseMCU. There, isFirst picks
 * whether the first or the second question dialog opens. The answers send either parameter 1,
 * which makes the device report again, or 0xFF. A reading of all 0xFF bytes, or a reply whose
 * status byte is not zero, ends the run.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;

public class TestActivity extends BTBaseActivity {
	/**
	 * Shows the last decoded 4-byte reading; it is assigned in initView, so parseMCU needs
	 * initView to have run first.
	 */
	private TextView dianji_xiangxu_test_value;
	private CGDevice mDevice;
	/**
	 * True while the next non-terminal reading should open the first question; only the "No"
	 * answer to that first question clears it, so the following reading opens the second question
	 * instead.
	 */
	boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a CGDevice under this key, because connect() and every
		// send below dereference mDevice.
		mDevice = (CGDevice) getIntent().getSerializableExtra(
				"CarWizardMessageObj");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reconnecting on each resume re-establishes the Bluetooth link before any test reply can
		// arrive.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		connect();
	}

	// 电机相序测试相关
	public void djxiangxuTestSetting(View view) {
		// Click handler: "Yes" sends parameter 0 to the device identified by its spirit serial,
		// and "No" only closes the dialog; both reset isFirst, so a new run always starts at the
		// first question.
		new AlertDialogWrapper.Builder(this).setTitle("电机相序测试")
				.setMessage("是否开始电机相序测试？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isFirst=true;
						dialog.dismiss();
						BTProtocol.setDjXiangxuTestParams(
								BluetoothProxy.getInstance().getBluetoothSPP(),
								mDevice.getSpiritSn(), new byte[] { 0 });
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isFirst=true;
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void parseMCU(byte[] data) {
		// Bytes 18 and 19 of the frame hold the command pair; data must hold at least 18 bytes or
		// copyOfRange throws here, outside the try below, and missing bytes 18 or 19 are
		// zero-filled.
		byte[] command = Arrays.copyOfRange(data, 18, 20);

		// Only the pair 0x91,0xF1 is handled; 0x92,0xF1 is excluded explicitly, and every other
		// pair fails the inner check and is ignored.
		if (!((command[0] & 0xFF) == 0x92 && (command[1] & 0xFF) == 0xf1)) {
			if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0xf1) {
				try {
					// The payload runs from byte 20 up to, but not including, the last two bytes;
					// a 27-byte frame gives bytes 20..24, which is five bytes: a status byte plus
					// the 4-byte reading.
					final byte[] value = Arrays.copyOfRange(data, 20,
							data.length - 2);
					// value[0] is a status byte, and zero means a reading follows in value[1..4];
					// a zero status with fewer than five payload bytes throws
					// ArrayIndexOutOfBounds, which the catch below only logs.
					if (value != null && value.length > 0 && value[0] == 0) {
						final byte[] xiangxubytes = new byte[] { value[1],
								value[2], value[3], value[4] };
						int xiangxuValue = ByteConvert
								.bytesToInt(xiangxubytes);
						dianji_xiangxu_test_value.setText(String
								.valueOf(xiangxuValue));
						// Four 0xFF bytes are treated as the device leaving test mode, not as a
						// reading; isFirst is reset so a later run starts at the first question.
						if ((xiangxubytes[0] & 0xFF) == 0xFF
								&& (xiangxubytes[1] & 0xFF) == 0xFF
								&& (xiangxubytes[2] & 0xFF) == 0xFF
								&& (xiangxubytes[3] & 0xFF) == 0xFF) {
							isFirst=true;
							ToastUtil.showInfoToast(this, "已退出测试模式",
									ToastUtil.Position.TOP);
						} else {
							if (isFirst) {
								// First question: "Yes" sends 0xFF; "No" clears isFirst and sends
								// 1, so the device reports again and the next reply opens the
								// second question.
								new AlertDialogWrapper.Builder(this)
										.setCancelable(false)
										.setTitle("电机相序测试1")
										.setMessage("轮动是否处于正转状态？")
										.setPositiveButton(
												"是",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														isFirst=true;
														dialog.dismiss();
														// (byte) Integer.parseInt("255") narrows 255 to a
														// byte, giving -1, whose bit pattern is 0xFF.
														BTProtocol
																.setDjXiangxuTestParams(
																		BluetoothProxy
																				.getInstance()
																				.getBluetoothSPP(),
																		mDevice.getSpiritSn(),
																		new byte[] { (byte) Integer
																				.parseInt("255") });
													}
												})
										.setNegativeButton(
												"否",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Clearing isFirst sends the next non-terminal
														// reading to the second-question dialog.
														isFirst=false;
														dialog.dismiss();
														BTProtocol
																.setDjXiangxuTestParams(
																		BluetoothProxy
																				.getInstance()
																				.getBluetoothSPP(),
																		mDevice.getSpiritSn(),
																		new byte[] { 1 });
													}
												}).show();

							} else {
								// Second question: either answer sends 0xFF and resets isFirst;
								// only the toast differs, reporting success for "Yes" and failure
								// for "No".
								new AlertDialogWrapper.Builder(this)
										.setCancelable(false)
										.setTitle("电机相序测试2")
										.setMessage("轮动是否处于正转状态？")
										.setPositiveButton(
												"是",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														isFirst=true;
														dialog.dismiss();
														BTProtocol
																.setDjXiangxuTestParams(
																		BluetoothProxy
																				.getInstance()
																				.getBluetoothSPP(),
																		mDevice.getSpiritSn(),
																		new byte[] { (byte) Integer
																				.parseInt("255") });
														ToastUtil
																.showInfoToast(
																		TestActivity.this,
																		"学习成功！",
																		ToastUtil.Position.TOP);
													}
												})
										.setNegativeButton(
												"否",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														isFirst=true;
														dialog.dismiss();
														BTProtocol
																.setDjXiangxuTestParams(
																		BluetoothProxy
																				.getInstance()
																				.getBluetoothSPP(),
																		mDevice.getSpiritSn(),
																		new byte[] { (byte) Integer
																				.parseInt("255") });
														ToastUtil
																.showInfoToast(
																		TestActivity.this,
																		"学习失败！",
																		ToastUtil.Position.TOP);
													}
												}).show();
							}
						}
					} else {
						// A non-zero status or an empty payload is reported as a failed run and
						// resets isFirst; confirming the dialog sends 0xFF.
						isFirst=true;
						new AlertDialogWrapper.Builder(this)
								.setCancelable(false)
								.setTitle("电机相序测试")
								.setMessage("电机相序测试失败!")
								.setPositiveButton(
										"确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												BTProtocol
														.setDjXiangxuTestParams(
																BluetoothProxy
																		.getInstance()
																		.getBluetoothSPP(),
																mDevice.getSpiritSn(),
																new byte[] { (byte) Integer
																		.parseInt("255") });
											}
										}).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] data) {

	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(),
				mDevice.getMac2());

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
		setContentView(R.layout.activity_test);
		dianji_xiangxu_test_value = (TextView) findViewById(R.id.dianji_xiangxu_test_value);
	}

}
