package com.tallefen.car.model;

import java.io.Serializable;

/**
 * Bluetooth key info: index is the server's white-list slot (a number as text). The server does
 * not send sn; the app sets it to the scanned key name. Serializable because BTKeyResponse is.
 */
public class BTKeyInfo implements Serializable {

	private String sn;
	private String index;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getIndex() {
		return index;
	}
}
