/*
 * Models one whitelist entry and converts between the server's index numbering and the device's
 * 1-19 slots. server2ue and ue2server translate single indexes, fomartMac puts colons into a bare
 * 12-character MAC, and list2Map turns a server list into a slot map by first filling every slot
 * with a placeholder and then overwriting slots that have an entry.
 */
package com.tallefen.car.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 白名单
 */

public class WhiteListBean {
    public final static int SECTION_TITLE = 1;//白名单标题选项
    public final static int CENTER_CONTROL = 21;//中控
    public final static int MOBILE = 22;//手机
    public final static int BTKEY = 23;//蓝牙钥匙
    public final static int GROUP_KEYS = 24;//群组
    public final static int GPS = 25;//GPS
    private int serviceStatus;//服务状态
    private int deviceType;//设备类型
    private int index;

    private String macAddress;
    private String userPhoneNum;
    private String ueSn;
    private String phoneType;

    private int imgId;//本地图片资源

    // 服务器索引 -> 单片机索引 (1-19)
    public static int server2ue(int serverIndex) {
        // Indexes below 240 shift up by one: 0 becomes 1, 4 becomes 5. 255 maps to 19; 240-254 map
        // to 13 plus their offset from 240, capped at 18, so 241 gives 14, 245 gives 18 and 250
        // also gives 18.
        if (serverIndex < 240) {
            return serverIndex + 1;
        } else if (serverIndex == 255) {
            return 19;
        } else {
            int result = serverIndex - 240 + 13;
            if (result > 18) {
                return 18;
            }
            return result;
        }
    }

    // 单片机索引 -> 服务器索引
    public static int ue2server(int serverIndex) {
        // Inverse on 1-13 and 14-18: 1 gives 0, 13 gives 12, 14 gives 241, 18 gives 245, 19 gives
        // 255. An input of 0 yields -1.
        if (serverIndex <= 13) {
            return serverIndex - 1;
        } else if (serverIndex == 19) {
            return 255;
        } else {
            return serverIndex - 13 + 240;
        }
    }

    public static String fomartMac(String old) {
        String af = "";
        // Only an exact 12-character string is split: "a1b2c3d4e5f6" becomes "a1:b2:c3:d4:e5:f6",
        // case kept. Other lengths come back unchanged; null throws NullPointerException.
        if (old.length() == 12) {
            int x = 0;
            int y = 2;
            int count = 1;
            while (count <= 6) {
                if (count != 6) {
                    af += old.substring(x, y).concat(":");
                } else {
                    af += old.substring(x, y);
                }
                x += 2;
                y += 2;
                count++;
            }
        } else {
            af = old;
        }
        return af;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getUserPhoneNum() {
        return userPhoneNum;
    }

    public void setUserPhoneNum(String userPhoneNum) {
        this.userPhoneNum = userPhoneNum;
    }

    public String getUeSn() {
        return ueSn;
    }

    public void setUeSn(String ueSn) {
        this.ueSn = ueSn;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    @Override
    public String toString() {
        return "WhiteListBean{" +
                "index=" + index +
                ", macAddress='" + macAddress + '\'' +
                ", userPhoneNum='" + userPhoneNum + '\'' +
                '}';
    }

    public static Map<Integer, WhiteListBean> list2Map(List<WhiteListBean> strs) {
        Map<Integer, WhiteListBean> map = new HashMap<>();
        // A null or empty list returns an empty map, not nineteen placeholders.
        if (strs != null && strs.size() > 0) {
            for (int i = 1; i <= 19; i++) {
                WhiteListBean wb = new WhiteListBean();
                wb.setIndex(i);
                wb.setMacAddress("FFFFFFFFFFFF");
                map.put(i,wb);
            }
            for (WhiteListBean dt : strs) {
                // The list's own objects are changed in place: the MAC is upper-cased and the
                // index rewritten to a slot number, so passing the same list twice converts the
                // indexes twice (server 4 becomes slot 5, then slot 6). A null MAC throws here.
                dt.setMacAddress(dt.getMacAddress().toUpperCase());
                dt.setIndex(server2ue(dt.getIndex()));
                map.put(dt.getIndex(), dt);
            }
        }
        return map;
    }
}
