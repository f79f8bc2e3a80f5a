package com.tallefen.car.db;

/**
 * The map view of the last track query: the bounds of its points, their centre and spans in
 * metres, and the track flags and time range the server sent. CarWizardGPSManager stores it with
 * setShowMap and the map and date screens read it back with getShowMap.
 */
public class ShowMap {

	// set from a response thread, read on the UI thread
	private static volatile ShowMap mShowMap;

	//最小纬度
	private double minLat;
	//最大纬度
	private double maxLat;
	//最小经度
	private double minLon;
	//最大经度
	private double maxLon;
	//中间纬度
	private double centLat;
	//中间经度
	private double centLon;
	//长（X轴），单位米
	private double distanceX;
	//宽（Y轴），单位米
	private double distanceY;

	//是否有轨迹
	private String hasTrack;
	//最后一次有轨迹的时间
	private String lastTrackDate;
	//查询开始时间
	private String startTime;
	//查询结束时间
	private String endTime;

	public static ShowMap getShowMap() {
		return mShowMap;
	}

	public static void setShowMap(ShowMap showMap) {
		mShowMap = showMap;
	}

	public double getMinLat() {
		return minLat;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public double getMinLon() {
		return minLon;
	}

	public void setMinLon(double minLon) {
		this.minLon = minLon;
	}

	public double getMaxLon() {
		return maxLon;
	}

	public void setMaxLon(double maxLon) {
		this.maxLon = maxLon;
	}

	public void setCentLat(double centLat) {
		this.centLat = centLat;
	}

	public void setCentLon(double centLon) {
		this.centLon = centLon;
	}

	public void setDistanceX(double distanceX) {
		this.distanceX = distanceX;
	}

	public void setDistanceY(double distanceY) {
		this.distanceY = distanceY;
	}

	public String getHasTrack() {
		return hasTrack;
	}

	public void setHasTrack(String hasTrack) {
		this.hasTrack = hasTrack;
	}

	public String getLastTrackDate() {
		return lastTrackDate;
	}

	public void setLastTrackDate(String lastTrackDate) {
		this.lastTrackDate = lastTrackDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
