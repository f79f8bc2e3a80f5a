/*
 * Runs a fault check on the user's vehicle over Bluetooth and shows the result in an embedded
 * fragment. initView reads the device from the intent and finds the fragment; onResume then calls
 * onRefresh, which connects through BluetoothProxy with that device's two MAC addresses, so
 * connect depends on initView having run first. Classic frames reach parseMCU, which dispatches on
 * two bytes of the frame header, and BLE data reaches parseBLE_MCU, which dispatches on
 * characteristic UUID and read or notify origin. Decoded fault states go into faultStateMap and
 * the fragment, parseMCU also reports them to the server, and one frame type updates isLock
 * instead.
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

public class FaultNewActivity410 extends BTBaseActivity {
	CGDevice mDevice;
	FaultNewFragment mFaultFragment;
    CarWizardUser mCarWizardUser;
    /**
     * Replaced by a new map on each fault frame rather than changed in place; volatile makes the
     * latest assignment visible to other threads.
     */
    volatile Map<Integer, FaultState> faultStateMap;
    public boolean isLock = false;
    /**
     * Set true once any lock-status frame arrives and never reset here, so it tells whether isLock
     * holds a value read from the device.
     */
    public boolean getLockStatus = false;
    Drawable mActionBarBackgroundDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("故障检测");
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		initActionBar(this);
	}

	public void initActionBar(Activity activity) {
		// Created once and cached, so repeated calls keep the same drawable instance on the action
		// bar.
		if (mActionBarBackgroundDrawable == null) {
			mActionBarBackgroundDrawable = activity.getResources().getDrawable(R.drawable.ab_solid_light_bule);
		}
		setActionBarBackgroundDrawable(mActionBarBackgroundDrawable);
		// On API <= 16 the drawable re-applies itself to the action bar when invalidated.
		if (Build.VERSION.SDK_INT <= 16) {
			mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		}
		// Alpha runs from 0 to 255; 0 leaves the bar background fully transparent until the alpha
		// is raised on this same instance.
		mActionBarBackgroundDrawable.setAlpha(0);
	}

	protected void setActionBarBackgroundDrawable(Drawable drawable) {
		getSupportActionBar().setBackgroundDrawable(drawable);
	}

    /**
     * Only the invalidate path is needed for that re-apply, so both scheduling methods do nothing.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
        	setActionBarBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_bit_fault_1);
		mFaultFragment = (FaultNewFragment) getSupportFragmentManager().findFragmentById(R.id.fault_fragment);
		// Must be set before connect runs, since connect and both parse methods read its MACs and
		// serial number.
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
	}

	@Override
	protected void onActionScreenOff() {
		super.onActionScreenOff();
		finish();
	}

	public void sendFault(View v) {

	}
	
	public void done(View v) {
		mFaultFragment.done();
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
		// Detaches this activity from BluetoothProxy before the base teardown, pairing with the
		// delegate passed to autoConnect in connect.
		BluetoothProxy.getInstance().removeDelegate(this);
		super.onDestroy();
	}
	
    @Override
    public void onDeviceConnected(String deviceName, String mac) {
    	super.onDeviceConnected(deviceName, mac);
    	// The base class has its own mDevice field hidden by this one; copying the intent's device
    	// into it lets base-class code work with the same device.
    	super.mDevice = mDevice;
    	authOK();
    } 

    @Override
    protected void parseMCU(byte[] dataArray) {
    	// Bytes 18 and 19 select the frame type, the payload starts at 20, and the last two bytes
    	// are left out of every payload. A frame shorter than 18 bytes makes copyOfRange throw;
    	// one of 18 or 19 bytes is padded with zeros.
    	byte[] data = Arrays.copyOfRange(dataArray, 18, 20);
    	if((data[0] & 0xff) == 0x82 && (data[1] & 0xff) == 0x01) {
    		try {
    			byte[] ctlDataA = Arrays.copyOfRange(dataArray, 20, dataArray.length - 2);
    		    // Uses the 410-specific parser, unlike the other fault paths, which call
    		    // setFaultState.
    		    faultStateMap = ElectricCar.setFaultState410(ctlDataA);
    		    reportElectricCarFault(ctlDataA);
    			// Only this branch refreshes the fragment; the second branch decodes and reports
    			// without showing anything.
    			mFaultFragment.showCheckResult(faultStateMap, 50 * 10);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}else if((data[0] & 0xff) == 0x41 && (data[1] & 0xff) == 0x00) {
        	try {
                byte[] ctlDataB = Arrays.copyOfRange(dataArray, 20, dataArray.length - 2);
                // Replies to the device before decoding, so the reply goes out even if decoding
                // then throws.
                BTProtocol.responseFault(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
                faultStateMap = ElectricCar.setFaultState(ctlDataB);
                reportElectricCarFault(ctlDataB);
        	} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}else if((data[0] & 0xff) == 0x85 && (data[1] & 0xff) == 0x00){
            try {
                byte[] lockStatusData = Arrays.copyOfRange(dataArray, 20, dataArray.length - 2);
                getLockStatus = true;
                setLockStatus(lockStatusData);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure while building or sending the report is only logged, so in parseMCU the fragment
     * update after it still runs.
     */
    private void reportElectricCarFault(byte[] dataArray){
        try{
            List<FaultType> faultList = ElectricCarReport.setElectricCarFaultState(dataArray);
            CGAppReportClient.failureReport(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), faultList, new CGAppReportReponse(this, mCarWizardUser));
        }catch(Exception e){
            e.printStackTrace();
        }

    }
	private void setLockStatus(byte[] ctlDataA) {
        ElectricCar mElectricCar = null;
        try {
            mElectricCar = ElectricCar.createElectricCar(null,ctlDataA);
        }catch(Exception e) {
            e.printStackTrace();
        }
        // isLock follows each frame: true when the status is 0, false for any other status.
        isLock = mElectricCar.getLockStatus() == 0;
    }
	@Override
	protected void parseBLE_MCU(Bundle bundle, byte[] data) {
		Bundle bleBundle = bundle;
		String uuidStr = bleBundle.getString("uuid");
		String dataCareFrom = bleBundle.getString("dataFrom");
		if (data != null) {
			// Parameter-write data is only checked for being non-empty; an empty payload shows an
			// error toast at the top.
			if (uuidStr.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
				BLEDataProtocol outData = new BLEDataProtocol(data);
				if (outData.getOrg().length > 0) {
					outData.getIndex();
				} else {
					ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.TOP);
				}
			}
			if (uuidStr.equals(CGGattAttributes.SPIRIT_FAULTDATA)) {
				// READ data is decoded and shown; NOTIFY data is acknowledged to the device first
				// and then decoded without updating the fragment or reporting to the server.
				if (dataCareFrom.equals("READ")) {
					byte[] ctlDataA = data;
					try {
						faultStateMap = ElectricCar.setFaultState(ctlDataA);
						mFaultFragment.showCheckResult(faultStateMap, 50 * 10);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (dataCareFrom.equals("NOTIFY")) {
					byte[] ctlDataB = data;
					try {
						BTProtocol.responseFault(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
						faultStateMap = ElectricCar.setFaultState(ctlDataB);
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
		connect();
	}

}
