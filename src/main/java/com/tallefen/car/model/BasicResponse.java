package com.tallefen.car.model;

/**
 * Reply checked only by its message text (AppConfig.checkSessionOut compares it with the
 * session-timeout text).
 */
public class BasicResponse {
	private String message;

	public String getMessage() {
		return message;
	}
}
