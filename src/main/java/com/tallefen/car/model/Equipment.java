/*
 * Mutable record describing one piece of user equipment, such as its title, image resource id,
 * serial number, key index, SIM and subscription details, and online state. There is one
 * getter/setter pair per field, and nothing is validated, converted or derived.
 */
package com.tallefen.car.model;

public class Equipment {
    /**
     * These int codes are declared here, but nothing in this class reads them. setType and
     * setDeviceType store any int without checking it against them.
     */
    public static final int RK410 = 20;
    public static final int BTKEY = 23;
    public static final int GPS = 25;
    public static final int SUN_TITLE = 1;
    public static final int CONTENT = 2;
    /**
     * type is a separate field from deviceType, and neither setter ties one to the other.
     */
    private int type;
    private String ueTitle;
    /**
     * Stored as a plain int, so the class does not check whether it refers to an existing
     * resource.
     */
    private int ueImgId;
    private String ueName;
    private String ueSn;
    private int keyIndex;
    private int deviceType;
    private String simPhone;
    private String imsi;
    /**
     * expirationDate and onLine are kept as raw strings. Their format is whatever the caller
     * supplies, because this class never parses them.
     */
    private String expirationDate;
    private String onLine;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUeTitle() {
        return ueTitle;
    }

    public void setUeTitle(String ueTitle) {
        this.ueTitle = ueTitle;
    }

    public int getUeImgId() {
        return ueImgId;
    }

    public void setUeImgId(int ueImgId) {
        this.ueImgId = ueImgId;
    }

    public String getUeName() {
        return ueName;
    }

    public void setUeName(String ueName) {
        this.ueName = ueName;
    }

    public String getUeSn() {
        return ueSn;
    }

    public void setUeSn(String ueSn) {
        this.ueSn = ueSn;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSimPhone() {
        return simPhone;
    }

    public void setSimPhone(String simPhone) {
        this.simPhone = simPhone;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getOnLine() {
        return onLine;
    }

    public void setOnLine(String onLine) {
        this.onLine = onLine;
    }
}
