package com.tallefen.car.db;

/**
 * The logged-in account as kept in the carWizardUser table by CarWizardDBHelper: userId,
 * mUserKey (the session id sent to the server), mUserName (the phone number) and mPassword map to
 * the columns userid, userkey, username and password.
 */
public class CarWizardUser {

	private String userId;

	private String mUserKey;

	private String mUserName;

	private String mPassword;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getmUserKey() {
		return mUserKey;
	}

	public void setmUserKey(String mUserKey) {
		this.mUserKey = mUserKey;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmPassword() {
		return mPassword;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}
}
