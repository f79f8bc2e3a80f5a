/*
 * Builds a slot-to-MAC map from a server whitelist, using a fixed table from server index to slot.
 * The table is filled once by the static initializer: 0 to 1, 1-5 to 2-6, 241-245 to 11-15 and 255
 * to 19. assembleWhiteLists starts every slot 1-19 at "0" and replaces those whose entry's index
 * is in the table.
 */
package com.tallefen.car.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 把从服务器取过来的白名单 mac 转成可以给单片机写的map
 */

public class WhiteListsMap {
    /**
     * Filled by init() when the class is loaded, before any lookup in assembleWhiteLists.
     */
    private static Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    static {
        init();
    }

    private static void init() {
        int order = 1;
        map.put(0, order++);
        // count starts at 2 because slot 1 was just given to index 0.
        for (int i = 1, count = 2; i <= 5; i++,count++) {//1-5
                map.put(i,count);
        }
        for (int i= 0xF1,count = 11; i<=0xF5;i++,count++){//241-245
            map.put(i,count);
        }
        map.put(255, 19);//备用
    }

    public static Map<Integer, String> assembleWhiteLists(List<WhiteListBean> lists) {
        Map<Integer, String> amap = new HashMap<>();
        for(int index=1;index<=19;index++){
            amap.put(index,"0");
        }
        if (lists != null) {
            for (WhiteListBean whiteListBean : lists) {
                // An index missing from the table, such as 6 or 240, is skipped and its slot stays
                // "0". The MAC is copied as given, with no case change or colon handling, unlike
                // WhiteListBean.list2Map.
                Integer index = map.get(whiteListBean.getIndex());
                if (index != null && index != 0) {
                    amap.put(index, whiteListBean.getMacAddress());
                }
            }
        }
        return amap;
    }

    public static final void main(String arg[]) {
        // Calling init again re-puts the same keys with the same values, so the table is
        // unchanged.
        init();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> me = (Map.Entry<Integer, Integer>) iterator.next();
            System.out.println(me.getKey() + "|" + me.getValue());
        }
        System.out.println("*******************");
        WhiteListBean b = new WhiteListBean();
        b.setIndex(0);
        b.setMacAddress("34:34:34:90:34");
        WhiteListBean b1 = new WhiteListBean();
        b1.setIndex(244);
        b1.setMacAddress("24:34:34:90:34");
        WhiteListBean b2 = new WhiteListBean();
        b2.setIndex(255);
        b2.setMacAddress("24:34:34:90:34");
        List<WhiteListBean> list = new ArrayList<>();
        list.add(b);
        list.add(b1);
        list.add(b2);
        // With these samples, slots 1, 14 and 19 hold their MACs and the other sixteen slots hold
        // "0".
        Map<Integer, String> p = assembleWhiteLists(list);
        iterator = p.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> e = (Map.Entry<Integer, String>) iterator.next();
            System.out.println(e.getKey() + "|" + e.getValue());
        }
    }


}
