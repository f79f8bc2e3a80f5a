package com.tallefen.car.model;

/**
 * Reply of the login, register and account calls; data holds the user id, session key and lock
 * settings.
 */
public class ResponseJsonObj extends BaseResponse {
	private UserData data;

	public UserData getData() {
		return data;
	}
}
