/*
 * Holds the GATT service and characteristic UUIDs used by the app, plus a static map from UUID
 * string to a display name that is filled once when the class loads. Every UUID here follows the
 * Bluetooth base UUID, with a 16-bit value in the first group. lookup resolves a UUID to its name,
 * or to a default the caller supplies.
 */
package com.tallefen.car.ble;

import java.util.HashMap;

public class CGGattAttributes {
    /**
     * Keys are the field values at class initialisation; reassigning a public field later does not
     * change the map.
     */
    private static HashMap<String, String> attributes = new HashMap();
    public static String SERVICE_DEVICE_INFO = "0000180a-0000-1000-8000-00805f9b34fb";
    public static String SERVICE_SPIRIT_SYNC_DATA = "00009900-0000-1000-8000-00805f9b34fb";
    public static String SERVICE_BT_KEY_CONFIG  = "00009800-0000-1000-8000-00805f9b34fb";

    //鉴权
    public static String SPIRIT_AUTH_CODE = "00009901-0000-1000-8000-00805f9b34fb";
    //同步数据
    public static String SPIRIT_SYNCDATA = "00009902-0000-1000-8000-00805f9b34fb";

    //故障查询/上报
    public static String SPIRIT_FAULTDATA = "00009903-0000-1000-8000-00805f9b34fb";

    //参数设置/查询
    public static String SPIRIT_WRT_PARAM = "00009904-0000-1000-8000-00805f9b34fb";

    //参数设置结果查询
    public static String SPIRIT_PARAM_RST = "00009905-0000-1000-8000-00805f9b34fb";

    //车锁/模拟按键的钥匙功能
    public static String SPIRIT_KEYFUNC = "00009906-0000-1000-8000-00805f9b34fb";
    //车锁/模拟按键的钥匙功能
    public static String SPIRIT_KEYPRESS = "00009907-0000-1000-8000-00805f9b34fb";

    //车钥匙参数配置
    public static String SPIRIT_SET_PARAM = "00009801-0000-1000-8000-00805f9b34fb";

    static {
        //Spirit Sync Data
        attributes.put(SERVICE_SPIRIT_SYNC_DATA,"车精灵");
        // Services.
        attributes.put(SERVICE_DEVICE_INFO, "Device Information Service");
        attributes.put(SERVICE_BT_KEY_CONFIG, "蓝牙遥控器");

        // All keys put here are distinct, so no entry overwrites another.
        attributes.put(SPIRIT_AUTH_CODE, "鉴权码");
        attributes.put(SPIRIT_SYNCDATA, "同步数据");
        attributes.put(SPIRIT_FAULTDATA, "故障查询/上报");
        attributes.put(SPIRIT_WRT_PARAM, "参数设置/查询");
        attributes.put(SPIRIT_PARAM_RST, "参数设置结果查询");
        attributes.put(SPIRIT_KEYFUNC, "钥匙控制");

        attributes.put(SPIRIT_KEYPRESS, "模拟按键");
        attributes.put(SPIRIT_SET_PARAM, "车钥匙参");


        // Characteristics.
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");

    }

    /**
     * Matching is exact and case-sensitive, so an upper-case "0000180A-..." returns defaultName; a
     * null uuid also yields defaultName, because HashMap.get(null) finds no entry in this map.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
