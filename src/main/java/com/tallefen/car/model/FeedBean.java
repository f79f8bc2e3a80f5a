/*
 * Serializable feed entry holding the message text and a publish time as a boxed Long, which stays
 * null until it is set.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class FeedBean implements Serializable{
	
	private String feedMsg;
	private Long publishTime;
	
	
	public String getFeedMsg() {
		return feedMsg;
	}
	public void setFeedMsg(String feedMsg) {
		this.feedMsg = feedMsg;
	}
	public Long getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(Long publishTime) {
		this.publishTime = publishTime;
	}
	

}
