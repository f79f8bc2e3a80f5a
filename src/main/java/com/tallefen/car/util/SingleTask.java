package com.tallefen.car.util;

/**
 * An action kept while the Bluetooth link is down (e.g. searching for the car), run once when
 * run() is called after authorization. setRunned(false) arms it; run() executes it only once per
 * arming.
 */
public class SingleTask {
	public interface SingleTaskCallBack {
		void executeTask();
	}

	private String sn;
	private boolean runned = true;
	private SingleTaskCallBack callBack;

	public SingleTask(String sn) {
		this.sn = sn;
	}

	public void setSingleTaskCallBack(SingleTaskCallBack callBack) {
		this.callBack = callBack;
	}

	public void setRunned(boolean runned) {
		this.runned = runned;
	}

	public void run() {
		if (runned) {
			return;
		}
		runned = true;
		if (callBack != null) {
			callBack.executeTask();
		}
	}
}
