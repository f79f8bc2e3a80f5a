/*
 * Serializable fault group made of a type id, a display name, a haveFault flag and a list of
 * FaultItemState. haveFault is stored independently, so the class never recomputes it from the
 * item list.
 */
package com.tallefen.car.model;

import java.io.Serializable;
import java.util.List;

public class FaultState implements Serializable {
	/**
	 * Six id constants (1 to 6) are declared, but setFaultTypeId accepts any int.
	 */
	public final static int DIAN_CHI=1;
	public final static int DIAN_JI=2;
	public final static int KONG_ZHI_QI=3;	
	public final static int SHA_BA=4;
	public final static int ZHUAN_BA=5;
	public final static int TONG_XUN=6;
	/**
	 * These fields are public, so direct writes reach the same state as the setters without going
	 * through them.
	 */
	public int faultTypeId;	
	public String faultTypeName;
	public boolean haveFault;	
	public List<FaultItemState> faultItemList;
	
	public int getFaultTypeId() {
		return faultTypeId;
	}
	public void setFaultTypeId(int faultTypeId) {
		this.faultTypeId = faultTypeId;
	}
	public String getFaultTypeName() {
		return faultTypeName;
	}
	public void setFaultTypeName(String faultTypeName) {
		this.faultTypeName = faultTypeName;
	}
	public List<FaultItemState> getFaultItemList() {
		return faultItemList;
	}
	public void setFaultItemList(List<FaultItemState> faultItemList) {
		this.faultItemList = faultItemList;
	}
	public boolean isHaveFault() {
		return haveFault;
	}
	public void setHaveFault(boolean haveFault) {
		this.haveFault = haveFault;
	}
}
