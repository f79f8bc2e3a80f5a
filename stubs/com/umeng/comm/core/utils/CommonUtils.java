// Stand-in for the Umeng community SDK's CommonUtils: login state and saving the components in use.
package com.umeng.comm.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.Loginable;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;

public class CommonUtils {

	public static boolean isLogin(Context context) {
		CommUser user = CommConfig.getConfig().loginedUser;
		return user != null && !TextUtils.isEmpty(user.id);
	}

	/** Forgets the logged-in user and the unread count. */
	public static void logout() {
		CommConfig config = CommConfig.getConfig();
		config.loginedUser = null;
		config.mMessageCount.unReadTotal = 0;
	}

	/** Remembers which login implementation the community uses, as the SDK does across restarts. */
	public static void saveComponentImpl(Context context) {
		Loginable loginable = LoginSDKManager.getInstance().getCurrentSDK();
		context.getSharedPreferences("umeng_comm_components", Context.MODE_PRIVATE).edit()
				.putString("login_impl", loginable == null ? null : loginable.getClass().getName())
				.apply();
	}
}
