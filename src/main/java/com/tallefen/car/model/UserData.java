/*
 * Holds account values as strings: user id, role (account type), session id, verification code,
 * lock password, lock type and a userKey field. Every setter stores its argument unchanged, with
 * no checks, so null or empty values pass straight through.
 */
package com.tallefen.car.model;

public class UserData {
	//uid
	private String userId;
	//账户类型
	private String role;
	//session id
	private String sessionId;
	//检验码
	private String veryCode;
    //账户lockPassWord
    private String lockpass;
    //lock type
    private String locktype;

    public String getLocktype() {
        return locktype;
    }

    public void setLocktype(String locktype) {
        this.locktype = locktype;
    }

    public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getLockpass() {
		return lockpass;
	}

	public void setLockpass(String lockpass) {
		this.lockpass = lockpass;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * veryCode is the verification code; its format and length are not checked here.
	 */
	public String getVeryCode() {
		return veryCode;
	}

	public void setVeryCode(String veryCode) {
		this.veryCode = veryCode;
	}

	public String getUserKey() {
		return sessionId;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	private String userKey;
}
