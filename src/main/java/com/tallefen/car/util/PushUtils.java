package com.tallefen.car.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush set-up and the push registration state. The registration id arrives in
 * jpush.MyReceiver, which records it here with setBind and setDeviceID.
 */
public class PushUtils {
	private static final String KEY_PUSH_BIND = "PUSH_HAS_BIND";
	private static final String KEY_PUSH_DEVICE_ID = "PUSH_DEVICE_ID";

	public static void initPush(Context context) {
		JPushInterface.init(context);
	}

	public static boolean hasBind(Context context) {
		return PreferenceUtils.getPrefBoolean(context, KEY_PUSH_BIND, false);
	}

	public static void setBind(Context context, boolean bind) {
		PreferenceUtils.setPrefBoolean(context, KEY_PUSH_BIND, bind);
	}

	public static String getDeviceID(Context context) {
		return PreferenceUtils.getPrefString(context, KEY_PUSH_DEVICE_ID, "");
	}

	public static void setDeviceID(Context context, String deviceId) {
		PreferenceUtils.setPrefString(context, KEY_PUSH_DEVICE_ID, deviceId);
	}
}
