package com.tallefen.car.model;

import java.util.List;

/**
 * User profile as sent by the server, with the list of bound third-party accounts.
 */
public class UserInfo {

	private String gender;
	private String nickname;
	private String headImgUrl;
	private String mobile;
	private List<PlatformBindState> thirdpartList;

	public String getGender() {
		return gender;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public List<PlatformBindState> getThirdpartList() {
		return thirdpartList;
	}
}
