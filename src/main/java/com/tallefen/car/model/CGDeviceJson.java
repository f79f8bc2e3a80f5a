/*
 * Holds one device entry from the server's device list as read-only data, with no setters, so
 * every value comes from the parsed JSON. Its status, maker and accessory parts are nested typed
 * objects.
 */
package com.tallefen.car.model;

import java.util.List;

/**
 * One device of the device list JSON; UEListJson maps it onto CGDevice (relation becomes isBind,
 * simPhone simNum, expirationDate effectDate) and its accessoryUEs onto RK600 rows.
 */
public class CGDeviceJson {

	private String ueSn;
	private int type;
	private int relation;
	private String mac;
	private String mac2;
	private int authStatus;
	private String nickname;
	private String photoUrl;
	private String iccid;
	private String imei;
	private String simPhone;
	/**
	 * The date and time fields stay as the raw strings the server sends; nothing here parses or
	 * checks them.
	 */
	private String createTime;
	private String expirationDate;
	private String openCardDate;
	/**
	 * "0" online, "1" offline; may be missing.
	 */
	private String isOnLine;
	private String vehicleTypeId;
	private UeStatusJson ueStatus;
	private FirmJson firm;
	private List<RK600Json> accessoryUEs;

	public String getUeSn() {
		return ueSn;
	}

	public int getType() {
		return type;
	}

	public int getRelation() {
		return relation;
	}

	public String getMac() {
		return mac;
	}

	public String getMac2() {
		return mac2;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getIccid() {
		return iccid;
	}

	public String getImei() {
		return imei;
	}

	public String getSimPhone() {
		return simPhone;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getOpenCardDate() {
		return openCardDate;
	}

	/**
	 * Returns the text as stored, so callers must handle a missing value as well as "0" and "1".
	 */
	public String getIsOnLine() {
		return isOnLine;
	}

	public String getVehicleTypeId() {
		return vehicleTypeId;
	}

	public UeStatusJson getUeStatus() {
		return ueStatus;
	}

	public FirmJson getFirm() {
		return firm;
	}

	/**
	 * Returns the list field itself, so any change a caller makes to it shows in this object.
	 */
	public List<RK600Json> getAccessoryUEs() {
		return accessoryUEs;
	}
}
