/*
 * Drives third-party sign-in through the Umeng social SDK for QQ, WeChat and Sina Weibo, and turns
 * each platform's profile into one ThirdPlatformInfo. The constructor registers the SSO handlers.
 * login runs OAuth and, when the uid is not empty, chains into getUserInfo, which fetches the
 * profile, maps it with the matching get*Info helper and hands the result to the registered
 * ThirdPartyCallBack. The host Activity must forward its onActivityResult here so SSO results
 * reach the SDK. Set the callback before calling login, because the result goes only to whatever
 * callback is set when the profile arrives.
 */
package com.tallefen.car.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tallefen.car.model.ThirdPlatformInfo;
import com.dalbetia.car.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

public class ThirdPartyLandUtils{
	UMWXHandler wxHandler;
	/**
	 * Obtained under the "com.umeng.login" descriptor; login, profile fetch, logout and SSO lookup
	 * all go through this one controller.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	private Activity activity;
	
	/**
	 * Platform registration happens here, so an instance must exist before login is called; the
	 * Activity is kept for toasts and every SDK call.
	 */
	public ThirdPartyLandUtils(Activity activity){
		this.activity = activity;
		addQZoneQQPlatform(activity);
		addWXPlatform(activity);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	//QQ空间添加平台
	private void addQZoneQQPlatform(Activity activity) {
		// App credentials come from manifest meta-data; the QQ id is read as an int and turned
		// back into a string for the handler.
		int qqAppId = AndroidTool.getAppMetaDataInt(activity,"QQ_APP_ID");
		String qqAppKey = AndroidTool.getAppMetaDataString(activity,"QQ_APP_KEY");
		
		// 添加QQ、QZone平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,String.valueOf(qqAppId),qqAppKey);
		qqSsoHandler.addToSocialSDK();
	}
	
	//微信添加平台
	private void addWXPlatform(Activity activity) {
		String wxAppId = AndroidTool.getAppMetaDataString(activity,"WX_APP_ID");
		String wxAppSecret = AndroidTool.getAppMetaDataString(activity,"WX_APP_SECRET");
		// Kept in a field because login asks it whether a WeChat client is installed.
		wxHandler = new UMWXHandler(activity,wxAppId, wxAppSecret);
		wxHandler.addToSocialSDK();
	}
	
	public void login(final SHARE_MEDIA platform){
		if(platform == SHARE_MEDIA.WEIXIN){
			// Only WeChat gets this check; without the client the user sees a bottom info toast
			// and no OAuth starts.
			if(!wxHandler.isClientInstalled()){
				ToastUtil.showInfoToast(activity, activity.getString(R.string.have_no_wx_client), ToastUtil.Position.BTM);
				return;
			}
		}
		mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener(){
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {	
				ToastUtil.showErrorToast(activity, "授权失败", ToastUtil.Position.TOP);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The SDK returns the uid and token in the bundle; an empty or missing uid is
				// treated as a failed authorization.
				String uid = value.getString("uid");
				String accessToken = value.getString("access_token");
				if(!TextUtils.isEmpty(uid)){
					getUserInfo(platform, uid, accessToken);
				} else {
					ToastUtil.showErrorToast(activity, "授权失败", ToastUtil.Position.TOP);
				}
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}	
		});	
	}

	public void getUserInfo(final SHARE_MEDIA platform, final String uid, final String accessToken){
		mController.getPlatformInfo(activity, platform, new SocializeListeners.UMDataListener(){
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Stays null for any platform other than the three handled, and that null is still
				// passed to the callback.
				ThirdPlatformInfo thirdPlatformInfo = null;
				switch(platform){
				case WEIXIN:
					thirdPlatformInfo = getWXInfo(uid,accessToken,info);
					break;
				case QQ:
					thirdPlatformInfo = getQQInfo(uid,accessToken,info);
					break;
				case SINA:
					thirdPlatformInfo = getSINAInfo(uid,accessToken,info);
					break;
				default:
					break;
				}
				// With no callback registered, the profile is fetched and then dropped.
				if(thirdPartyCallBack != null){
					thirdPartyCallBack.thirdPartyLogin(thirdPlatformInfo);
				}
			}
		});
	}
	
	/**
	 * WeChat is tagged with platform code 2; a missing nickname, sex or headimgurl key becomes an
	 * empty string.
	 */
	private ThirdPlatformInfo getWXInfo(String uid,String accessToken,Map<String, Object> info){
		ThirdPlatformInfo thirdPlatformInfo = new ThirdPlatformInfo();
		thirdPlatformInfo.setUid(uid);
		thirdPlatformInfo.setAccessToken(accessToken);
		thirdPlatformInfo.setPlatform(String.valueOf(2));
		if(info != null){
			String nickName = "";
			if(info.get("nickname") != null){
				nickName = info.get("nickname").toString();
			}
			String gender = "";
			if(info.get("sex") != null){
				gender = info.get("sex").toString();
			}
			// Flips WeChat's sex value, so "1" becomes "0" and "0" becomes "1"; any other value,
			// including the empty default, is kept as is.
			if(gender != null && "1".equals(gender.trim())){
				gender = String.valueOf(0);
			} else if(gender != null && "0".equals(gender.trim())){
				gender = String.valueOf(1);
			}
			String headUrl = "";
			if(info.get("headimgurl") != null){
				headUrl = info.get("headimgurl").toString();
			}
			thirdPlatformInfo.setNickName(nickName);
			thirdPlatformInfo.setGender(gender);
			thirdPlatformInfo.setHeadImgUrl(headUrl);
		}
		return thirdPlatformInfo;
	}
	
	/**
	 * QQ is tagged with platform code 1 and reads screen_name, gender and profile_image_url from
	 * the profile map.
	 */
	private ThirdPlatformInfo getQQInfo(String uid,String accessToken,Map<String, Object> info){
		ThirdPlatformInfo thirdPlatformInfo = new ThirdPlatformInfo();
		thirdPlatformInfo.setUid(uid);
		thirdPlatformInfo.setAccessToken(accessToken);
		thirdPlatformInfo.setPlatform(String.valueOf(1));
		if(info != null){
			String nickName = info.get("screen_name").toString();
			String gender = info.get("gender").toString();
			// QQ reports gender as text: "男" maps to "0" and "女" to "1", the same codes the WeChat
			// mapping produces; other text passes through unchanged.
			if(gender != null && "男".equals(gender.trim())){
				gender = String.valueOf(0);
			} else if(gender != null && "女".equals(gender.trim())){
				gender = String.valueOf(1);
			}
			String headUrl = info.get("profile_image_url").toString();
			thirdPlatformInfo.setNickName(nickName);
			thirdPlatformInfo.setGender(gender);
			thirdPlatformInfo.setHeadImgUrl(headUrl);
		}
		return thirdPlatformInfo;
	}
	
	/**
	 * Sina is tagged with platform code 0 and reads the same keys as QQ, but its gender is numeric
	 * and gets the same flip as WeChat.
	 */
	private ThirdPlatformInfo getSINAInfo(String uid,String accessToken,Map<String, Object> info){
		ThirdPlatformInfo thirdPlatformInfo = new ThirdPlatformInfo();
		thirdPlatformInfo.setUid(uid);
		thirdPlatformInfo.setAccessToken(accessToken);
		thirdPlatformInfo.setPlatform(String.valueOf(0));
		if(info != null){
			String nickName = info.get("screen_name").toString();
			String gender = info.get("gender").toString();
			if(gender != null && "1".equals(gender.trim())){
				gender = String.valueOf(0);
			} else if(gender != null && "0".equals(gender.trim())){
				gender = String.valueOf(1);
			}
			String headUrl = info.get("profile_image_url").toString();
			thirdPlatformInfo.setNickName(nickName);
			thirdPlatformInfo.setGender(gender);
			thirdPlatformInfo.setHeadImgUrl(headUrl);
		}
		return thirdPlatformInfo;
	}

	/**
	 * Removes the stored OAuth authorization for the given platform through the shared controller.
	 */
	public void logout(final SHARE_MEDIA platform){
		mController.deleteOauth(activity, platform, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(int status, SocializeEntity entity) {
				String showText = "解除" + platform.toString() + "平台授权成功";
				// Status 200 counts as success; any other status is put into the failure message.
				if (status != 200) {
					showText = "解除" + platform.toString() + "平台授权失败[" + status + "]";
				}
			}
		});
	}
	
	/**
	 * Looks up the SSO handler registered for this request code; results whose request code has no
	 * handler are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private ThirdPartyCallBack thirdPartyCallBack;
	
	public ThirdPartyCallBack getThirdPartyCallBack() {
		return thirdPartyCallBack;
	}

	public void setThirdPartyCallBack(ThirdPartyCallBack thirdPartyCallBack) {
		this.thirdPartyCallBack = thirdPartyCallBack;
	}

	/**
	 * Receives the mapped profile, or null when the platform has no mapping.
	 */
	public interface ThirdPartyCallBack{
		void thirdPartyLogin(ThirdPlatformInfo thirdPlatformInfo);
	}
}
