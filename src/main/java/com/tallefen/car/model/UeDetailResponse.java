/*
 * Wraps a UeDetailBean as data on top of BaseResponse; toString prints only that data field.
 */
package com.tallefen.car.model;

public class UeDetailResponse extends BaseResponse {
	private UeDetailBean data;

	public UeDetailBean getData() {
		return data;
	}

	public void setData(UeDetailBean data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "UeDetailResponse{" +
				"data=" + data +
				'}';
	}
}
