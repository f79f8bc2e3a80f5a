package com.tallefen.car.community.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Community flags such as COMMUNITY_IS_LOGIN, kept in the same default preferences file as
 * com.tallefen.car.util.PreferenceUtils.
 */
public class PreferenceUtils {

	public static void setPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}
}
