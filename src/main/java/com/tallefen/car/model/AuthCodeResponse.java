package com.tallefen.car.model;

/**
 * Reply of the authorize code request; data.code is the Base64 text of the code written to the
 * device.
 */
public class AuthCodeResponse extends BaseResponse {

	private AuthCode data;

	public AuthCode getData() {
		return data;
	}

	public static class AuthCode {
		private String code;

		public String getCode() {
			return code;
		}
	}
}
