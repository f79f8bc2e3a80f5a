/*
 * Runs a Bluetooth fault check behind a blue action bar that starts fully transparent. Results are
 * held as a map of fault states keyed by Integer, rebuilt by ElectricCar.setFaultState from each
 * payload. The activity connects on each resume, but authOK is empty, so after connecting it
 * requests nothing and only handles what the device sends. Serial fault-read payloads are reported
 * to the server and shown in FaultNewFragment; serial fault reports are acknowledged, reported and
 * stored but not shown. BLE reads are shown but not reported, and BLE notifications are
 * acknowledged and stored. Lock replies set isLock.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.tallefen.car.activity.fragment.FaultNewFragment;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppReportClient;
import com.tallefen.car.content.CGAppReportReponse;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.ElectricCarReport;
import com.tallefen.car.model.FaultState;
import com.tallefen.car.model.FaultType;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FaultNewActivity extends BTBaseActivity {
	FaultNewFragment mFaultFragment;
	CGDevice mDevice;
	CarWizardUser mCarWizardUser;

	public boolean isLock = false;
	public boolean getLockStatus = false;

	Drawable mActionBarBackgroundDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("故障检测");
		mCarWizardUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
		initActionBar(this);
	}

	/**
	 * The drawable is loaded on the first call only and reused after that.
	 */
	public void initActionBar(Activity activity) {

		if (mActionBarBackgroundDrawable == null) {
			mActionBarBackgroundDrawable = activity.getResources().getDrawable(
					R.drawable.ab_solid_light_bule);
		}
		setActionBarBackgroundDrawable(mActionBarBackgroundDrawable);
		// On API 16 and lower, the drawable's invalidations go to mDrawableCallback, which sets it
		// on the action bar again so that a later alpha change is applied.
		if (Build.VERSION.SDK_INT <= 16) {
			mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		}
		// Alpha 0 makes the action-bar background start fully transparent.
		mActionBarBackgroundDrawable.setAlpha(0);
	}

	private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			// Re-setting the same drawable makes the action bar show its current state.
			FaultNewActivity.this.setActionBarBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}
	};

	/**
	 * 设置ActionBar背景Drawable
	 */
	protected void setActionBarBackgroundDrawable(Drawable drawable) {
		getSupportActionBar().setBackgroundDrawable(drawable);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bit_fault_1);
		mFaultFragment = (FaultNewFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fault_fragment);
		mDevice = (CGDevice) this.getIntent().getSerializableExtra(
				"CarWizardMessageObj");

	}

	@Override
	protected void onActionScreenOff() {
		super.onActionScreenOff();
		this.finish();
	}

	public void sendFault(View view) {
	}

	public void done(View view) {
		mFaultFragment.done();
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this,
				mDevice.getMac(), mDevice.getMac2());
	}

	@Override
	protected String createUploadData() {
		// Null means no upload content is built for this screen.
		return null;

	}

	@Override
	protected void authOK() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BluetoothProxy.getInstance().removeDelegate(this);
		super.onDestroy();
	}

	@Override
	public void onDeviceConnected(String BluetoothName, String BluetoothAddress) {
		super.onDeviceConnected(BluetoothName, BluetoothAddress);
		// Copies this class's device into the base class's mDevice field, which this class's field
		// of the same name hides.
		super.mDevice = mDevice;
		authOK();
	}

	/**
	 * Replaced by every fault payload; volatile, so that a write made on one callback thread is
	 * seen on the others.
	 */
	volatile Map<Integer, FaultState> faultStateMap;

	@Override
	protected void parseMCU(byte[] ctlData) {
		// Bytes 18 and 19 hold the command code; the payload runs from byte 20 up to the last two
		// bytes, which are left out.
		byte[] command = Arrays.copyOfRange(ctlData, 18, 20);

		if ((command[0] & 0xff) == 0x82 && (command[1] & 0xff) == 0x01) {
			// 故障读取
			try {
				byte[] value = Arrays.copyOfRange(ctlData, 20,
						ctlData.length - 2);
				// The map is rebuilt from this payload alone; no earlier state is passed in.
				faultStateMap = ElectricCar.setFaultState(value);
				reportElectricCarFault(value);
				mFaultFragment.showCheckResult(faultStateMap, 500);

			} catch (Exception e) {

				e.printStackTrace();
			}

		} else if ((command[0] & 0xff) == 0x41 && (command[1] & 0xff) == 0) {
			// 故障上报
			try {
				byte[] value = Arrays.copyOfRange(ctlData, 20,
						ctlData.length - 2);

				// The report is acknowledged before parsing, so the reply goes out even if parsing
				// then throws.
				BTProtocol.responseFault(BluetoothProxy.getInstance()
						.getBluetoothSPP(), mDevice.getSpiritSn());
				faultStateMap = ElectricCar.setFaultState(value);
				reportElectricCarFault(value);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		else if ((command[0] & 0xff) == 0x85 && (command[1] & 0xff) == 0) {
			// 锁车解锁
			try {
				byte[] value = Arrays.copyOfRange(ctlData, 20,
						ctlData.length - 2);
				// Set before parsing, so it is true even if the lock payload then fails to parse.
				getLockStatus = true;
				setLockStatus(value);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 上报电动车故障状态
	 */
	private void reportElectricCarFault(byte[] stateArr) {

		try {

			List<FaultType> faultList = ElectricCarReport
					.setElectricCarFaultState(stateArr);

			// Errors, including one from a null user, are printed and swallowed, so the fault-read
			// branch still shows its result.
			CGAppReportClient.failureReport(FaultNewActivity.this,
					mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(),
					faultList, new CGAppReportReponse(this, mCarWizardUser));
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * 根据返回的锁车状态值设置此时锁车状态
	 */
	private void setLockStatus(byte[] stateArr) {

		ElectricCar mElectricCar = null;
		try {
			// A null first argument builds a fresh object from the lock payload only.
			mElectricCar = ElectricCar.createElectricCar(null, stateArr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		isLock = mElectricCar.getLockStatus() == 0;
	}

	@Override
	protected void parseBLE_MCU(Bundle data, byte[] value) {
		String uuid = data.getString("uuid");
		String dataFrom = data.getString("dataFrom");
		if (value != null) {

			if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
				BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(value);
				if (mBLEDataProtocol.getOrg().length > 0) {
					mBLEDataProtocol.getIndex();

				} else {
					ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.TOP);
				}
			}

			if (uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA)) {
				if (dataFrom.equals("READ")) {

					byte[] readValue = value;

					try {
						// The whole BLE value is the payload, with nothing stripped as in
						// parseMCU; it is shown but not reported.
						faultStateMap = ElectricCar.setFaultState(readValue);
						mFaultFragment.showCheckResult(faultStateMap, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (dataFrom.equals("NOTIFY")) {

					byte[] notifyValue = value;
					try {
						BTProtocol.responseFault(BluetoothProxy.getInstance()
								.getBluetoothSPP(), mDevice.getSpiritSn());

						// Stored but neither shown nor reported.
						faultStateMap = ElectricCar.setFaultState(notifyValue);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		// Called from onResume, so every return to the screen starts a new autoConnect.
		connect();
	}

}
