package com.tallefen.car.model;

/**
 * A standby server from ha/get_failserver_address, kept in the FailServer table. The failover
 * URL is built as http://ipAddress:port/SpiritServiceApp/ha/.
 */
public class FailServerAddress {

	private Long id;

	//备用服务器IP
	private String ipAddress;

	//备用服务器端口
	private String port;

	public FailServerAddress() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
