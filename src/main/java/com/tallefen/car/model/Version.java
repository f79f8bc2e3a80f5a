/*
 * Serializable record of one version entry with ten String fields, each paired with a getter and
 * setter that store and return the value unchanged. There are no defaults, parsing, comparison or
 * validation, so a field never set reads null.
 */
package com.tallefen.car.model;

import java.io.Serializable;

/**
 * 版本
 */

public class Version implements Serializable {

    /**
     * Typed String here, whereas VehicleTypeData uses a Long id.
     */
    private String id;
    private String createTime;
    private String currentVersion;
    private String displayVersion;
    private String hardwareVersion;
    /**
     * Kept only as text; nothing in this class computes or checks a digest against it.
     */
    private String md5;
    private String releaseNote;
    private String ueType;
    /**
     * Stored exactly as given; its format is not checked here.
     */
    private String upgradeAddress;
    private String upgradeVersion;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    /**
     * displayVersion is a separate field from currentVersion and upgradeVersion; setting one never
     * changes the others.
     */
    public String getDisplayVersion() {
        return displayVersion;
    }

    public void setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
    }
}
