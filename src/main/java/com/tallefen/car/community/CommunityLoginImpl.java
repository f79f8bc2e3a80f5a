/*
 * Hands the community SDK a fixed, already-built user as the logged-in account. login reports that
 * user with code 200 and then sets the COMMUNITY_IS_LOGIN preference to true. logout ends the SDK
 * session, puts an empty user in its place, reports null and sets the flag to false. setGender is
 * a static helper that fills in any CommUser's gender from a string code.
 */
package com.tallefen.car.community;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tallefen.car.community.util.PreferenceUtils;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.login.Loginable;
import com.umeng.comm.core.utils.CommonUtils;

public class CommunityLoginImpl implements Loginable{

	/**
	 * The same object is returned on every login; logout does not clear it, so its id and name are
	 * still readable afterwards.
	 */
	private CommUser user;

	public CommunityLoginImpl(CommUser user){
		this.user = user;
	}

	/**
	 * Sets the community user's gender from the profile's coding: "0" male, "1" female (blanks
	 * around it ignored). A missing, blank, other or non-numeric value leaves it unset.
	 */
	public static void setGender(CommUser user, String gener) {
		if (gener == null || TextUtils.isEmpty(gener.trim())) {
			return;
		}
		try {
			int gender = Integer.parseInt(gener.trim());
			if (gender == 0) {
				user.gender = CommUser.Gender.MALE;
			} else if (gender == 1) {
				user.gender = CommUser.Gender.FEMALE;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void login(Context context, LoginListener loginListener) {

		// The listener runs before the preference is written, so code in the listener that reads
		// COMMUNITY_IS_LOGIN still sees the old value.
		loginListener.onComplete(200, user);
		
		
		PreferenceUtils.setPrefBoolean(context, "COMMUNITY_IS_LOGIN", true);
		Log.d("cyy", "login:"+user.id+"|"+user.name+"|"+user.iconUrl+"|"+user.gender);

	}

	@Override
	public void logout(Context context, LoginListener loginListener) {
		CommonUtils.logout();
		// The configured logged-in user becomes an empty CommUser rather than null, so SDK code
		// reading it gets an object with unset fields.
		CommConfig.getConfig().loginedUser = new CommUser();
		
		loginListener.onComplete(200, null);
		
		PreferenceUtils.setPrefBoolean(context, "COMMUNITY_IS_LOGIN", false);
		Log.d("cyy", "logout:"+user.id+"|"+user.name);

	}

}
