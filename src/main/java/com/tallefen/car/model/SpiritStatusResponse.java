/*
 * Adds to BaseResponse a single SpiritStatusInfo as data, null until setData is called.
 */
package com.tallefen.car.model;

/**
 * 精灵状态数据
 */
public class SpiritStatusResponse extends BaseResponse {
	private SpiritStatusInfo data;
	
	public SpiritStatusResponse() {}

	public SpiritStatusInfo getData() {
		return data;
	}

	public void setData(SpiritStatusInfo data) {
		this.data = data;
	}

}
