/*
 * Mutable holder of nine byte settings, each with a getter and setter that store and return it
 * unchanged; a field never set reads 0, and nothing here checks ranges.
 */
package com.tallefen.car.model;

public class ZhongKongParams {
    /**
     * Each field is a signed byte holding -128 to 127, so a value such as 200 passed in as (byte)
     * 200 is stored and read back as -56.
     */
    private byte gaojingjibie;
    private byte gaojingfangsi;
    private byte yejingxianshi;
    private byte zidongzhuche;
    private byte zidongshefang;
    private byte suokaiguan;
    private byte guobiaoxiansukaiguan;
    private byte guobiaoxiansu;
    private byte labayingliang;

    public byte getGaojingjibie() {
        return gaojingjibie;
    }

    /**
     * No range check: whatever byte the caller passes is kept.
     */
    public void setGaojingjibie(byte gaojingjibie) {
        this.gaojingjibie = gaojingjibie;
    }

    public byte getGaojingfangsi() {
        return gaojingfangsi;
    }

    public void setGaojingfangsi(byte gaojingfangsi) {
        this.gaojingfangsi = gaojingfangsi;
    }

    public byte getYejingxianshi() {
        return yejingxianshi;
    }

    public void setYejingxianshi(byte yejingxianshi) {
        this.yejingxianshi = yejingxianshi;
    }

    public byte getZidongzhuche() {
        return zidongzhuche;
    }

    public void setZidongzhuche(byte zidongzhuche) {
        this.zidongzhuche = zidongzhuche;
    }

    public byte getZidongshefang() {
        return zidongshefang;
    }

    public void setZidongshefang(byte zidongshefang) {
        this.zidongshefang = zidongshefang;
    }

    public byte getSuokaiguan() {
        return suokaiguan;
    }

    public void setSuokaiguan(byte suokaiguan) {
        this.suokaiguan = suokaiguan;
    }

    public byte getGuobiaoxiansukaiguan() {
        return guobiaoxiansukaiguan;
    }

    public void setGuobiaoxiansukaiguan(byte guobiaoxiansukaiguan) {
        this.guobiaoxiansukaiguan = guobiaoxiansukaiguan;
    }

    public byte getGuobiaoxiansu() {
        return guobiaoxiansu;
    }

    public void setGuobiaoxiansu(byte guobiaoxiansu) {
        this.guobiaoxiansu = guobiaoxiansu;
    }

    /**
     * To treat the stored value as unsigned, a caller can mask it: (byte) 200 read as
     * getLabayingliang() & 0xFF gives 200 again.
     */
    public byte getLabayingliang() {
        return labayingliang;
    }

    public void setLabayingliang(byte labayingliang) {
        this.labayingliang = labayingliang;
    }
}
