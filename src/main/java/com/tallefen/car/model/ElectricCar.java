/*
 * Models the live state of an electric vehicle and decodes raw byte frames into it. Two parser
 * families exist, one per frame layout. createElectricCar and createElectricCar410 fill the
 * voltage, current, temperature, speed, odometer, lock, lamp and battery-percent fields of a
 * passed or newly created car. setElectricCarFaultState, setFaultState and setFaultState410 turn
 * fault bit flags into Failure and ok lists on the car, or into maps of FaultState keyed by
 * category id. The instance methods derive charge and range estimates from the voltage stored by
 * the parsers and from percentSpeed, which is set only through its setter.
 */
package com.tallefen.car.model;

import app.akexorcist.bluetoothspp.ByteConvert;
import app.akexorcist.bluetoothspp.ByteProcess;

import com.orhanobut.logger.Logger;
import com.tallefen.car.util.CHexConver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 电动车
 */
public class ElectricCar implements Serializable {

    /**
     * Nominal pack voltage class, held only through getVoltageLevel and setVoltageLevel.
     */
    public enum VoltageLevel { VL48, VL60 }

    private float grade;//车等级
    private float voltage;//电压
    private float temperature;//电池温度
    private float electricCurrent;//电流
    private float switchStatus;//开关状态

    /**
     * Raw speed taken from frame bytes 6-7 with no scaling applied.
     */
    private float speed;//速度
    /**
     * Speed as a percentage of the 35-unit top speed that maxMileage and surplusMileage assume;
     * they convert it as percentSpeed * 35 / 100, so 50 becomes 17.5.
     */
    private int percentSpeed;//速度百分比

    /**
     * Raw odometer count from frame bytes 8-11, widened to float.
     */
    private float totalODO;//总里程数
    private int gearsSwitch;//档位开关

    private boolean leftSignal;//左转信号
    private boolean rightSignal;//右转信号
    private boolean highBeam;//远光灯
    private boolean lowBean;//近光灯
    /**
     * Starts at -1, meaning no status word has been parsed yet; the frame parsers set 0 or 1 once
     * a frame of at least 14 bytes arrives.
     */
    private int lockStatus = -1;//电动锁车 0:开锁 1:上锁

    /**
     * Filled from a single signed frame byte, so a raw byte above 127 is stored as a negative
     * number.
     */
    private int electricPercent;    // 保存硬件传过来的电量百分比

    /**
     * Written only by createElectricCar410, from bit 15 of the status word.
     */
    private boolean isFault;
    /**
     * Left null by setElectricCarFaultState when no category reports a fault, so callers must
     * check for null rather than for an empty list.
     */
    private ArrayList<Failure> failureList;//故障列表
    /**
     * Holds one "正常" label for each category that reported no fault in the last parsed fault
     * frame.
     */
    private ArrayList<String> okList;//正常列表

    private int setSpeed;//设置速度
    /**
     * May be null; every static parser that has to create a car passes null here.
     */
    private CGDevice mCGDevice;
    private VoltageLevel voltageLevel;//电压等级

    public boolean isFault() {
        return isFault;
    }

    public void setIsFault(boolean isFault) {
        this.isFault = isFault;
    }

    public int getSetSpeed() {
        return setSpeed;
    }

    public void setSetSpeed(int setSpeed) {
        this.setSpeed = setSpeed;
    }

    public ArrayList<String> getOkList() {
        return okList;
    }

    public void setOkList(ArrayList<String> okList) {
        this.okList = okList;
    }

    public VoltageLevel getVoltageLevel() {
        return voltageLevel;
    }

    public void setVoltageLevel(VoltageLevel voltageLevel) {
        this.voltageLevel = voltageLevel;
    }

    public static ElectricCar setElectricCarSwitchState(ElectricCar _ElectricCar, byte[] data) throws Exception {
        return _ElectricCar;
    }

    /**
     * Runs the fault parser on a fixed sample frame with no car, so a fresh car is created; the
     * returned car is not kept, and only an exception trace would be printed.
     */
    public static void main(String ...args){
        try{
            ElectricCar.setElectricCarFaultState(null,CHexConver.hexStr2Bytes("00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 04"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null car is replaced by a new one, so callers must use the returned reference. data[0] to
     * data[3] each hold one category's flags, and a 16-bit value read from offset 4 holds the 转把
     * and 刹把 flags.
     */
    public static ElectricCar setElectricCarFaultState(ElectricCar mElectricCar, byte[] data) throws Exception {

        if (null == mElectricCar) {
            mElectricCar = new ElectricCar(null);
        }

        // Cleared first so that a previous frame's failures never survive; it is set again below
        // only if this frame reports at least one failure.
        mElectricCar.setFailureList(null);
        ArrayList<Failure> failureList = new ArrayList<>();

        ArrayList<String> okList = new ArrayList<>();

        String[] kgStr1 = {"MOSFET故障","静态电流故障"};
        ArrayList<String> issuesList = new ArrayList<String>();
        // Bit i of data[0] maps to kgStr1[i] for bits 0 and 1; bit 7 is tested separately for the
        // lock anomaly, and bits 2 to 6 are not read.
        for (int i = 0; i < kgStr1.length; i++) {
            if (ByteConvert.get(data[0], i) == 1) issuesList.add(kgStr1[i]);
        }
        if(ByteConvert.get(data[0], 7) == 1) issuesList.add("锁车异常");

        // A category with at least one set bit becomes a single Failure that holds every matched
        // label; otherwise one "正常" line goes to okList, so each category adds exactly one entry
        // to one of the two lists.
        if(issuesList.size()>0){
            Failure mFailure = new Failure();
            mFailure.setCategory("控制器");
            mFailure.setIssuesList(issuesList);
            failureList.add(mFailure);
        } else {
            okList.add("控制器正常");
        }

        // Example: data[1] with bits 1 and 4 set gives a battery Failure whose issues are "不足" and
        // "二次欠压".
        String[] kgStr11 = {"过高","不足","滞回","一次欠压","二次欠压","过低"};
        ArrayList<String> issuesList1 = new ArrayList<String>();
        for (int i = 0; i < kgStr11.length; i++) {
            if (ByteConvert.get(data[1],i) == 1) issuesList1.add(kgStr11[i]);
        }
        if(issuesList1.size()>0){
            Failure mFailure = new Failure();
            mFailure.setCategory("电池");
            mFailure.setIssuesList(issuesList1);
            failureList.add(mFailure);
        } else {
            okList.add("电池正常");
        }

        String[] kgStr12 = {"霍尔","缺相","堵转"};
        ArrayList<String> issuesList2 = new ArrayList<String>();
        for (int i = 0; i < kgStr12.length; i++) {
            if (ByteConvert.get(data[2], i) == 1) issuesList2.add(kgStr12[i]);
        }
        if(issuesList2.size()>0){
            Failure mFailure = new Failure();
            mFailure.setCategory("电机");
            mFailure.setIssuesList(issuesList2);
            failureList.add(mFailure);
        } else {
            okList.add("电机正常");
        }

        String[] kgStr13 = {"接收误码","发送无回应"};
        ArrayList<String> issuesList3 = new ArrayList<String>();
        for (int i = 0; i < kgStr13.length; i++) {
            if (ByteConvert.get(data[3], i) == 1) issuesList3.add(kgStr13[i]);
        }
        if(issuesList3.size()>0){
            Failure mFailure = new Failure();
            mFailure.setCategory("通讯");
            mFailure.setIssuesList(issuesList3);
            failureList.add(mFailure);
        } else {
            okList.add("通讯正常");
        }

        String[] kgStr14 = {"温度过高","喇叭","转把","刹把","告警传感器故障","蓝牙2.1故障","蓝牙4.0故障"};

        // Only i == 2 and i == 3 do anything; each reads the same 16-bit value from offset 4 and
        // tests bit i of it.
        for (int i = 0; i < kgStr14.length; i++) {
            if (2 == i) {  // 转把
                if (ByteConvert.get(ByteConvert.bytesToUshort(data, 4),i) == 1) {
                    // Unlike the byte-based categories, this Failure carries its label as the
                    // category and has no issues list.
                    Failure mFailure = new Failure();
                    mFailure.setCategory(kgStr14[2]);
                    failureList.add(mFailure);
                } else {
                    okList.add("转把正常");
                }
            } else if (3 == i) {    // 刹把
                if (ByteConvert.get(ByteConvert.bytesToUshort(data, 4),i) == 1) {
                    Failure mFailure = new Failure();
                    mFailure.setCategory(kgStr14[3]);
                    failureList.add(mFailure);
                } else {
                    okList.add("刹把正常");
                }
            }
        }

        if(failureList.size()>0){
            mElectricCar.setFailureList(failureList);
        }

        if(okList.size()>0){
            mElectricCar.setOkList(okList);
        }

        return mElectricCar;
    }

    /**
     * 获取故障类型状态
     * @param itemId 故障子项编号
     * @param isFault 是否故障
     * @param itemState 故障子项名称
     */
    public static FaultItemState getFaultItemState(int itemId, int isFault, String itemState) {
        // Callers pass id 0 with flag 0 for a category's normal placeholder, and ids starting at 1
        // with flag 1 for real faults.
        FaultItemState faultItemState = new FaultItemState();
        faultItemState.setItemId(itemId);
        faultItemState.setIsFault(isFault);
        faultItemState.setItemState(itemState);
        return faultItemState;
    }

    /**
     * 故障状态
     * Map<Integer, FaultState> key:故障ID value:故障详情 (电机, 刹把, 总线, 转把, 电池, 控制器)
     *
     */
    public static Map<Integer, FaultState> setFaultState(byte[] data) throws Exception {

        // Each key equals the faultTypeId of its FaultState: 3 控制器, 1 电池, 2 电机, 6 总线, 5 转把, 4 刹把.
        // All six keys are always present, and every item list ends up non-empty.
        Map<Integer, FaultState> map = new HashMap<>();

        // 控制器
        String[] kgStr1 = {"MOSFET故障","静态电流故障"};
        FaultState kongzhiqi = new FaultState();
        kongzhiqi.setFaultTypeId(3);
        kongzhiqi.setFaultTypeName("控制器");
        kongzhiqi.setHaveFault(false);
        ArrayList<FaultItemState> issuesList = new ArrayList<>();
        // Item ids are the bit index plus one, so bit 1 of data[0] gives id 2 "静态电流故障"; bit 7
        // below takes id 3 so that it follows the two looped bits.
        for (int i = 0; i < kgStr1.length; i++) {
            if (ByteConvert.get(data[0], i) == 1) {
                issuesList.add(getFaultItemState(i+1, 1, kgStr1[i]));
                kongzhiqi.setHaveFault(true);
            }
        }
        if (ByteConvert.get(data[0], 7) == 1)  {
            issuesList.add(getFaultItemState(3, 1, "锁车异常"));
            kongzhiqi.setHaveFault(true);
        }
        // The placeholder keeps the list non-empty, so a consumer can always show a row without
        // first checking haveFault.
        if (issuesList.size() == 0) {
            issuesList.add(getFaultItemState(0, 0, "控制器正常"));
        }
        kongzhiqi.setFaultItemList(issuesList);
        map.put(3, kongzhiqi);

        // 电池
        FaultState dianchi = new FaultState();
        dianchi.setFaultTypeId(1);
        dianchi.setFaultTypeName("电池");
        dianchi.setHaveFault(false);
        String[] kgStr11 = {"过高","不足","滞回","一次欠压","二次欠压","过低"};
        ArrayList<FaultItemState> issuesList1 = new ArrayList<>();
        for (int i = 0; i < kgStr11.length; i++) {
            if (ByteConvert.get(data[1], i) == 1) {
                issuesList1.add(getFaultItemState(i+1, 1, kgStr11[i]));
                dianchi.setHaveFault(true);
            }
        }
        if (issuesList1.size() == 0) {
            issuesList1.add(getFaultItemState(0, 0, "电池正常"));
        }
        dianchi.setFaultItemList(issuesList1);
        map.put(1, dianchi);

        // 电机
        FaultState dianji = new FaultState();
        dianji.setFaultTypeId(2);
        dianji.setFaultTypeName("电机");
        dianji.setHaveFault(false);
        String[] kgStr12 = {"霍尔","缺相","堵转"};
        ArrayList<FaultItemState> issuesList2 = new ArrayList<>();
        for (int i = 0; i < kgStr12.length; i++) {
            if (ByteConvert.get(data[2], i) == 1) {
                issuesList2.add(getFaultItemState(i+1, 1, kgStr12[i]));
                dianji.setHaveFault(true);
            }
        }
        if (issuesList2.size() == 0) {
            issuesList2.add(getFaultItemState(0, 0, "电机正常"));
        }
        dianji.setFaultItemList(issuesList2);
        map.put(2, dianji);

        // 通讯
        FaultState tongxun = new FaultState();
        tongxun.setFaultTypeId(6);
        // Labelled "总线" here, while setFaultState410 labels the same id 6 "通信".
        tongxun.setFaultTypeName("总线");
        tongxun.setHaveFault(false);
        String[] kgStr13 = {"接收误码","发送无回应"};
        ArrayList<FaultItemState> issuesList3 = new ArrayList<>();
        for (int i = 0; i < kgStr13.length; i++) {
            if (ByteConvert.get(data[3], i) == 1) {
                issuesList3.add(getFaultItemState(i+1, 1, kgStr13[i]));
                tongxun.setHaveFault(true);
            }
        }
        if (issuesList3.size() == 0) {
            issuesList3.add(getFaultItemState(0, 0, "总线正常"));
        }
        tongxun.setFaultItemList(issuesList3);
        map.put(6, tongxun);

        // 转把 刹把
        String[] kgStr14 = {"温度过高","喇叭","转把","刹把","告警传感器故障","蓝牙2.1故障","蓝牙4.0故障"};
        // As in setElectricCarFaultState, only indices 2 and 3 build entries, testing bits 2 and 3
        // of the 16-bit value at offset 4; each produces a single item with id 1 on a fault or id
        // 0 when normal.
        for (int i = 0; i < kgStr14.length; i++) {

            if (2 == i) {   // 转把
                FaultState zhuanba = new FaultState();
                zhuanba.setFaultTypeId(5);
                zhuanba.setFaultTypeName("转把");
                zhuanba.setHaveFault(false);
                ArrayList<FaultItemState> issuesList4 = new ArrayList<FaultItemState>();
                if (ByteConvert.get(ByteConvert.bytesToUshort(data, 4),i) == 1) {
                    issuesList4.add(getFaultItemState(1, 1, "转把故障"));
                    zhuanba.setHaveFault(true);
                } else {
                    issuesList4.add(getFaultItemState(0, 0, "转把正常"));
                }
                zhuanba.setFaultItemList(issuesList4);
                map.put(5, zhuanba);
            } else if (3 == i) {  // 刹把
                FaultState shaba = new FaultState();
                shaba.setFaultTypeId(4);
                shaba.setFaultTypeName("刹把");
                shaba.setHaveFault(false);
                ArrayList<FaultItemState> issuesList4 = new ArrayList<FaultItemState>();
                if (ByteConvert.get(ByteConvert.bytesToUshort(data, 4),i) == 1) {
                    issuesList4.add(getFaultItemState(1, 1, "刹把故障"));
                    shaba.setHaveFault(true);
                } else {
                    issuesList4.add(getFaultItemState(0, 0, "刹把正常"));
                }
                shaba.setFaultItemList(issuesList4);
                map.put(4, shaba);
            }
        }

        return map;
    }

    public static Map<Integer, FaultState> setFaultState410(byte[] data) throws Exception {
        // Reads a different layout that spans data[0] to data[4], but uses the same category keys
        // as setFaultState. Here the motor flags come first, and the battery status is reduced to
        // a single bit.
        Map<Integer, FaultState> map = new HashMap<>();
        // 电机
        String[] kgStr1 = {"MOSFET","运放","缺相","霍尔","堵转","总线","短路","过流"};
        FaultState kongzhiqi = new FaultState();
        kongzhiqi.setFaultTypeId(2);
        kongzhiqi.setFaultTypeName("电机");
        kongzhiqi.setHaveFault(false);
        ArrayList<FaultItemState> issuesList = new ArrayList<FaultItemState>();
        // The first two bytes are combined into one short and its bits 0 to 7 are tested; which
        // byte supplies those bits depends on the byte order of ByteConvert.bytesToShort.
        byte[] kzqBytes = {data[0], data[1]};
        short kzqValue = ByteConvert.bytesToShort(kzqBytes);
        for (int i = 0; i < kgStr1.length; i++) {
            if (ByteConvert.get(kzqValue, i) == 1) {
                issuesList.add(getFaultItemState(i+1, 1, kgStr1[i]));
                kongzhiqi.setHaveFault(true);
            }
        }
        if (issuesList.size() == 0) {
            issuesList.add(getFaultItemState(0, 0, "电机正常"));
        }
        kongzhiqi.setFaultItemList(issuesList);
        map.put(2, kongzhiqi);
        // 控制器
        FaultState dianchi = new FaultState();
        dianchi.setFaultTypeId(3);
        dianchi.setFaultTypeName("控制器");
        dianchi.setHaveFault(false);
        String[] kgStr11 = {"EDR","BLE","GSENSOR"};

        ArrayList<FaultItemState> issuesList1 = new ArrayList<FaultItemState>();
        for (int i = 0; i < kgStr11.length; i++) {
            // Bits 2, 3 and 4 of data[2] map to "EDR", "BLE" and "GSENSOR" with ids 1 to 3. For
            // example, data[2] with only bit 3 set yields the single item (2, "BLE").
            if (ByteConvert.get(data[2], i+2) == 1) {
                issuesList1.add(getFaultItemState(i+1, 1, kgStr11[i]));
                dianchi.setHaveFault(true);
            }
        }
        if (issuesList1.size() == 0) {
            issuesList1.add(getFaultItemState(0, 0, "控制器正常"));
        }
        dianchi.setFaultItemList(issuesList1);
        map.put(3, dianchi);

        // 转把 刹把 电池
        String[] kgStr12 = {"转把故障","刹把故障","电池电压过低"};
        ArrayList<FaultItemState> issuesList2 = new ArrayList<>();
        // Bits 0, 1 and 2 of data[3] each become a separate category with one item: 转把 under key
        // 5, 刹把 under key 4 and 电池 under key 1.
        for (int i = 0; i < kgStr12.length; i++) {

            if (0 == i) {   // 转把
                FaultState zhuanba = new FaultState();
                zhuanba.setFaultTypeId(5);
                zhuanba.setFaultTypeName("转把");
                zhuanba.setHaveFault(false);
                ArrayList<FaultItemState> issuesList4 = new ArrayList<FaultItemState>();
                if (ByteConvert.get(data[3],i) == 1) {
                    issuesList4.add(getFaultItemState(1, 1, "转把故障"));
                    zhuanba.setHaveFault(true);
                } else {
                    issuesList4.add(getFaultItemState(0, 0, "转把正常"));
                }
                zhuanba.setFaultItemList(issuesList4);
                map.put(5, zhuanba);
            } else if (1 == i) {  // 刹把
                FaultState shaba = new FaultState();
                shaba.setFaultTypeId(4);
                shaba.setFaultTypeName("刹把");
                shaba.setHaveFault(false);
                ArrayList<FaultItemState> issuesList4 = new ArrayList<FaultItemState>();
                if (ByteConvert.get(data[3],i) == 1) {
                    issuesList4.add(getFaultItemState(1, 1, "刹把故障"));
                    shaba.setHaveFault(true);
                } else {
                    issuesList4.add(getFaultItemState(0, 0, "刹把正常"));
                }
                shaba.setFaultItemList(issuesList4);
                map.put(4, shaba);
            } else if (2 == i) {  // 电池
                FaultState shaba = new FaultState();
                shaba.setFaultTypeId(1);
                shaba.setFaultTypeName("电池");
                shaba.setHaveFault(false);
                ArrayList<FaultItemState> issuesList4 = new ArrayList<FaultItemState>();
                if (ByteConvert.get(data[3],i) == 1) {
                    issuesList4.add(getFaultItemState(1, 1, "电池电压过低"));
                    shaba.setHaveFault(true);
                } else {
                    issuesList4.add(getFaultItemState(0, 0, "电池正常"));
                }
                shaba.setFaultItemList(issuesList4);
                map.put(1, shaba);
            }

        }

        // 通信
        FaultState tongxun = new FaultState();
        tongxun.setFaultTypeId(6);
        tongxun.setFaultTypeName("通信");
        tongxun.setHaveFault(false);
        String[] kgStr13 = {"接收误码","发送无回应"};
        ArrayList<FaultItemState> issuesList3 = new ArrayList<>();
        for (int i = 0; i < kgStr13.length; i++) {
            // Needs data.length >= 5; a 4-byte frame throws ArrayIndexOutOfBoundsException here,
            // after the earlier categories were built, and the partial map is never returned.
            if (ByteConvert.get(data[4], i) == 1) {
                issuesList3.add(getFaultItemState(i+1, 1, kgStr13[i]));
                tongxun.setHaveFault(true);
            }
        }
        if (issuesList3.size() == 0) {
            issuesList3.add(getFaultItemState(0, 0, "通信正常"));
        }
        tongxun.setFaultItemList(issuesList3);
        map.put(6, tongxun);

        return map;
    }

    /**
     * Updates the passed car in place from fixed offsets. The first 12 bytes are required; a
     * shorter frame throws partway through, leaving the fields read so far already changed on the
     * caller's car.
     */
    public static ElectricCar createElectricCar(ElectricCar mElectricCar,byte[] data) throws Exception {
        if(null == mElectricCar){
            mElectricCar = new ElectricCar(null);
        }
        // index walks the frame in order: bytes 0-1 voltage, 2-3 current, 4-5 temperature, 6-7
        // speed, 8-11 odometer, 12-13 status word, 14 battery percent.
        int index = 0;
        byte[] dianya = new byte[2];
        dianya[0] = data[index++];
        dianya[1] = data[index++];
        // Dividing by 100 gives the raw value two decimal places, so a raw 4830 becomes 48.3.
        float dianyaValue = ByteProcess.byteArrayToShort(dianya,0)/100.0f;
        mElectricCar.setVoltage(dianyaValue);

        byte[] dianliu = new byte[2];
        dianliu[0] = data[index++];
        dianliu[1] = data[index++];
        mElectricCar.setElectricCurrent(ByteProcess.byteArrayToShort(dianliu,0)/100.0f);

        byte[] wendu = new byte[2];
        wendu[0] = data[index++];
        wendu[1] = data[index++];
        // Temperature is stored as the raw short, unlike voltage and current, which are divided by
        // 100.
        mElectricCar.setTemperature(ByteProcess.byteArrayToShort(wendu,0));

        byte[] sudu = new byte[2];
        sudu[0] = data[index++];
        sudu[1] = data[index++];
        // Speed uses ByteConvert.bytesToShort rather than the ByteProcess helper used above, so
        // its byte order follows that helper.
        mElectricCar.setSpeed(ByteConvert.bytesToShort(sudu));

        byte[] licheng = new byte[4];
        licheng[0] = data[index++];
        licheng[1] = data[index++];
        licheng[2] = data[index++];
        licheng[3] = data[index++];
        // The int is widened to float, which holds every integer only up to 2^24, so larger
        // odometer readings may be rounded.
        mElectricCar.setTotalODO(ByteConvert.bytesToInt(licheng));

        // The status word is present only in frames of 14 bytes or more; shorter frames leave the
        // lock, signal and lamp fields at their previous values.
        if (data.length >= 14) {
            byte[] statusData = new byte[2];
            statusData[0] = data[index++];
            statusData[1] = data[index++];

            short status = ByteConvert.bytesToShort(statusData);
            // Only bit 0 decides the lock: 0 means unlocked and 1 means locked; the -1 branch runs
            // only if ByteConvert.get returns some other value.
            if (0 == ByteConvert.get(status, 0)) {
                mElectricCar.setLockStatus(0);
            } else if (1 == ByteConvert.get(status, 0)) {
                mElectricCar.setLockStatus(1);
            } else {
                mElectricCar.setLockStatus(-1);
            }

            // Bits 2, 3, 6 and 7 drive the left signal, right signal, high beam and low beam; the
            // other bits of the word are ignored in this layout.
            if (1 == ByteConvert.get(status, 2)) {
                mElectricCar.setLeftSignal(true);
            } else {
                mElectricCar.setLeftSignal(false);
            }

            if (1 == ByteConvert.get(status, 3)) {
                mElectricCar.setRightSignal(true);
            } else {
                mElectricCar.setRightSignal(false);
            }

            if (1 == ByteConvert.get(status, 6)) {
                mElectricCar.setHighBeam(true);
            } else {
                mElectricCar.setHighBeam(false);
            }

            if (1 == ByteConvert.get(status, 7)) {
                mElectricCar.setLowBean(true);
            } else {
                mElectricCar.setLowBean(false);
            }
        }

        // The percentage is read only from frames of exactly 16 bytes; frames of 14, 15 or more
        // than 16 bytes keep the earlier percentage, and byte 15 is never read.
        if (data.length == 16) {

            byte[] percent = new byte[1];
            percent[0] = data[index++];

            // percent[0] is a signed byte widened to int, so a raw byte above 127 is stored as a
            // negative number.
            mElectricCar.setElectricPercent(percent[0]);
        }
        return mElectricCar;
    }

    /*
    * 处理新协议 410
    * */
    public static ElectricCar createElectricCar410(ElectricCar mElectricCar, byte[] data) throws Exception {
        // Uses the same offsets and length rules as createElectricCar; only the decoding of the
        // status word differs.
        if(null == mElectricCar){
            mElectricCar = new ElectricCar(null);
        }

        int index = 0;
        byte[] dianya = new byte[2];
        dianya[0] = data[index++];
        dianya[1] = data[index++];
        float dianyaValue = ByteProcess.byteArrayToShort(dianya,0)/100.0f;
        mElectricCar.setVoltage(dianyaValue);

        byte[] dianliu = new byte[2];
        dianliu[0] = data[index++];
        dianliu[1] = data[index++];
        mElectricCar.setElectricCurrent(ByteProcess.byteArrayToShort(dianliu,0)/100.0f);

        byte[] wendu = new byte[2];
        wendu[0] = data[index++];
        wendu[1] = data[index++];
        mElectricCar.setTemperature(ByteProcess.byteArrayToShort(wendu,0));

        byte[] sudu = new byte[2];
        sudu[0] = data[index++];
        sudu[1] = data[index++];
        mElectricCar.setSpeed(ByteConvert.bytesToShort(sudu));

        byte[] licheng = new byte[4];
        licheng[0] = data[index++];
        licheng[1] = data[index++];
        licheng[2] = data[index++];
        licheng[3] = data[index++];
        mElectricCar.setTotalODO(ByteConvert.bytesToInt(licheng));

        if (data.length >= 14) {

            byte[] statusData = new byte[2];
            statusData[0] = data[index++];
            statusData[1] = data[index++];
            short status = ByteConvert.bytesToShort(statusData);

            // The lock depends on bits 0 and 1 together: both clear gives unlocked (0), and any
            // set bit gives locked (1), so a word with only bit 1 set counts as locked.
            if (ByteConvert.get(status, 0) == 0 && ByteConvert.get(status, 1) == 0) {
                mElectricCar.setLockStatus(0);
            } else if((ByteConvert.get(status, 0) == 1 && ByteConvert.get(status, 1) == 0)
                || (ByteConvert.get(status, 0) == 1 && ByteConvert.get(status, 1) == 1)
                || (ByteConvert.get(status, 0) == 0 && ByteConvert.get(status, 1) == 1)){
                mElectricCar.setLockStatus(1);
            } else {
                mElectricCar.setLockStatus(-1);
            }


            if (1 == ByteConvert.get(status, 2)) {
                mElectricCar.setLeftSignal(true);
            } else {
                mElectricCar.setLeftSignal(false);
            }

            if (1 == ByteConvert.get(status, 3)) {
                mElectricCar.setRightSignal(true);
            } else {
                mElectricCar.setRightSignal(false);
            }

            if (1 == ByteConvert.get(status, 6)) {
                mElectricCar.setHighBeam(true);
            } else {
                mElectricCar.setHighBeam(false);
            }

            if (1 == ByteConvert.get(status, 7)) {
                mElectricCar.setLowBean(true);
            } else {
                mElectricCar.setLowBean(false);
            }

            // 当前状态是否故障
            if (1 == ByteConvert.get(status, 15)) {
                // Refreshed only when the status word is present, so frames shorter than 14 bytes
                // keep the previous fault flag.
                mElectricCar.setIsFault(true);
            } else {
                mElectricCar.setIsFault(false);
            }

        }

        // The same exact-16-byte rule applies as in createElectricCar.
        if (data.length == 16) {

            byte[] percent = new byte[1];
            percent[0] = data[index++];

            mElectricCar.setElectricPercent(percent[0]);
        }

        return mElectricCar;
    }

    public int getElectricPercent() {
        return electricPercent;
    }

    public void setElectricPercent(int electricPercent) {
        this.electricPercent = electricPercent;
    }

    /**
     * Both arguments are ignored; the result is the percentage stored by the last 16-byte frame,
     * or 0 if none has arrived.
     */
    public int electricQuantity(int vol, int batteryCount) {
        return getElectricPercent();
    }

    public int maxMileage(int scheme, int batteryCount){
        // scheme sets the per-battery voltage bounds: 12 gives 10 to 12.5, 16 gives 14.5 to 16.5,
        // and any other value keeps the 12 bounds; both bounds are multiplied by batteryCount.
        final float maxSpeed = 35.0f;
        float speed = percentSpeed * maxSpeed/100;
        float voltageFinalMin = 10.0f;
        if (scheme == 12) {
            voltageFinalMin = 10.0f;
        } else if(scheme == 16){
            voltageFinalMin = 14.5f;
        }
        float voltageFinalMax = 12.5f;
        if (scheme == 12) {
            voltageFinalMax = 12.5f;
        } else if (scheme == 16) {
            voltageFinalMax = 16.5f;
        }

        // Example: scheme 16 with batteryCount 4 gives bounds 58 and 66, which are passed to
        // Battery together with the current voltage.
        Battery mBattery = new Battery(batteryCount*voltageFinalMin, batteryCount*voltageFinalMax, voltage);
        // Below the lower bound the range is 0, whatever the speed.
        if(voltage<mBattery.getMin()){
            return 0;
        } else if(speed>20){
            return (int)surplusMileage(mBattery.getMin(),mBattery.getMax());
        } else if (speed == 20) {
            return (int)(130*mBattery.getPercent());
        } else if (speed > 6) {
            return (int)((130+20*(20-speed)/20)*mBattery.getPercent());
        } else {
            return (int)(150*mBattery.getPercent());
        }
    }

    // 60V 电池剩余电量计算
    public int electricQuantity60V() {
        // Linear between 52.5 and 70: a voltage above 70 gives -1, below 52.5 gives 0, and 61.25
        // gives (70 - 61.25) / 17.5 = 0.5, so 50; the int cast truncates any fraction.
        float max = 70f;
        float min = 52.5f;
        if (max - voltage < 0) {
            return -1;
        } else if (voltage < 52.5) {
            return 0;
        } else {
            return (int)(100.0 * (1.0 - ((max - voltage)/(double)(max - min))));
        }
    }

    /*
    * 剩余里程
    * */
    public double surplusMileage(float voltageInitialMin, float voltageMax){
        final float maxSpeed = 35.0f;
        // Returns 0 below voltageInitialMin; otherwise the range is 1400 / speed / 9.5 times the
        // voltage above that minimum.
        if(voltage<voltageInitialMin){
            return 0;
        }else{
            float speed = percentSpeed * maxSpeed/100;
            Logger.d("speed:"+speed);
            // The 7.5 floor keeps a zero or low percentSpeed from dividing by zero or inflating
            // the result. Example: percentSpeed 50 gives 17.5, and 5 volts above the minimum gives
            // 1400/17.5/9.5*5 ≈ 42.1.
            if(speed<=7.5f){
                speed = 7.5f;
            }
            return 1400.0f/speed/9.5*(voltage-voltageInitialMin);
        }
    }

    public double surplusMileage60V() {
        float max = 70f;
        float min = 52.5f;
        float mileage = 80.0f;
        // Uses the same 52.5-to-70 fraction as electricQuantity60V scaled to 80, because the * 100
        // and / 100 cancel; a voltage of 61.25 gives 40.0, and a voltage above 70 gives -1.
        if (max - voltage < 0) {
            return -1;
        } else if (voltage < 52.5) {
            return 0;
        } else {
            return (1.0 - ((max - voltage)/(double)(max - min))) * 100.0 * mileage / 100.0;
        }

    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getElectricCurrent() {
        return electricCurrent;
    }

    public void setElectricCurrent(float electricCurrent) {
        this.electricCurrent = electricCurrent;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(float switchStatus) {
        this.switchStatus = switchStatus;
    }

    public float getTotalODO() {
        return totalODO;
    }

    public void setTotalODO(float totalODO) {
        this.totalODO = totalODO;
    }

    public ElectricCar(CGDevice _CGDevice) {
        // Sets only the device; numeric fields start at 0, lockStatus at -1, and both lists stay
        // null until a fault frame is parsed.
        mCGDevice = _CGDevice;
    }

    public CGDevice getmCGDevice() {
        return mCGDevice;
    }

    public void setmCGDevice(CGDevice mCGDevice) {
        this.mCGDevice = mCGDevice;
    }

    public ArrayList<Failure> getFailureList() {
        return failureList;
    }

    public void setFailureList(ArrayList<Failure> failureList) {
        this.failureList = failureList;
    }

    public int getPercentSpeed() {
        return percentSpeed;
    }

    public void setPercentSpeed(int percentSpeed) {
        this.percentSpeed = percentSpeed;
    }

    public int getGearsSwitch() {
        return gearsSwitch;
    }

    public void setGearsSwitch(int gearsSwitch) {
        this.gearsSwitch = gearsSwitch;
    }

    public boolean isLeftSignal() {
        return leftSignal;
    }

    public void setLeftSignal(boolean leftSignal) {
        this.leftSignal = leftSignal;
    }

    public boolean isRightSignal() {
        return rightSignal;
    }

    public void setRightSignal(boolean rightSignal) {
        this.rightSignal = rightSignal;
    }

    public boolean isHighBeam() {
        return highBeam;
    }

    public void setHighBeam(boolean highBeam) {
        this.highBeam = highBeam;
    }

    public boolean isLowBean() {
        return lowBean;
    }

    public void setLowBean(boolean lowBean) {
        this.lowBean = lowBean;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }
}
