// Stand-in for the Umeng social SDK's UMSocialService (the platforms are not served here): sign-in
// completes for the platform asked with a stand-in account made from the platform's name, the
// profile answers with that account, and share hands the content back as sent (readable through
// getLastSharedContent / getLastSharePlatforms).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in, profile and de-authorisation share one process-wide set of authorised platforms and
 * made-up account values, calling onStart on the caller's thread and posting onComplete to the
 * main looper; getPlatformInfo answers 40001 with null info for a platform not in the set. Unlike
 * the Umeng SDK, no platform app, page or network is involved.
 */
public class UMSocialService {

	private static final int STATUS_OK = 200;
	private static final int STATUS_NOT_AUTHORIZED = 40001;

	/** Platforms authorised in this process, shared by all services like the SDK's stored tokens. */
	private static final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);
	private static String lastSharedContent;
	private static List<SHARE_MEDIA> lastSharePlatforms = new ArrayList<SHARE_MEDIA>();

	private final SocializeEntity entity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String shareContent;

	UMSocialService(String descriptor) {
		this.entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		synchronized (authorized) {
			authorized.add(platform);
		}
		final Bundle value = new Bundle();
		value.putString("uid", uid(platform));
		value.putString("access_token", token(platform));
		value.putString("access_key", token(platform));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		boolean isAuthorized;
		synchronized (authorized) {
			isAuthorized = authorized.contains(platform);
		}
		final int status = isAuthorized ? STATUS_OK : STATUS_NOT_AUTHORIZED;
		final Map<String, Object> info = isAuthorized ? profile(platform) : null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(status, info);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		synchronized (authorized) {
			authorized.remove(platform);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(STATUS_OK, entity);
			}
		});
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** Sends the content to the platforms the share panel offers. */
	public void openShare(Activity activity, boolean forceLogin) {
		// Unlike the Umeng SDK, which opens a share panel for the user to pick a platform, this
		// only records the content and the offered platforms, and ignores activity and forceLogin.
		synchronized (UMSocialService.class) {
			lastSharedContent = shareContent;
			lastSharePlatforms = getConfig().getPlatforms();
		}
	}

	public static synchronized String getLastSharedContent() {
		return lastSharedContent;
	}

	public static synchronized List<SHARE_MEDIA> getLastSharePlatforms() {
		return new ArrayList<SHARE_MEDIA>(lastSharePlatforms);
	}

	private static String account(SHARE_MEDIA platform) {
		return platform.name().toLowerCase(Locale.US);
	}

	private static String uid(SHARE_MEDIA platform) {
		return account(platform) + "_uid";
	}

	private static String token(SHARE_MEDIA platform) {
		return account(platform) + "_token";
	}

	/** The stand-in account's profile under the keys each platform uses (male, no picture). */
	private static Map<String, Object> profile(SHARE_MEDIA platform) {
		Map<String, Object> info = new HashMap<String, Object>();
		String nickname = account(platform) + "_user";
		switch (platform) {
		case WEIXIN:
		case WEIXIN_CIRCLE:
			info.put("openid", uid(platform));
			info.put("nickname", nickname);
			info.put("sex", "1");
			info.put("headimgurl", "");
			break;
		case QQ:
		case QZONE:
			info.put("openid", uid(platform));
			info.put("screen_name", nickname);
			info.put("gender", "男");
			info.put("profile_image_url", "");
			break;
		default:
			info.put("uid", uid(platform));
			info.put("screen_name", nickname);
			info.put("gender", "1");
			info.put("profile_image_url", "");
			break;
		}
		return info;
	}
}
