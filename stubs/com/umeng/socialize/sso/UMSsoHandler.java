// Stand-in for the Umeng social SDK's UMSsoHandler: a platform's sign-in handler, registered in the
// shared SocializeConfig under its request code.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final SHARE_MEDIA platform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public int getRequestCode() {
		return 5650 + platform.ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * Sign-in here never leaves for the platform's own app (UMSocialService.doOauthVerify completes
	 * it), so no result is ever pending for this handler.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
