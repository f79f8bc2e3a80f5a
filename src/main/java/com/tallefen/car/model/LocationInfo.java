/*
 * Serializable location record holding an id, longitude and latitude, an lt value and a baiduLon
 * value. It has plain accessors and no conversion between the values.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {

    /**
     * The fixed UID keeps the serialized form readable across changes to the class that remain
     * compatible.
     */
    private static final long serialVersionUID = 5691687706675486473L;
    private long id;
    /**
     * The boxed types can be null when unset, unlike id, which defaults to 0.
     */
    private Double lon;
    private Double lat;
    private Integer lt;
    private Double baiduLon;

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Integer getLt() {
        return lt;
    }

    public void setLt(Integer lt) {
        this.lt = lt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public Double getBaiduLon() {
        return baiduLon;
    }

    public void setBaiduLon(Double baiduLon) {
        this.baiduLon = baiduLon;
    }
}
