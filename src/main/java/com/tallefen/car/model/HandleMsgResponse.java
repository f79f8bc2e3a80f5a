package com.tallefen.car.model;

/**
 * Reply of handle_appmessage: data is the handled message, whose content replaces the local one.
 */
public class HandleMsgResponse extends BaseResponse {

	private MsgBean data;

	public MsgBean getData() {
		return data;
	}
}
