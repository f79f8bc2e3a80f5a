/*
 * Serializable snapshot of one device's state: serial, name, protection status, online state,
 * report time, interval, position and ve. The status and onlineStatus fields arrive as strings,
 * and parseStatus turns them into numbers for comparison with the int constants.
 */
package com.tallefen.car.model;

import java.io.Serializable;

/**
 * 精灵的状态信息
 */
public class SpiritStatusInfo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after compatible changes; altering it makes
	 * older serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -7826456787016808338L;
	private String ueSn;		//精灵Sn
	private String nickName; 	//终端名称
	private String firmId;
	private String status;		//状态  UE_UNKNOWN(0, "精灵未知"),	UE_PROTECTED(1, "精灵开启防护"),	UE_UNPROTECTED(2, "精灵关闭防护	");
	// 0: 在线, 1: 离线
	private String onlineStatus; 		
	/**
	 * The two constant sets overlap (0 is both STATUS_ONLINE and STATUS_UNKNOWN, 1 is both
	 * STATUS_OFFLINE and STATUS_PROTECTED), so compare onlineStatus only with the first pair and
	 * status only with the rest.
	 */
	public static final int STATUS_ONLINE = 0; 	// 在线
	public static final int STATUS_OFFLINE = 1;		// 离线
	public static final int STATUS_PROTECTED = 1;		// 开启防护
	public static final int STATUS_UNPROTECTED = 2;		// 关闭防护
	public static final int STATUS_UNKNOWN = 0;		// 精灵未知

	private String locationTime; 	//位置上报时间戳
	private int lt;		//设置定位的时间间隔
	private double lon; //精灵经纬度
	private double lat; //精灵经纬度
	private double ve;

	public SpiritStatusInfo() {}

	/** A status or onlineStatus value as a number; -1 when it is missing or not a number. */
	public static int parseStatus(String value) {
		// parseInt does not trim, so " 1" gives -1 while "+1" gives 1; null also gives -1, because
		// parseInt throws NumberFormatException for it, and -1 matches none of the constants.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getUeSn() {
		return ueSn;
	}

	public void setUeSn(String ueSn) {
		this.ueSn = ueSn;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFirmId() {
		return firmId;
	}

	public void setFirmId(String firmId) {
		this.firmId = firmId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLocationTime() {
		return locationTime;
	}

	public void setLocationTime(String locationTime) {
		this.locationTime = locationTime;
	}

	public int getLt() {
		return lt;
	}

	public void setLt(int lt) {
		this.lt = lt;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getVe() {
		return ve;
	}

	public void setVe(double ve) {
		this.ve = ve;
	}

	public String getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

}
