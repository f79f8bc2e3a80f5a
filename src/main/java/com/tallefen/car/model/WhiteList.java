package com.tallefen.car.model;

import java.util.List;

/**
 * Reply of the key list (white list) query.
 */
public class WhiteList extends BaseResponse {

	private List<WhiteListBean> data;

	public List<WhiteListBean> getData() {
		return data;
	}
}
