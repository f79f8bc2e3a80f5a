package com.tallefen.car.model;

/**
 * A push message as sent by the server. Same fields as PushMessage, except createTime, which
 * stays the server's "yyyy-MM-dd HH:mm:ss" string until MsgResponse converts it.
 */
public class MsgBean {

	private String uid;
	private String messageProducer;
	private String url;
	private int type;
	private String ueSn;
	private int status;
	private String content;
	private String ueType;
	private String createTime;

	public String getUid() {
		return uid;
	}

	public String getMessageProducer() {
		return messageProducer;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public String getUeSn() {
		return ueSn;
	}

	public int getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getUeType() {
		return ueType;
	}

	public String getCreateTime() {
		return createTime;
	}
}
