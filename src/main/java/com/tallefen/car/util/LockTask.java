package com.tallefen.car.util;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;

/**
 * A lock or unlock request kept while the Bluetooth link is down, sent once when run() is called
 * after authorization. setLockStatus(1) asks for a lock and -1 for an unlock; setRunned(false)
 * arms the task, and run() sends the command only once per arming.
 */
public class LockTask {
	public interface LockStautsUiUpdateCallBack {
		/**
		 * @param lockStatus 1 lock, -1 unlock
		 * @param result whether the command was sent
		 */
		void updateLockStatusUI(int lockStatus, boolean result);
	}

	private String sn;
	private int lockStatus;
	private boolean runned = true;
	private LockStautsUiUpdateCallBack callBack;

	public LockTask(String sn) {
		this.sn = sn;
	}

	public void setLockStautsUiUpdateCallBack(LockStautsUiUpdateCallBack callBack) {
		this.callBack = callBack;
	}

	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}

	public void setRunned(boolean runned) {
		this.runned = runned;
	}

	public void run() {
		if (runned) {
			return;
		}
		runned = true;
		boolean result;
		if (lockStatus == 1) {
			result = BTProtocol.requestLock(BluetoothProxy.getInstance().getBluetoothSPP(), sn);
		} else if (lockStatus == -1) {
			result = BTProtocol.requestUnlock(BluetoothProxy.getInstance().getBluetoothSPP(), sn);
		} else {
			return;
		}
		if (callBack != null) {
			callBack.updateLockStatusUI(lockStatus, result);
		}
	}
}
