/*
 * Serializable record of one device. It holds hardware identifiers (mac, mac2, imei, iccid, imsi,
 * simNum), firmware and SIM dates, and type, bind, online, activation and authorization state. It
 * also holds vehicle values such as polepairs, wheelSize and the lock fields, plus display fields
 * (name, nickName, photoUrl, url). Named int constants list the codes that several of these state
 * fields use. Every field is reached only through plain getters and setters, with no checks or
 * derived values, so any int or string can be stored.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class CGDevice  implements Serializable {
    
    /**
     * Six device-kind codes, 0 to 5; setType stores any int without checking it against them.
     */
    public static final int TYPE_GPS_GPERS = 0;
    public static final int TYPE_BT = 1;
    public static final int TYPE_BT_GPERS = 2;
    public static final int TYPE_GPS_GPERS_T = 3;
    public static final int TYPE_BT_4 = 4;
    public static final int TYPE_RK_600 = 5;
    
    /**
     * Authorization codes; 0 and 1 agree with the "not certified / certified" meanings noted on
     * authStatus below.
     */
    public static final int AUTH_NONE = 0;
    public static final int AUTH_OK = 1;
    
    /**
     * GPS state codes, with 0 meaning unknown, so a freshly built object with no value set reads
     * as unknown.
     */
    public static final int STATUS_GPS_UNKNOWN = 0; //未知
    public static final int STATUS_GPS_SWITCH_ON = 1;   //GPS在线
    public static final int STATUS_GPS_SWITCH_OFF = 2;   //GPS离线
    
    /**
     * Activation codes 0, 1 and 2; they agree with the three values noted on activeState below.
     */
    public static final int STATUS_ACTIVATE_NONE = 0;
    public static final int STATUS_ACTIVATE_ING = 1;
    public static final int STATUS_ACTIVATE_OK = 2;
    
    /**
     * Binding roles: 0 is the owner and 1 a follower, so an int field left at its default of 0
     * would read as the owner.
     */
    public static final int BIND_OWNER = 0; //车主
    public static final int BIND_ATTENTION = 1; //关注者
    
    /**
     * Online codes 0 and 1 are ints, while status and isOnLine below are strings, so comparing
     * them needs a conversion.
     */
    public static final int STATUS_ONLINE = 0;
    public static final int STATUS_OFFLINE = 1;
    
    /**
     * A Long rather than a long, so an unset id is null instead of 0.
     */
    private Long id;

    private String mac;
    private String mac2;

    private int type; // GPS 设备 / ble设备

    private String name; // 设备名

    private String firmId;
    private String firm; // 固件名
    private String effectDate;
    private String opencardDate;
    private String iccid;  //sim ID
    private String imsi;
    private String simNum; // sim num
    private String imei; // 设备 module id
    /**
     * Held as an int, unlike isOnLine and status, which hold their codes as strings.
     */
    private int isBind;
    private String isOnLine;
    private String status; // 活动状态  0 在线 / 1 离线
    private String createTime;
    /**
     * The default of 0 means a new object reads as "not activated" until a value is set.
     */
    private int activeState; //0 未激活 / 1 激活中 / 2 已激活
    /**
     * The default of 0 means a new object reads as "not certified" until a value is set.
     */
    private int authStatus; // 0  未认证 / 1 已认证
    
    private String vehicleTypeId;
    private int connectedStatus;
    private String spiritSn;
    private int polepairs;
    private int wheelSize;
    private String lockPassword;
    private int lockType;
    private String nickName;
    private String photoUrl;
    
    private String url;
      
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getActiveState() {
        return activeState;
    }
    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }
    public String getMac2() {
        return mac2;
    }
    public void setMac2(String mac2) {
        this.mac2 = mac2;
    }
    public int getAuthStatus() {
        return authStatus;
    }
    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }
    public String getLockPassword() {
        return lockPassword;
    }
    public void setLockPassword(String lockPassword) {
        this.lockPassword = lockPassword;
    }
    public int getLockType() {
        return lockType;
    }
    public void setLockType(int lockType) {
        this.lockType = lockType;
    }
    public int getConnectedStatus() {
        return connectedStatus;
    }
    public void setConnectedStatus(int connectedStatus) {
        this.connectedStatus = connectedStatus;
    }
    public int getPolepairs() {
        return polepairs;
    }
    public void setPolepairs(int polepairs) {
        this.polepairs = polepairs;
    }
    public int getWheelSize() {
        return wheelSize;
    }
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
    }
    public String getSpiritSn() {
        return spiritSn;
    }
    public void setSpiritSn(String spiritSn) {
        this.spiritSn = spiritSn;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getIsOnLine() {
        return isOnLine;
    }
    public void setIsOnLine(String isOnLine) {
        this.isOnLine = isOnLine;
    }
    public int getIsBind() {
        return isBind;
    }
    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }
    public String getImei() {
        return imei;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getSimNum() {
        return simNum;
    }
    public void setSimNum(String simNum) {
        this.simNum = simNum;
    }
    public String getIccid() {
        return iccid;
    }
    public void setIccid(String iccid) {
        this.iccid = iccid;
    }
    public String getImsi() {
        return imsi;
    }
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
    public String getEffectDate() {
        return effectDate;
    }
    public void setEffectDate(String effectDate) {
        this.effectDate = effectDate;
    }
    public String getOpencardDate() {
        return opencardDate;
    }
    public void setOpencardDate(String opencardDate) {
        this.opencardDate = opencardDate;
    }
    public String getFirm() {
        return firm;
    }
    public void setFirm(String firm) {
        this.firm = firm;
    }
    public String getFirmId() {
        return firmId;
    }
    public void setFirmId(String firmId) {
        this.firmId = firmId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getVehicleTypeId() {
        return vehicleTypeId;
    }
    public void setVehicleTypeId(String vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    } 
}
