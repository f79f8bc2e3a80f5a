/*
 * Wraps a UeImgData as the data of a BaseResponse reply.
 */
package com.tallefen.car.model;

public class UpdateUeImgResponse extends BaseResponse {
	private UeImgData data;

	public UeImgData getData() {
		return data;
	}

	public void setData(UeImgData data) {
		this.data = data;
	}
}
