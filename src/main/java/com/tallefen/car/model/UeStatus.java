/*
 * Plain record of one UE status entry: id, serial, fault flag, total mileage kept as text, and
 * creation time, with unchecked getters and setters.
 */
package com.tallefen.car.model;

public class UeStatus {
	
	//id
	private Long id;
	
	//UESn
	private String ueSn;
	
	//系神态，0-正常，1-故障
	private int isFault;
	
	//总里程,单位km,两位小数
	private String totalMile;
	
	//创建时间
	private String createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUeSn() {
		return ueSn;
	}

	public void setUeSn(String ueSn) {
		this.ueSn = ueSn;
	}

	/**
	 * Returns the raw int; nothing here restricts it to the 0 or 1 noted above.
	 */
	public int getIsFault() {
		return isFault;
	}

	public void setIsFault(int isFault) {
		this.isFault = isFault;
	}

	public String getTotalMile() {
		return totalMile;
	}

	public void setTotalMile(String totalMile) {
		this.totalMile = totalMile;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
