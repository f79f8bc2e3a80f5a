/*
 * Serializable record of one terminal upgrade, holding the terminal type, the hardware, current
 * and target versions, the upgrade file address, its MD5, the release note, the system and
 * software version strings, and a read flag. getVersion copies the upgrade fields into a separate
 * Version object. The READ and NOT_READ constants give the two values documented for isRead.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class UEUpdateData implements Serializable {
	public static final int NOT_READ = 0;
	public static final int READ = 1;

	private Long id;

	// 创建时间
	private String createTime;

	// 终端类型
	private String ueType;

	// 终端硬件版本
	private String hardwareVersion;

	// 终端当前版本
	private String currentVersion;

	// 终端升级版本
	private String upgradeVersion;

	// 终端升级文件地址
	private String upgradeAddress;

	// 升级文件MD5
	private String md5;

	// 升级说明
	private String releaseNote;

	//系统版本
	private String sVersion;

	//软件版本
	private String hVersion;

    //软件版本是否查看,0-未查看，1-查看
    private int isRead;

	/**
	 * A new instance has all object fields null and isRead 0, which equals NOT_READ.
	 */
	public UEUpdateData() {

	}

	/**
	 * Copies nine fields; sVersion, hVersion and isRead are not carried over. The id passes
	 * through String.valueOf, so an id of 42 becomes "42" and a null id becomes the four-letter
	 * text "null".
	 */
	public Version getVersion() {
		Version version = new Version();
		version.setCreateTime(createTime);
		version.setCurrentVersion(currentVersion);
		version.setHardwareVersion(hardwareVersion);
		version.setId(String.valueOf(id));
		version.setMd5(md5);
		version.setReleaseNote(releaseNote);
		version.setUeType(ueType);
		version.setUpgradeAddress(upgradeAddress);
		version.setUpgradeVersion(upgradeVersion);
		return version;
	}

	/**
	 * These accessor names keep the lowercase letter after get and set, matching the field names
	 * sVersion and hVersion.
	 */
	public String getsVersion() {
		return sVersion;
	}

	public void setsVersion(String sVersion) {
		this.sVersion = sVersion;
	}

	public String gethVersion() {
		return hVersion;
	}

	public void sethVersion(String hVersion) {
		this.hVersion = hVersion;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}

	public String getUeType() {
		return ueType;
	}

	public void setUeType(String ueType) {
		this.ueType = ueType;
	}

	public String getUpgradeAddress() {
		return upgradeAddress;
	}

	public void setUpgradeAddress(String upgradeAddress) {
		this.upgradeAddress = upgradeAddress;
	}

	/**
	 * Returns the stored int as set; setIsRead accepts any value, not only READ or NOT_READ.
	 */
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }
}
