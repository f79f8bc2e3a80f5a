/*
 * Runs a fault check on one vehicle device over Bluetooth. On each resume it connects to the
 * device passed in the intent, and once connected it asks for the device's status. Replies arrive
 * either as serial frames in parseMCU or as BLE characteristic values in parseBLE_MCU. Fault
 * payloads from either path replace the shared mElectricCar and are shown in FaultFragment; the
 * serial fault branches also report them to the server under the stored user's key. When faults
 * are present, the payload is kept in valueTest and uploadTAG selects the command code that
 * createUploadData builds into the upload. Lock-status replies set isLock and getLockStatus.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.view.View;

import com.tallefen.car.activity.fragment.FaultFragment;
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
import com.tallefen.car.model.FaultType;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class FaultActivity extends BTBaseActivity { 
	FaultFragment mFaultFragment;
	CGDevice mDevice;

	/**
	 * Both flags are written only by the lock-status branch of parseMCU; getLockStatus turns true
	 * once any lock reply has arrived and is never reset here.
	 */
	public boolean isLock = false;
	public boolean getLockStatus = false;
	CarWizardUser mCarWizardUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("故障检测");
		// Loaded once per activity; reportElectricCarFault reads its user key for every server
		// report.
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
	}

	 
	@Override
	protected void initView() {
		setContentView(R.layout.activity_fault);
		mFaultFragment = (FaultFragment) getSupportFragmentManager().findFragmentById(R.id.fault_fragment);
		// Device handed over by the caller; connect, authOK, the fault acknowledgements and every
		// report read its MAC addresses or serial from here.
		mDevice = (CGDevice) this.getIntent().getSerializableExtra(
				"CarWizardMessageObj");

	}
	@Override
	protected void onActionScreenOff() {
		super.onActionScreenOff();
		// Turning the screen off ends the check by closing the activity.
		this.finish();
	}
	public void sendFault(View view) {
	}
	public void done(View view) {
		mFaultFragment.done();
	}
	@Override
	protected void connect() {
		// Both MAC addresses of the device are passed; onDestroy later removes this activity from
		// the proxy's delegates.
		BluetoothProxy.getInstance().autoConnect(this,this, mDevice.getMac(),mDevice.getMac2());
	}

	/**
	 * 0 after a fault-read payload, 1 after a fault-report payload; the field starts at 0.
	 */
	int uploadTAG;
	@Override
	protected String createUploadData() {
		// Example: after a fault report with faults, uploadTAG is 1, so the upload carries command
		// bytes 0x41 0x00 followed by valueTest; any tag other than 0 or 1 yields null.
		return uploadTAG==0?BTProtocol.createUploadValue(mDevice.getSpiritSn(), new byte[]{(byte)0x82,1},valueTest)
				:uploadTAG==1?BTProtocol.createUploadValue(mDevice.getSpiritSn(), new byte[]{(byte)0x41,0}, valueTest)
				:null;

	}
	@Override
	protected void authOK() {
		// Once authorized, the device is asked for its status over the serial link.
		BTProtocol.requestStatus(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn());
	}
	@Override
	protected void onResume() {
		super.onResume(); 
		// Goes through onRefresh, so every return to the screen starts a new autoConnect.
		onRefresh();
	}
	@Override
	protected void onPause() {
		super.onPause(); 
	}	
	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so the proxy stops calling back into a finished activity.
		BluetoothProxy.getInstance().removeDelegate(this);
		super.onDestroy();
	}
	@Override
	public void onDeviceConnected(String BluetoothName,
			String BluetoothAddress) {		super.onDeviceConnected(BluetoothName, BluetoothAddress); 
		// Copies this class's device into the base class's mDevice field, which this class's field
		// of the same name hides.
		super.mDevice = mDevice;
		authOK();
	}


	/**
	 * Replaced by every fault payload. The previous value is passed to setElectricCarFaultState,
	 * so it is null on the first payload. Volatile, so that a write made on one callback thread is
	 * seen on the others.
	 */
	volatile ElectricCar mElectricCar;
	@Override
	protected void parseMCU(byte[] ctlData) {
		// Bytes 18 and 19 of a frame hold the command code. The payload starts at byte 20 and
		// leaves out the last two bytes; for a 30-byte frame it is bytes 20 to 27, eight bytes.
		byte[] command = Arrays.copyOfRange(ctlData, 18, 20);

		if ((command[0] & 0xff) == 0x82
				&& (command[1] & 0xff) == 0x01) {
			//故障读取
			try {
				byte[] value = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
			 mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,value);
				// The server report is built from the raw payload, separately from the ElectricCar
				// just parsed.
				reportElectricCarFault(value);

				mFaultFragment.showCheckResult(mElectricCar,500 );
				   // Only a non-empty failure list leads to an upload; the payload and tag 0 are
				   // stored first, because createUploadData reads them.
				   if (mElectricCar.getFailureList()!=null&&mElectricCar.getFailureList().size() > 0) {
					   valueTest = value;
					   uploadTAG = 0;
					   uploadData();
				   }
				
				
			} catch (Exception e) {

				// A frame under 22 bytes makes the payload copy throw; the error is printed here
				// and the frame is dropped.
				e.printStackTrace();
			} 
			
		}else if ((command[0] & 0xff) == 0x41
				&& (command[1] & 0xff) == 0) {
			//故障上报
			try {
				byte[] value = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
		 
				// The device's fault report is acknowledged before parsing, so the reply goes out
				// even if parsing then throws.
				BTProtocol.responseFault(BluetoothProxy.getInstance().getBluetoothSPP(),
		mDevice.getSpiritSn());
				mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,value);
				reportElectricCarFault(value);
			
				if (mElectricCar.getFailureList()!=null&&mElectricCar.getFailureList().size()!=0 ) {
					// With faults, the fragment shows their details and MyEvent 7 is posted on the
					// default EventBus; with none, done100 runs and MyEvent 6 is posted instead.
					mFaultFragment.CheckScoreLayoutOnClick(mElectricCar );
					EventBus.getDefault().post(new MyEvent(7));
				}else{
					mFaultFragment.done100();
					EventBus.getDefault().post(new MyEvent(6));
				}
				
				if (mElectricCar.getFailureList()!=null&&mElectricCar.getFailureList().size() > 0) {
					   valueTest = value;
					   uploadTAG = 1;
					   uploadData();
				   }
				
			} catch (Exception e) {

				e.printStackTrace();
			}
	
		}
		else if ((command[0] & 0xff) == 0x85
				&& (command[1] & 0xff) == 0) {
			//锁车解锁
			try {
				byte[] value = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
				// Set before parsing, so it is true even if the lock payload then fails to parse.
				getLockStatus = true;
				setLockStatus(value);
			} catch (Exception e) { 
				e.printStackTrace();
			}

		} 
	}

	/**
	 * Last payload that contained faults, kept for createUploadData.
	 */
	byte[] valueTest;
	  


	/**
	 * 上报电动车故障状态
	 */
	private void reportElectricCarFault(byte[] stateArr){

		try {

			// Converts the raw bytes into the FaultType list that the server report expects.
			List<FaultType> faultList = ElectricCarReport.setElectricCarFaultState(stateArr);
			
			// Any error here, including one from a null user, is printed and swallowed, so the
			// caller still goes on to update the display.
			CGAppReportClient.failureReport(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), faultList,
					new CGAppReportReponse(this, mCarWizardUser));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 根据返回的锁车状态值设置此时锁车状态
	 */
	private void setLockStatus(byte[] stateArr){

		ElectricCar mElectricCar = null;
		try {
			// A null first argument builds a fresh object from the lock payload; this local hides
			// the field, so mElectricCar itself is untouched.
			mElectricCar = ElectricCar.createElectricCar(
					null, stateArr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A lock status of 0 sets isLock; any other status clears it.
		isLock = mElectricCar.getLockStatus()==0;
	}
	 
	
	@Override
	protected void parseBLE_MCU(Bundle data,byte[] value) {  
		// uuid names the characteristic the value came from, and dataFrom tells a read ("READ")
		// from a notification ("NOTIFY").
		String uuid = data.getString("uuid");
		String dataFrom = data.getString("dataFrom");
		if (value!=null) {
			 
			if (uuid
					.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
				BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(
						value);
				// A parameter value that parses to an empty array shows a data-error toast.
				if(mBLEDataProtocol.getOrg().length>0){
					mBLEDataProtocol.getIndex();

				}else{
					ToastUtil.showErrorToast(this,"数据异常",ToastUtil.Position.TOP);
				}
			}
			
			
			if (uuid
					.equals(CGGattAttributes.SPIRIT_FAULTDATA)) {
				if(dataFrom.equals("READ")){
				 
					// The whole BLE value is used as the payload; no header or trailing bytes are
					// stripped as in parseMCU.
					byte[] readValue = value;
					
					try {
						mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,readValue);
						mFaultFragment.showCheckResult(mElectricCar,500 );
						 if (mElectricCar.getFailureList()!=null&&mElectricCar.getFailureList().size() > 0) {
							   valueTest = readValue;
							   uploadTAG = 0;
							   uploadData();
						   }
						
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}else if(dataFrom.equals("NOTIFY")){
				 
					try {
						byte[] notifyValue = value;
						// Notifications are acknowledged first, as in the serial fault-report
						// branch; unlike that branch, no server report is sent and no event is
						// posted.
						BTProtocol.responseFault(BluetoothProxy.getInstance().getBluetoothSPP(),
				mDevice.getSpiritSn());
						
						mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,notifyValue);
						
					 
						if (mElectricCar.getFailureList().size()==0) {
							mFaultFragment.done100();
						}		else{
							mFaultFragment.CheckScoreLayoutOnClick(mElectricCar );
						}
						 if (mElectricCar.getFailureList()!=null&&mElectricCar.getFailureList().size() > 0) {
							   valueTest = notifyValue;
							   uploadTAG = 1;
							   uploadData();
						   }
						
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
		// Called from onResume as well as on a refresh request.
		connect();
	}
}
