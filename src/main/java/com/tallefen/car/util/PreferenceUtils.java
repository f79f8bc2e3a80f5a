package com.tallefen.car.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.Serializable;

/**
 * All values, settings included, live in the app's default SharedPreferences file, so a value
 * written by one setter is read back by the getter of the same type.
 */
public class PreferenceUtils {
	/**
	 * Lock passwords are kept per lock type: 0 is the gesture lock (hex-encoded pattern), 1 the
	 * number lock.
	 */
	private static final String LOCK_PSW_KEY = "LOCK_PSW_";
	private static final int LOCK_TYPE_GESTURE = 0;
	private static final int LOCK_TYPE_NUMBER = 1;

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static float getPrefFloat(Context context, String key, float defaultValue) {
		return getPreferences(context).getFloat(key, defaultValue);
	}

	public static void setPrefFloat(Context context, String key, float value) {
		getPreferences(context).edit().putFloat(key, value).apply();
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static long getPrefLong(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static void setSettingLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}

	/**
	 * Stores a Serializable object as a Base64 string of its Java serialization. A null object
	 * removes the key.
	 */
	public static void setObject(Context context, String key, Object object) {
		String value = null;
		try {
			byte[] bytes = Byte_File_Object.getBytesFromObject((Serializable) object);
			if (bytes != null) {
				value = Base64.encodeToString(bytes, Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (value == null) {
			getPreferences(context).edit().remove(key).apply();
		} else {
			getPreferences(context).edit().putString(key, value).apply();
		}
	}

	/**
	 * Reads back an object stored with setObject; the default is returned when nothing is stored
	 * or the stored value cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getObject(Context context, String key, T defaultValue) {
		String value = getPreferences(context).getString(key, null);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		try {
			Object object = Byte_File_Object.getObjectFromBytes(Base64.decode(value, Base64.DEFAULT));
			return object != null ? (T) object : defaultValue;
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public static void saveLockPSW(Context context, int lockType, String password) {
		setPrefString(context, LOCK_PSW_KEY + lockType, password);
	}

	/**
	 * The stored gesture pattern, hex-encoded; null when none is stored.
	 */
	public static String getGestureLock(Context context) {
		return getPrefString(context, LOCK_PSW_KEY + LOCK_TYPE_GESTURE, null);
	}

	/**
	 * The stored number lock digits; an empty string when none is stored.
	 */
	public static String getNumberLock(Context context) {
		return getPrefString(context, LOCK_PSW_KEY + LOCK_TYPE_NUMBER, "");
	}
}
