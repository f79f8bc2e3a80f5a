package com.tallefen.car.model;

/**
 * Common server reply: state 0 means success and -2 an expired session; message is the server's
 * text. Responses that carry a payload extend this class and declare their own data field.
 */
public class BaseResponse {
	private int state;
	private String message;

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}
}
