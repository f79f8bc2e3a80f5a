/*
 * BaseResponse subclass whose payload is a single OneDayMiles object.
 */
package com.tallefen.car.model;

public class OneDayMilesResponse extends BaseResponse{
	
	private OneDayMiles data;

	public OneDayMiles getData() {
		return data;
	}

	public void setData(OneDayMiles data) {
		this.data = data;
	}

	

}
