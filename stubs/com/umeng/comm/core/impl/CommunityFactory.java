// Stand-in for the Umeng community SDK's factory and SDK implementation: one CommunitySDK per
// process that keeps the logged-in user in CommConfig and logs in through the app's own Loginable.
package com.umeng.comm.core.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.login.Loginable;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CommunityFactory {

	/** Result code of a successful call (the code the app's CommunityLoginImpl reports). */
	static final int SUCCESS = 200;
	static final int ERR_NO_LOGIN_IMPL = 10001;
	static final int ERR_NOT_LOGGED_IN = 10002;
	static final int ERR_PORTRAIT = 10003;

	private static SDKImpl sInstance;

	private CommunityFactory() {
	}

	public static synchronized CommunitySDK getCommSDK(Context context) {
		if (sInstance == null) {
			sInstance = new SDKImpl(context.getApplicationContext());
		}
		return sInstance;
	}

	private static final class SDKImpl implements CommunitySDK {

		private final Context appContext;
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		SDKImpl(Context appContext) {
			this.appContext = appContext;
		}

		@Override
		public void initSDK(Context context) {
			// There is no remote configuration to fetch; the SDK announces it is ready, as the real
			// one does once its configuration has arrived.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					LocalBroadcastManager.getInstance(appContext)
							.sendBroadcast(new Intent("umeng.community.init.success"));
				}
			});
		}

		@Override
		public void login(Context context, final LoginListener listener) {
			listener.onStart();
			Loginable loginable = LoginSDKManager.getInstance().getCurrentSDK();
			if (loginable == null) {
				listener.onComplete(ERR_NO_LOGIN_IMPL, null);
				return;
			}
			loginable.login(context, new LoginListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(int code, CommUser user) {
					if (code == SUCCESS && user != null) {
						CommConfig.getConfig().loginedUser = user;
					}
					listener.onComplete(code, user);
				}
			});
		}

		@Override
		public void updateUserProtrait(Bitmap bitmap,
				final Listeners.SimpleFetchListener<PortraitUploadResponse> listener) {
			// The portrait is kept as a file of the app, and its file URI becomes the user's icon.
			CommUser user = CommConfig.getConfig().loginedUser;
			int code = SUCCESS;
			String iconUrl = null;
			if (user == null || TextUtils.isEmpty(user.id)) {
				code = ERR_NOT_LOGGED_IN;
			} else {
				// The portrait is only written to the app's files directory, named by user id.
				// Unlike the Umeng SDK, nothing is uploaded to the community service.
				File file = new File(appContext.getFilesDir(), "umeng_comm_portrait_" + user.id + ".png");
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					iconUrl = Uri.fromFile(file).toString();
					user.iconUrl = iconUrl;
				} catch (IOException e) {
					code = ERR_PORTRAIT;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
			final PortraitUploadResponse response = new PortraitUploadResponse(code, iconUrl);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(response);
				}
			});
		}

		@Override
		public void updateUserProfile(final CommUser user, final Listeners.CommListener listener) {
			listener.onStart();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					CommUser current = CommConfig.getConfig().loginedUser;
					int code = SUCCESS;
					if (current == null || TextUtils.isEmpty(current.id)) {
						code = ERR_NOT_LOGGED_IN;
					} else {
						// Only the in-process logged-in user changes, and nothing is sent to the
						// community service as the Umeng SDK does, so the new profile lasts only
						// while the process lives.
						current.name = user.name;
						current.gender = user.gender;
						current.source = user.source;
						if (user.iconUrl != null) {
							current.iconUrl = user.iconUrl;
						}
					}
					listener.onComplete(new Response(code));
				}
			});
		}
	}
}
