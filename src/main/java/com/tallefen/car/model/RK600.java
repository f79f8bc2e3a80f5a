/*
 * Plain holder for one RK600 device record: a Long id plus nine string properties, each read and
 * written through its own getter and setter with no checks or conversion. Dates, online state and
 * service state are kept as raw strings.
 */
package com.tallefen.car.model;

/**
 * Shares no supertype or code with RK600Json, although both carry serial, IMEI, IMSI, SIM number
 * and expiration date under different names, so any copy between them must go field by field.
 */
public class RK600 {
    /**
     * Boxed Long, so it stays null until setId is called.
     */
    private Long id;
    // 终端Sn
    private String ueSn;
    // 设备的imei
    private String imei;
    // rk600的SN
    private String rk600Sn;
    // 设备类型
    private String rk600Type;
    // 电话号码
    private String rk600SimNum;
    // 设备imsi
    private String rk600Imsi;
    // 设备到期时间
    private String rk600ExpirationDate;
    // 设备在线情况
    private String rk600OnLine;
    // 服务状态
    private String rk600ServiceStatus;
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getUeSn() {
        return this.ueSn;
    }
    public void setUeSn(String ueSn) {
        this.ueSn = ueSn;
    }
    public String getImei() {
        return this.imei;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getRk600Sn() {
        return this.rk600Sn;
    }
    public void setRk600Sn(String rk600Sn) {
        this.rk600Sn = rk600Sn;
    }
    public String getRk600Type() {
        return this.rk600Type;
    }
    public void setRk600Type(String rk600Type) {
        this.rk600Type = rk600Type;
    }
    public String getRk600SimNum() {
        return this.rk600SimNum;
    }
    public void setRk600SimNum(String rk600SimNum) {
        this.rk600SimNum = rk600SimNum;
    }
    public String getRk600Imsi() {
        return this.rk600Imsi;
    }
    public void setRk600Imsi(String rk600Imsi) {
        this.rk600Imsi = rk600Imsi;
    }
    /**
     * Returned exactly as stored; nothing here parses it as a date.
     */
    public String getRk600ExpirationDate() {
        return this.rk600ExpirationDate;
    }
    public void setRk600ExpirationDate(String rk600ExpirationDate) {
        this.rk600ExpirationDate = rk600ExpirationDate;
    }
    public String getRk600OnLine() {
        return this.rk600OnLine;
    }
    public void setRk600OnLine(String rk600OnLine) {
        this.rk600OnLine = rk600OnLine;
    }
    public String getRk600ServiceStatus() {
        return this.rk600ServiceStatus;
    }
    public void setRk600ServiceStatus(String rk600ServiceStatus) {
        this.rk600ServiceStatus = rk600ServiceStatus;
    }
}
