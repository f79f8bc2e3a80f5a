// Stand-in for the Umeng community SDK's LoginSDKManager: holds the Loginable the community logs in
// with.
package com.umeng.comm.core.sdkmanager;

import com.umeng.comm.core.login.Loginable;

public class LoginSDKManager {

	private static final LoginSDKManager sInstance = new LoginSDKManager();

	private Loginable current;

	public static LoginSDKManager getInstance() {
		return sInstance;
	}

	public synchronized void addAndUse(Loginable loginable) {
		current = loginable;
	}

	public synchronized Loginable getCurrentSDK() {
		return current;
	}
}
