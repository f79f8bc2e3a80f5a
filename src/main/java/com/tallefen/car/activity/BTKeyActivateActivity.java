/*
 * Base screen for a Bluetooth key link: while resumed it is a delegate of the shared
 * BluetoothProxy, and it turns connection, pairing and data callbacks into toasts, status updates
 * and calls to subclass hooks. Subclasses supply connect(), the parsers for classic and BLE
 * packets, authOK and the upload payload. The base setStatus finishes the activity for any status
 * except the connected one, so most progress and failure callbacks close the screen. Received
 * bytes take the classic path when no extras Bundle comes with them and the BLE path otherwise.
 */
package com.tallefen.car.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.bluetooth.BluetoothProxy.BluetoothSPPDelegate;
import com.tallefen.car.bluetooth.BluetoothProxy.PairStatus;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import cz.msebera.android.httpclient.Header;

public abstract class BTKeyActivateActivity extends BaseActivity implements
		BluetoothSPPDelegate {

	public static final int SEND_INTERVAL_TIME = 300;
	protected CGDevice mDevice;

	public void onEvent(MyEvent event) {

	}

	protected abstract void connect();

	protected abstract String createUploadData();

	protected abstract void parseMCU(byte[] bytes);

	protected abstract void parseBLE_MCU(Bundle extend, byte[] data);

	protected abstract void authOK();

	// 除“已连接”外的任何状态都会提示断开并关闭页面
	protected void setStatus(CharSequence subTitle) {
		// equals is called on the literal, so a null subTitle also counts as not connected and
		// finishes the activity.
		if (!"已连接".equals(subTitle)) {
			ToastUtil.showErrorToast(this, "连接已经断开", Position.TOP);
			finish();
		}
	}

	@Override
	protected void onActionScreenOff() {
		super.onActionScreenOff();
		finish();
	}

	void notConnected() {
	}

	@Override
	public void onDeviceConnectionFailed() {

	}

	@Override
	public void onAutoConnectionStarted() {
		// Unless a subclass overrides setStatus, this progress text finishes the activity before
		// the toast is shown.
		setStatus("连接中...");
		ToastUtil.showInfoToast(getApplicationContext(), "开始连接蓝牙设备",
				Position.TOP);
		notConnected();
	}

	@Override
	public void onNewConnection(String identifier, String connectionSource) {
		setStatus("连接中...");
		notConnected();
	}

	@Override
	public void onDeviceConnected(String deviceName, String localName) {
		// The success toast is skipped for an empty name or the literal "connected", but the
		// status is still set to connected below.
		if (!TextUtils.isEmpty(deviceName) && !deviceName.equals("connected")) {
			ToastUtil.showSuccessToast(getApplicationContext(), "连接成功",
					Position.TOP);
		}

		setStatus("已连接");

	}

	@Override
	public void onDeviceDisconnected() {
		setStatus("连接丢失");

		notConnected();
		// lostConnect runs after notConnected, so subclasses see the disconnect after the shared
		// status handling.
		lostConnect();
	}

	protected void lostConnect() {
	}

	@Override
	public void onDeviceCreateFailed() {
		setStatus("连接失败");

		Toast.makeText(this, "创建蓝牙设备失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStopConnect() {

	}

	@Override
	public void onDeviceClosed() {
		// Reuses the whole disconnect path, including lostConnect, then adds a toast about
		// Bluetooth being turned off.
		onDeviceDisconnected();

		ToastUtil.showInfoToast(getApplicationContext(), "蓝牙被关闭了",
				Position.TOP);

	}

	@Override
	public void bluetoothUnAvailable() {
		needEnableBT();
	}

	@Override
	public void needEnableBT() {
		final Intent intent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);

		// The request code 0x181 must match the check in onActivityResult, or the user's answer is
		// ignored.
		startActivityForResult(intent, 0x181);
	}

	@Override
	public void needDeletePairsBT() {
	}

	@Override
	public void pairingResult(PairStatus status) {
		notConnected();
		// BOND_OK and BOND_FAIL both go on to connect(). Any other status only runs notConnected.
		if (status == PairStatus.BOND_START) {
			setStatus("开始配对");
			ToastUtil.showInfoToast(getApplicationContext(), "开始配对",
					Position.TOP);
		} else if (status == PairStatus.BOND_OK) {
			setStatus("配对成功");
			ToastUtil.showSuccessToast(getApplicationContext(), "配对成功",
					Position.TOP);

			connect();
		} else if (status == PairStatus.BOND_FAIL) {
			setStatus("配对失败，重试中...");
			ToastUtil.showErrorToast(getApplicationContext(), "配对失败",
					Position.TOP);
			connect();
		}

	}

	@Override
	public void onDeviceDisconnectedForTimeOut() {
		onDeviceDisconnected();
		ToastUtil.showWarnToast(getApplicationContext(), "没有数据传输，自动断开蓝牙连接",
				Position.TOP);
		// The hint is delayed 1000 ms so it shows after the timeout warning instead of at the same
		// moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showInfoToast(getApplicationContext(), "下拉屏幕可以重新连接设备",
						Position.TOP);
			}
		}, 1000);

	}

	@Override
	public void notFind(String mac) {
		ToastUtil.showWarnToast(this, "没有找到爱车，请靠近车附近", Position.TOP);
		finish();
	}

	@Override
	public void startScan(String mac) {

	}

	@Override
	public void onDataReceived(byte[] bytes, Bundle extend) {
		try {
			// The extras Bundle picks the link type: null goes to parseMCU and non-null to
			// parseBLE_MCU.
			if (extend == null) {
				bt2_1Handler(bytes);
			} else {
				bleHandler(extend, bytes);
			}
		} catch (Exception e) {
			// Exceptions thrown by the subclass parsers are caught here, so bad packets produce an
			// error toast instead of crashing.
			e.printStackTrace();
			ToastUtil.showErrorToast(this, "数据解析失败！", Position.TOP);
		}
	}

	// 经典蓝牙数据处理
	private void bt2_1Handler(byte[] bytes) {
		parseMCU(bytes);
	}

	// 低功耗蓝牙数据数据处理
	private void bleHandler(Bundle extend, byte[] bytes) {
		parseBLE_MCU(extend, bytes);
	}

	// 处理蓝牙启用
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Set for every result, before the request code is checked.
		BaseActivity.ALLOW_ENTER = true;

		if (requestCode == 0x181) {
			if (resultCode == RESULT_OK) {
				connect();
			} else {
				ToastUtil.showErrorToast(getApplicationContext(), "蓝牙未启用",
						Position.TOP);
				finish();
			}

		}

	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		final BluetoothProxy proxy = BluetoothProxy.getInstance();
		// Registration lasts only from onResume to the matching onPause.
		proxy.addDelegate(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		final BluetoothProxy proxy = BluetoothProxy.getInstance();
		proxy.removeDelegate(this);
	}

	protected void executeAutoTask() {

	}

	protected void uploadData() {
		// createUploadData is called twice, once for the null check and once for the payload, so
		// it must return the same value on both calls. The response callbacks are empty, so the
		// upload result is not used.
		if (createUploadData() != null) {
			final CarWizardUser user = CarWizardDBHelper.getInstance()
					.getCarWizardUserFromTable();
			BTCGAppClient.upData(user.getmUserKey(), "0", createUploadData(),
					new HttpResponseHandler<BTDataRes>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								BTDataRes response) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BTDataRes response) {
						}
					});
		}

	}

}
