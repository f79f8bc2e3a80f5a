/*
 * Collects settings in the form of separate values per gear, per turbo curve and per speed level,
 * then turns them into the joined strings the base class holds. The caller fills the dangWei,
 * turbo and speed-level fields and calls combinVehicleType. That method writes gearsName,
 * gearsParameter, turbo, pushSpeed and backSpeed on the base class. convertVehicleType2Map then
 * reads all 41 base fields into a String map. The order matters: the map only sees joined values
 * if combinVehicleType ran first, because the map never reads the subclass's own fields.
 */
package com.tallefen.car.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds three gears of name, limit, current, accel and decel values. It also adds three turbo
 * curves and high, medium and low push and reverse speeds. None of these reach
 * convertVehicleType2Map directly.
 */
public class VTParamsRK410Config extends VTParamsRK410 {

    //档位一名称
    private String dangWei1Name;
    //档位一限速
    private String dangWei1Xiansu;
    //档位一限流
    private String dangWei1Xianliu;
    //档位一加速
    private String dangWei1Jiasu;
    //档位一减速
    private String dangWei1Jiansu;

    //档位二名称
    private String dangWei2Name;
    //档位二限速
    private String dangWei2Xiansu;
    //档位二限流
    private String dangWei2Xianliu;
    //档位二加速
    private String dangWei2Jiasu;
    //档位二减速
    private String dangWei2Jiansu;

    //档位三名称
    private String dangWei3Name;
    //档位三限速
    private String dangWei3Xiansu;
    //档位三限流
    private String dangWei3Xianliu;
    //档位三加速
    private String dangWei3Jiasu;
    //档位三减速
    private String dangWei3Jiansu;

    //加速曲线 - 曲线一
    private String turbo1;
    //加速曲线 - 曲线二
    private String turbo2;
    //加速曲线 - 曲线三
    private String turbo3;

    //推车限速 - 高速
    private String tuiCheSuduGao;
    //推车限速 - 中速
    private String tuiCheSuduZhong;
    //推车限速 - 低速
    private String tuiCheSuduDi;

    //倒车限速 - 高速
    private String daoCheSuduGao;
    //倒车限速 - 中速
    private String daoCheSuduZhong;
    //倒车限速 - 低速
    private String daoCheSuduDi;

    /**
     * Builds five joined strings in the same way. The first entry of each group replaces the base
     * field, and each later entry is appended after ":" if it is set. TextUtils.isEmpty treats
     * null and "" alike as unset. The result is stable across repeated calls only when every
     * group's first entry is set. Otherwise each call appends again, e.g. "X:M" becomes "X:M:M".
     */
    public void combinVehicleType() {
        // Gear 1 resets gearsName. If it is empty, the old gearsName stays as the prefix for gears
        // 2 and 3.
        if (!TextUtils.isEmpty(getDangWei1Name())) {
            setGearsName(getDangWei1Name());
        }
        if (!TextUtils.isEmpty(getDangWei2Name())) {
            // Appends with ":" to whatever gearsName holds now. With names "L", "M" and "H" the
            // result is "L:M", and then "L:M:H".
            String combinName = getGearsName() + ":" + getDangWei2Name();
            setGearsName(combinName);
        }
        if (!TextUtils.isEmpty(getDangWei3Name())) {
            String combinName = getGearsName() + ":" + getDangWei3Name();
            setGearsName(combinName);
        }

        // A gear counts only when all four values are non-empty. If any one is missing, the whole
        // gear is skipped and nothing is padded for it.
        if (!TextUtils.isEmpty(getDangWei1Xiansu())
                && !TextUtils.isEmpty(getDangWei1Xianliu())
                && !TextUtils.isEmpty(getDangWei1Jiasu())
                && !TextUtils.isEmpty(getDangWei1Jiansu())) {
            // Packs a gear's four values in the order limit, current, accel, decel. For example,
            // "25", "30", "5", "5" gives "25|30|5|5".
            String dangweiParams = getDangWei1Xiansu() + "|" + getDangWei1Xianliu()
                    + "|" + getDangWei1Jiasu() + "|" + getDangWei1Jiansu();
            setGearsParameter(dangweiParams);
        }
        if (!TextUtils.isEmpty(getDangWei2Xiansu())
                && !TextUtils.isEmpty(getDangWei2Xianliu())
                && !TextUtils.isEmpty(getDangWei2Jiasu())
                && !TextUtils.isEmpty(getDangWei2Jiansu())) {
            String dangweiParams = getDangWei2Xiansu() + "|" + getDangWei2Xianliu()
                    + "|" + getDangWei2Jiasu() + "|" + getDangWei2Jiansu();
            // "|" separates values within a gear and ":" separates gears, so any code that splits
            // the string must split on ":" first.
            dangweiParams = getGearsParameter() + ":" + dangweiParams;
            setGearsParameter(dangweiParams);
        }
        if (!TextUtils.isEmpty(getDangWei3Xiansu())
                && !TextUtils.isEmpty(getDangWei3Xianliu())
                && !TextUtils.isEmpty(getDangWei3Jiasu())
                && !TextUtils.isEmpty(getDangWei3Jiansu())) {
            String dangweiParams = getDangWei3Xiansu() + "|" + getDangWei3Xianliu()
                    + "|" + getDangWei3Jiasu() + "|" + getDangWei3Jiansu();
            // If gear 2 was skipped, gear 3 lands in the second slot, e.g. "25|30|5|5:45|50|7|7".
            dangweiParams = getGearsParameter() + ":" + dangweiParams;
            setGearsParameter(dangweiParams);
        }

        // Turbo curves follow the same first-replaces, later-appends rule, giving e.g. "1:2:3".
        if (!TextUtils.isEmpty(getTurbo1())) {
            setTurbo(getTurbo1());
        }
        if (!TextUtils.isEmpty(getTurbo2())) {
            String turbos = getTurbo() + ":" + getTurbo2();
            setTurbo(turbos);
        }
        if (!TextUtils.isEmpty(getTurbo3())) {
            String turbos = getTurbo() + ":" + getTurbo3();
            setTurbo(turbos);
        }

        // Push speeds are joined high, medium, low, e.g. "6:4:2"; an empty level is skipped
        // without a placeholder.
        if (!TextUtils.isEmpty(getTuiCheSuduGao())) {
            setPushSpeed(getTuiCheSuduGao());
        }
        if (!TextUtils.isEmpty(getTuiCheSuduZhong())) {
            String pushSpeed = getPushSpeed() + ":" + getTuiCheSuduZhong();
            setPushSpeed(pushSpeed);
        }
        if (!TextUtils.isEmpty(getTuiCheSuduDi())) {
            String pushSpeed = getPushSpeed() + ":" + getTuiCheSuduDi();
            setPushSpeed(pushSpeed);
        }

        // Reverse speeds use the same rule, joined high, medium, low.
        if (!TextUtils.isEmpty(getDaoCheSuduGao())) {
            setBackSpeed(getDaoCheSuduGao());
        }
        if (!TextUtils.isEmpty(getDaoCheSuduZhong())) {
            String backSpeed = getBackSpeed() + ":" + getDaoCheSuduZhong();
            setBackSpeed(backSpeed);
        }
        if (!TextUtils.isEmpty(getDaoCheSuduDi())) {
            String backSpeed = getBackSpeed() + ":" + getDaoCheSuduDi();
            setBackSpeed(backSpeed);
        }
    }

    /**
     * Returns a new HashMap on each call, so key order is not fixed. Each key is the base field's
     * name and each value is its current getter result, which may be null. Only base-class values
     * are copied, so combinVehicleType must run first for the joined values to appear.
     */
    public Map<String, String> convertVehicleType2Map() {
        Map<String, String> vehicleTypes = new HashMap<>();

        vehicleTypes.put("highestSpeed", getHighestSpeed());
        vehicleTypes.put("pushSpeed", getPushSpeed());
        vehicleTypes.put("backSpeed", getBackSpeed());
        vehicleTypes.put("repairSpeed", getRepairSpeed());
        vehicleTypes.put("mileageSwitch", getMileageSwitch());
        vehicleTypes.put("gearsNum", getGearsNum());
        vehicleTypes.put("gearsName", getGearsName());
        vehicleTypes.put("gearsParameter", getGearsParameter());
        vehicleTypes.put("turbo", getTurbo());
        vehicleTypes.put("powerSaveSwitch", getPowerSaveSwitch());
        vehicleTypes.put("powerSaveCondition", getPowerSaveCondition());
        vehicleTypes.put("shakeLevel", getShakeLevel());
        vehicleTypes.put("shakeAlarmType", getShakeAlarmType());
        vehicleTypes.put("lcdDisplayType", getLcdDisplayType());
        vehicleTypes.put("autoHold", getAutoHold());
        vehicleTypes.put("autoFortify", getAutoFortify());
        vehicleTypes.put("pwmSwitchTime", getPwmSwitchTime());
        vehicleTypes.put("pwmDeadzoneTime", getPwmDeadzoneTime());
        vehicleTypes.put("motorHallAngle", getMotorHallAngle());
        vehicleTypes.put("motorPhaseSequence", getMotorPhaseSequence());
        vehicleTypes.put("motorMaxElectric", getMotorMaxElectric());
        vehicleTypes.put("batteryNominalVoltage", getBatteryNominalVoltage());
        vehicleTypes.put("batteryRatedCapacity", getBatteryRatedCapacity());
        vehicleTypes.put("lockSwitch", getLockSwitch());
        // The int alarm switch is turned into text so the map can hold only String values; unset
        // gives "0".
        vehicleTypes.put("alarmSwitch", String.valueOf(getAlarmSwitch()));
        vehicleTypes.put("defaultCrusingDis", getDefaultCrusingDis());
        vehicleTypes.put("crusiseDisCpsParameter", getCrusiseDisCpsParameter());
        vehicleTypes.put("cruiseControl", getCruiseControl());
        vehicleTypes.put("polepairs", getPolepairs());
        vehicleTypes.put("wheelSize", getWheelSize());
        vehicleTypes.put("batteryNum", getBatteryNum());
        vehicleTypes.put("dischargeCoefficient", getDischargeCoefficient());
        vehicleTypes.put("batteryAttenuationCoefficient", getBatteryAttenuationCoefficient());
        vehicleTypes.put("temperatureCoefficient", getTemperatureCoefficient());
        vehicleTypes.put("emptyUpperlimitVoltage", getEmptyUpperlimitVoltage());
        vehicleTypes.put("emptyLowerlimitVoltage", getEmptyLowerlimitVoltage());
        vehicleTypes.put("emptyWarnVoltage", getEmptyWarnVoltage());
        vehicleTypes.put("motorForward", getMotorForward());
        vehicleTypes.put("speedLimitSwitch", getSpeedLimitSwitch());
        vehicleTypes.put("defaultPwmSpeedLimit", getDefaultPwmSpeedLimit());

        // This is the 41st key, so the map has one entry for every base field.
        vehicleTypes.put("hornVolume", getHornVolume());

        // The caller owns the returned map; later setter calls on this object do not change it.
        return vehicleTypes;
    }

    /**
     * Read by combinVehicleType as the first entry of gearsName; an empty value means gearsName is
     * kept and appended to.
     */
    public String getDangWei1Name() {
        return dangWei1Name;
    }

    public void setDangWei1Name(String dangWei1Name) {
        this.dangWei1Name = dangWei1Name;
    }

    /**
     * This gear's speed limit, the first "|" field of its parameter group; it is counted only if
     * the other three values are also set.
     */
    public String getDangWei1Xiansu() {
        return dangWei1Xiansu;
    }

    public void setDangWei1Xiansu(String dangWei1Xiansu) {
        this.dangWei1Xiansu = dangWei1Xiansu;
    }

    public String getDangWei1Xianliu() {
        return dangWei1Xianliu;
    }

    public void setDangWei1Xianliu(String dangWei1Xianliu) {
        this.dangWei1Xianliu = dangWei1Xianliu;
    }

    public String getDangWei1Jiasu() {
        return dangWei1Jiasu;
    }

    public void setDangWei1Jiasu(String dangWei1Jiasu) {
        this.dangWei1Jiasu = dangWei1Jiasu;
    }

    public String getDangWei1Jiansu() {
        return dangWei1Jiansu;
    }

    public void setDangWei1Jiansu(String dangWei1Jiansu) {
        this.dangWei1Jiansu = dangWei1Jiansu;
    }

    public String getDangWei2Name() {
        return dangWei2Name;
    }

    public void setDangWei2Name(String dangWei2Name) {
        this.dangWei2Name = dangWei2Name;
    }

    public String getDangWei2Xiansu() {
        return dangWei2Xiansu;
    }

    public void setDangWei2Xiansu(String dangWei2Xiansu) {
        this.dangWei2Xiansu = dangWei2Xiansu;
    }

    public String getDangWei2Xianliu() {
        return dangWei2Xianliu;
    }

    public void setDangWei2Xianliu(String dangWei2Xianliu) {
        this.dangWei2Xianliu = dangWei2Xianliu;
    }

    public String getDangWei2Jiasu() {
        return dangWei2Jiasu;
    }

    public void setDangWei2Jiasu(String dangWei2Jiasu) {
        this.dangWei2Jiasu = dangWei2Jiasu;
    }

    public String getDangWei2Jiansu() {
        return dangWei2Jiansu;
    }

    public void setDangWei2Jiansu(String dangWei2Jiansu) {
        this.dangWei2Jiansu = dangWei2Jiansu;
    }

    public String getDangWei3Name() {
        return dangWei3Name;
    }

    public void setDangWei3Name(String dangWei3Name) {
        this.dangWei3Name = dangWei3Name;
    }

    public String getDangWei3Xiansu() {
        return dangWei3Xiansu;
    }

    public void setDangWei3Xiansu(String dangWei3Xiansu) {
        this.dangWei3Xiansu = dangWei3Xiansu;
    }

    public String getDangWei3Xianliu() {
        return dangWei3Xianliu;
    }

    public void setDangWei3Xianliu(String dangWei3Xianliu) {
        this.dangWei3Xianliu = dangWei3Xianliu;
    }

    public String getDangWei3Jiasu() {
        return dangWei3Jiasu;
    }

    public void setDangWei3Jiasu(String dangWei3Jiasu) {
        this.dangWei3Jiasu = dangWei3Jiasu;
    }

    public String getDangWei3Jiansu() {
        return dangWei3Jiansu;
    }

    public void setDangWei3Jiansu(String dangWei3Jiansu) {
        this.dangWei3Jiansu = dangWei3Jiansu;
    }

    /**
     * The first turbo curve; when non-empty, combinVehicleType replaces the base turbo value with
     * it.
     */
    public String getTurbo1() {
        return turbo1;
    }

    public void setTurbo1(String turbo1) {
        this.turbo1 = turbo1;
    }

    public String getTurbo2() {
        return turbo2;
    }

    public void setTurbo2(String turbo2) {
        this.turbo2 = turbo2;
    }

    public String getTurbo3() {
        return turbo3;
    }

    public void setTurbo3(String turbo3) {
        this.turbo3 = turbo3;
    }

    /**
     * The high push speed; when non-empty, it replaces pushSpeed before the medium and low values
     * are appended.
     */
    public String getTuiCheSuduGao() {
        return tuiCheSuduGao;
    }

    public void setTuiCheSuduGao(String tuiCheSuduGao) {
        this.tuiCheSuduGao = tuiCheSuduGao;
    }

    public String getTuiCheSuduZhong() {
        return tuiCheSuduZhong;
    }

    public void setTuiCheSuduZhong(String tuiCheSuduZhong) {
        this.tuiCheSuduZhong = tuiCheSuduZhong;
    }

    public String getTuiCheSuduDi() {
        return tuiCheSuduDi;
    }

    public void setTuiCheSuduDi(String tuiCheSuduDi) {
        this.tuiCheSuduDi = tuiCheSuduDi;
    }

    /**
     * The high reverse speed; when non-empty, it replaces backSpeed before the medium and low
     * values are appended.
     */
    public String getDaoCheSuduGao() {
        return daoCheSuduGao;
    }

    public void setDaoCheSuduGao(String daoCheSuduGao) {
        this.daoCheSuduGao = daoCheSuduGao;
    }

    public String getDaoCheSuduZhong() {
        return daoCheSuduZhong;
    }

    public void setDaoCheSuduZhong(String daoCheSuduZhong) {
        this.daoCheSuduZhong = daoCheSuduZhong;
    }

    public String getDaoCheSuduDi() {
        return daoCheSuduDi;
    }

    /**
     * This low reverse value is the last one joined into backSpeed, so it always comes last in
     * that string.
     */
    public void setDaoCheSuduDi(String daoCheSuduDi) {
        this.daoCheSuduDi = daoCheSuduDi;
    }
}
