// Stand-in for the Umeng community SDK's CommunitySDK entry point (the community is a Umeng service,
// not served here). Obtain it with com.umeng.comm.core.impl.CommunityFactory.getCommSDK(Context).
package com.umeng.comm.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;

public interface CommunitySDK {

	void initSDK(Context context);

	/**
	 * Logs in through the Loginable registered with LoginSDKManager and keeps the user it reports in
	 * CommConfig.getConfig().loginedUser.
	 */
	void login(Context context, LoginListener listener);

	void updateUserProtrait(Bitmap bitmap, Listeners.SimpleFetchListener<PortraitUploadResponse> listener);

	void updateUserProfile(CommUser user, Listeners.CommListener listener);
}
