/*
 * Serializable state of one fault item: an id, a state text and an int fault flag. NO_FAULT (0)
 * and HAVE_FAULT (1) are declared alongside it, but setIsFault stores any int unchecked.
 */
package com.tallefen.car.model;

import java.io.Serializable;

/**
 * 故障单项状态
 * */
public class FaultItemState implements Serializable {
	public final static int NO_FAULT=0;
	public final static int HAVE_FAULT=1;
	private int itemId;	
	private String itemState;
	private int isFault;
	
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public String getItemState() {
		return itemState;
	}
	public void setItemState(String item_state) {
		this.itemState = item_state;
	}
	public int getIsFault() {
		return isFault;
	}
	public void setIsFault(int isFault) {
		this.isFault = isFault;
	}
}
