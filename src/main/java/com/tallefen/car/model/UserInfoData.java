package com.tallefen.car.model;

/**
 * The logged-in user's profile as kept in the UserInfo table. gener holds "0" (male) or "1"
 * (female); each bind flag is 1 when that third-party account is bound, else 0.
 */
public class UserInfoData {

	private Long id;

	//性别
	private String gener;

	//昵称
	private String nickname;

	//头像地址
	private String headImgUrl;

	//手机号
	private String mobile;

	//是否绑定微信，0-未绑定，1-绑定
	private int bindWX;

	//是否绑定QQ
	private int bindQQ;

	//是否绑定新浪微博
	private int bindSINA;

	public UserInfoData() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGener() {
		return gener;
	}

	public void setGener(String gener) {
		this.gener = gener;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getBindWX() {
		return bindWX;
	}

	public void setBindWX(int bindWX) {
		this.bindWX = bindWX;
	}

	public int getBindQQ() {
		return bindQQ;
	}

	public void setBindQQ(int bindQQ) {
		this.bindQQ = bindQQ;
	}

	public int getBindSINA() {
		return bindSINA;
	}

	public void setBindSINA(int bindSINA) {
		this.bindSINA = bindSINA;
	}
}
