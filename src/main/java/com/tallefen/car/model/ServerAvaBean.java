package com.tallefen.car.model;

/**
 * Data of the server availability check: the URL of the notice page shown while the service is
 * down.
 */
public class ServerAvaBean {

	private String url;

	public String getUrl() {
		return url;
	}
}
