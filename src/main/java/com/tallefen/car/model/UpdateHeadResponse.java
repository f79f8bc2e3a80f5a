/*
 * Wraps a HeadImgData as the data of a BaseResponse reply.
 */
package com.tallefen.car.model;

public class UpdateHeadResponse extends BaseResponse {
	private HeadImgData data;

	public HeadImgData getData() {
		return data;
	}

	public void setData(HeadImgData data) {
		this.data = data;
	}
}
