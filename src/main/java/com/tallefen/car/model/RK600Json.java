/*
 * Holds six string values for one device entry and is the element type of RK600Response's data
 * list; it only stores and returns them, with no validation or parsing.
 */
package com.tallefen.car.model;

public class RK600Json {

    /**
     * Every field starts null until its setter runs.
     */
    private String ueSn;
    private String ueType;
    /**
     * A plain string, so ordering or comparing dates needs parsing by the caller.
     */
    private String expirationDate;
    private String simPhone;
    private String imsi;
    private String imei;

    public String getUeSn() {
        return ueSn;
    }

    public void setUeSn(String ueSn) {
        this.ueSn = ueSn;
    }

    public String getUeType() {
        return ueType;
    }

    public void setUeType(String ueType) {
        this.ueType = ueType;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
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

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
