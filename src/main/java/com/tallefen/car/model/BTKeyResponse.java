/*
 * A BaseResponse whose payload is one BTKeyInfo in data; toString prints only that payload.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class BTKeyResponse extends BaseResponse implements Serializable{
	private BTKeyInfo data;

	public BTKeyInfo getData() {
		return data;
	}

	public void setData(BTKeyInfo data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "BTKeyResponse{" +
				"data=" + data +
				'}';
	}
}
