/*
 * Holds one set of vehicle controller settings as plain fields: every value is text except the
 * alarm switch, which is an int. Getters and setters only store and return what they are given,
 * with no parsing, range check or null check. The subclass VTParamsRK410Config fills the gear
 * name, gear parameter, turbo, push speed and back speed fields by joining its per-gear values
 * with ":". It then copies every field of this class into a map keyed by the field's name.
 */
package com.tallefen.car.model;

import java.io.Serializable;

/**
 * Implements Serializable, so an instance can be passed as a whole through Java serialization; any
 * field added here must itself be serializable.
 */
public class VTParamsRK410 implements Serializable {

    //最高车速
    private String highestSpeed;
    //最高推车速度
    private String pushSpeed;
    //最高倒车速度
    private String backSpeed;
    //维修模式速度
    private String repairSpeed;

    //是否开启里程表
    private String mileageSwitch;
    //档位
    private String gearsNum;
    //档位名称
    private String gearsName;
    //各个档位参数:限速|限流|加速|减速
    private String gearsParameter;

    //加速曲线
    private String turbo;

    //省电开关
    private String powerSaveSwitch;
    //省电条件
    private String powerSaveCondition;

    //震动报警灵敏度
    private String shakeLevel;
    //震动报警类型
    private String shakeAlarmType;

    //液晶显示类型
    private String lcdDisplayType;

    //自动Hold
    private String autoHold;
    //自动设防
    private String autoFortify;

    //pwm切换时间
    private String pwmSwitchTime;
    //pwm死区时间
    private String pwmDeadzoneTime;

    //电机霍尔角度
    private String motorHallAngle;
    //电机相序
    private String motorPhaseSequence;
    //电机最大电流
    private String motorMaxElectric;

    //电池标称电压
    private String batteryNominalVoltage;
    //电池额定容量
    private String batteryRatedCapacity;

    //上电是否解锁
    private String lockSwitch;
    //防盗报警器的功能是否开启
    private int alarmSwitch;
    //最大巡航距离
    private String defaultCrusingDis;
    //预留巡航距离转换参数
    private String crusiseDisCpsParameter;

    //定速巡航
    private String cruiseControl;

    //极对数
    private String polepairs;

    //轮胎型号
    private String wheelSize;
    //电池数量
    private String batteryNum;
    //放电系数
    private String dischargeCoefficient;
    //电池衰减系数
    private String batteryAttenuationCoefficient;
    //温度系数，每降1度另加多少倍的电池电量，
    private String temperatureCoefficient;
    //空电电压上限
    private String emptyUpperlimitVoltage;
    //空电电压下限
    private String emptyLowerlimitVoltage;
    //空电预警电压
    private String emptyWarnVoltage;
    //电机正反转
    private String motorForward;
    //指令限速功能开关
    private String speedLimitSwitch;
    //默认PWM限速
    private String defaultPwmSpeedLimit;

    //喇叭大小音量
    private String hornVolume;

    /**
     * Returned as stored, so a value that was never set comes back as null rather than an empty
     * string.
     */
    public String getHighestSpeed() {
        return highestSpeed;
    }

    /**
     * Any string is accepted, including null, empty or non-numeric text; whatever code reads this
     * value must handle those cases itself.
     */
    public void setHighestSpeed(String highestSpeed) {
        this.highestSpeed = highestSpeed;
    }

    /**
     * After combinVehicleType runs with all three push speeds set, this holds them joined high,
     * medium, low, e.g. "6:4:2".
     */
    public String getPushSpeed() {
        return pushSpeed;
    }

    /**
     * combinVehicleType replaces this value only when the high push speed is non-empty; otherwise
     * it appends to what was stored here. For example, a stored "5" with high empty and medium "4"
     * becomes "5:4".
     */
    public void setPushSpeed(String pushSpeed) {
        this.pushSpeed = pushSpeed;
    }

    /**
     * After combinVehicleType, holds the reverse speeds joined high, medium, low with ":", e.g.
     * "8:5:3".
     */
    public String getBackSpeed() {
        return backSpeed;
    }

    /**
     * The same rule as setPushSpeed holds: if the high reverse value is empty, combinVehicleType
     * appends to the value set here instead of replacing it.
     */
    public void setBackSpeed(String backSpeed) {
        this.backSpeed = backSpeed;
    }

    public String getRepairSpeed() {
        return repairSpeed;
    }

    public void setRepairSpeed(String repairSpeed) {
        this.repairSpeed = repairSpeed;
    }

    public String getMileageSwitch() {
        return mileageSwitch;
    }

    public void setMileageSwitch(String mileageSwitch) {
        this.mileageSwitch = mileageSwitch;
    }

    /**
     * Stored separately from gearsName and gearsParameter. Nothing here checks that it matches the
     * number of ":"-separated entries in those two fields.
     */
    public String getGearsNum() {
        return gearsNum;
    }

    public void setGearsNum(String gearsNum) {
        this.gearsNum = gearsNum;
    }

    /**
     * Holds the gear names joined with ":". An empty name is skipped, so "L", "", "H" gives "L:H",
     * and a position in the string does not always match the gear number.
     */
    public String getGearsName() {
        return gearsName;
    }

    /**
     * combinVehicleType overwrites this value when the first gear name is set. It appends to it
     * otherwise, so set it here only when those names are left empty.
     */
    public void setGearsName(String gearsName) {
        this.gearsName = gearsName;
    }

    /**
     * Holds one group per gear, each group "limit|current|accel|decel", with groups separated by
     * ":". For example, "25|30|5|5:35|40|6|6" describes two gears.
     */
    public String getGearsParameter() {
        return gearsParameter;
    }

    /**
     * combinVehicleType replaces this value only if all four first-gear values are non-empty.
     * Otherwise gears two and three are appended to whatever is stored here.
     */
    public void setGearsParameter(String gearsParameter) {
        this.gearsParameter = gearsParameter;
    }

    /**
     * After combinVehicleType, holds the turbo curves joined with ":" in order one, two, three,
     * e.g. "1:2:3".
     */
    public String getTurbo() {
        return turbo;
    }

    /**
     * combinVehicleType replaces this value when turbo1 is non-empty, and appends to it when
     * turbo1 is empty and turbo2 or turbo3 is set.
     */
    public void setTurbo(String turbo) {
        this.turbo = turbo;
    }

    public String getPowerSaveSwitch() {
        return powerSaveSwitch;
    }

    public void setPowerSaveSwitch(String powerSaveSwitch) {
        this.powerSaveSwitch = powerSaveSwitch;
    }

    public String getPowerSaveCondition() {
        return powerSaveCondition;
    }

    public void setPowerSaveCondition(String powerSaveCondition) {
        this.powerSaveCondition = powerSaveCondition;
    }

    public String getShakeLevel() {
        return shakeLevel;
    }

    public void setShakeLevel(String shakeLevel) {
        this.shakeLevel = shakeLevel;
    }

    public String getShakeAlarmType() {
        return shakeAlarmType;
    }

    public void setShakeAlarmType(String shakeAlarmType) {
        this.shakeAlarmType = shakeAlarmType;
    }

    public String getLcdDisplayType() {
        return lcdDisplayType;
    }

    public void setLcdDisplayType(String lcdDisplayType) {
        this.lcdDisplayType = lcdDisplayType;
    }

    public String getAutoHold() {
        return autoHold;
    }

    public void setAutoHold(String autoHold) {
        this.autoHold = autoHold;
    }

    public String getAutoFortify() {
        return autoFortify;
    }

    public void setAutoFortify(String autoFortify) {
        this.autoFortify = autoFortify;
    }

    public String getPwmSwitchTime() {
        return pwmSwitchTime;
    }

    public void setPwmSwitchTime(String pwmSwitchTime) {
        this.pwmSwitchTime = pwmSwitchTime;
    }

    public String getPwmDeadzoneTime() {
        return pwmDeadzoneTime;
    }

    public void setPwmDeadzoneTime(String pwmDeadzoneTime) {
        this.pwmDeadzoneTime = pwmDeadzoneTime;
    }

    public String getMotorHallAngle() {
        return motorHallAngle;
    }

    public void setMotorHallAngle(String motorHallAngle) {
        this.motorHallAngle = motorHallAngle;
    }

    public String getMotorPhaseSequence() {
        return motorPhaseSequence;
    }

    public void setMotorPhaseSequence(String motorPhaseSequence) {
        this.motorPhaseSequence = motorPhaseSequence;
    }

    public String getMotorMaxElectric() {
        return motorMaxElectric;
    }

    public void setMotorMaxElectric(String motorMaxElectric) {
        this.motorMaxElectric = motorMaxElectric;
    }

    public String getBatteryNominalVoltage() {
        return batteryNominalVoltage;
    }

    public void setBatteryNominalVoltage(String batteryNominalVoltage) {
        this.batteryNominalVoltage = batteryNominalVoltage;
    }

    public String getBatteryRatedCapacity() {
        return batteryRatedCapacity;
    }

    public void setBatteryRatedCapacity(String batteryRatedCapacity) {
        this.batteryRatedCapacity = batteryRatedCapacity;
    }

    public String getLockSwitch() {
        return lockSwitch;
    }

    public void setLockSwitch(String lockSwitch) {
        this.lockSwitch = lockSwitch;
    }

    /**
     * Unlike the String fields, this int defaults to 0 when never set. convertVehicleType2Map
     * passes it through String.valueOf, so an unset value is sent as "0", never null.
     */
    public int getAlarmSwitch() {
        return alarmSwitch;
    }

    /**
     * Any int is accepted; no range is enforced here.
     */
    public void setAlarmSwitch(int alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    /**
     * The map key for this value in convertVehicleType2Map is the literal "defaultCrusingDis",
     * spelled as the field is.
     */
    public String getDefaultCrusingDis() {
        return defaultCrusingDis;
    }

    public void setDefaultCrusingDis(String defaultCrusingDis) {
        this.defaultCrusingDis = defaultCrusingDis;
    }

    /**
     * Stored and returned unchanged; convertVehicleType2Map sends it under the key
     * "crusiseDisCpsParameter".
     */
    public String getCrusiseDisCpsParameter() {
        return crusiseDisCpsParameter;
    }

    public void setCrusiseDisCpsParameter(String crusiseDisCpsParameter) {
        this.crusiseDisCpsParameter = crusiseDisCpsParameter;
    }

    public String getCruiseControl() {
        return cruiseControl;
    }

    public void setCruiseControl(String cruiseControl) {
        this.cruiseControl = cruiseControl;
    }

    public String getPolepairs() {
        return polepairs;
    }

    public void setPolepairs(String polepairs) {
        this.polepairs = polepairs;
    }

    /**
     * Stored as text like every other size or count here, so arithmetic on it needs parsing by the
     * caller.
     */
    public String getWheelSize() {
        return wheelSize;
    }

    public void setWheelSize(String wheelSize) {
        this.wheelSize = wheelSize;
    }

    public String getBatteryNum() {
        return batteryNum;
    }

    public void setBatteryNum(String batteryNum) {
        this.batteryNum = batteryNum;
    }

    public String getDischargeCoefficient() {
        return dischargeCoefficient;
    }

    public void setDischargeCoefficient(String dischargeCoefficient) {
        this.dischargeCoefficient = dischargeCoefficient;
    }

    public String getBatteryAttenuationCoefficient() {
        return batteryAttenuationCoefficient;
    }

    public void setBatteryAttenuationCoefficient(String batteryAttenuationCoefficient) {
        this.batteryAttenuationCoefficient = batteryAttenuationCoefficient;
    }

    public String getTemperatureCoefficient() {
        return temperatureCoefficient;
    }

    public void setTemperatureCoefficient(String temperatureCoefficient) {
        this.temperatureCoefficient = temperatureCoefficient;
    }

    public String getEmptyUpperlimitVoltage() {
        return emptyUpperlimitVoltage;
    }

    public void setEmptyUpperlimitVoltage(String emptyUpperlimitVoltage) {
        this.emptyUpperlimitVoltage = emptyUpperlimitVoltage;
    }

    public String getEmptyLowerlimitVoltage() {
        return emptyLowerlimitVoltage;
    }

    public void setEmptyLowerlimitVoltage(String emptyLowerlimitVoltage) {
        this.emptyLowerlimitVoltage = emptyLowerlimitVoltage;
    }

    public String getEmptyWarnVoltage() {
        return emptyWarnVoltage;
    }

    public void setEmptyWarnVoltage(String emptyWarnVoltage) {
        this.emptyWarnVoltage = emptyWarnVoltage;
    }

    public String getMotorForward() {
        return motorForward;
    }

    public void setMotorForward(String motorForward) {
        this.motorForward = motorForward;
    }

    public String getSpeedLimitSwitch() {
        return speedLimitSwitch;
    }

    public void setSpeedLimitSwitch(String speedLimitSwitch) {
        this.speedLimitSwitch = speedLimitSwitch;
    }

    public String getDefaultPwmSpeedLimit() {
        return defaultPwmSpeedLimit;
    }

    public void setDefaultPwmSpeedLimit(String defaultPwmSpeedLimit) {
        this.defaultPwmSpeedLimit = defaultPwmSpeedLimit;
    }

    /**
     * hornVolume is the last base field copied into the map by convertVehicleType2Map.
     */
    public String getHornVolume() {
        return hornVolume;
    }

    /**
     * Any new field added to this class also needs a put in convertVehicleType2Map, or it will be
     * left out of the map.
     */
    public void setHornVolume(String hornVolume) {
        this.hornVolume = hornVolume;
    }
}
