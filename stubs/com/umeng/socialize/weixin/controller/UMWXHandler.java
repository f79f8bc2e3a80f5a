// Stand-in for the Umeng social SDK's UMWXHandler: the WeChat platform handler. The stand-in WeChat
// client counts as installed.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN);
	}

	public boolean isClientInstalled() {
		return true;
	}
}
