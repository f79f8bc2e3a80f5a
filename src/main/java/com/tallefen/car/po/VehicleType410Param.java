/*
 * Holds one vehicle type's configuration as a flat set of fields: identity (id, brand, type) plus
 * controller, motor, battery and feature settings. Values arrive in one of two ways.
 * convertFromJson copies them from a VehicleTypeData410 and its nested VTParamsRK410, or callers
 * use the setters. Every field is also public, so callers may read and write them directly, and
 * the accessors add no checking. Apart from id and alarmSwitch, each setting is kept as a String
 * exactly as received, so any numeric parsing, unit handling or range checking must happen in the
 * code that consumes these values.
 */
package com.tallefen.car.po;

import com.tallefen.car.model.VTParamsRK410;
import com.tallefen.car.model.VehicleTypeData410;

/**
 * Mutable and without synchronization: an instance filled by convertFromJson can still be changed
 * field by field afterwards, so sharing one across threads needs outside locking.
 */
public class VehicleType410Param {
	/**
	 * A boxed Long, so it stays null until assigned; convertFromJson overwrites it with whatever
	 * vd.getId() returns, null included.
	 */
	public Long id;
	public String brandName;// 生产商
	public String vehicleType;// 车型
	/**
	 * This and the three speed settings after it are stored as text; nothing in this class checks
	 * that they are numeric or compares them with each other.
	 */
	public String highestSpeed;// 最高车速
	public String pushSpeed;// 推车速度
	public String backSpeed;// 后退速度
	public String repairSpeed;// 维修档速度
	public String mileageSwitch;// 里程功能开关
	/**
	 * Gear count, gear names and gear parameters are independent strings here; nothing checks that
	 * they agree, so any consumer that combines them must not assume they do.
	 */
	public String gearsNum;// 档位数量
	public String gearsName;// 档位名称
	public String gearsParameter;// 档位参数
	public String turbo;// 涡流采样
	public String powerSaveSwitch;// 省电功能开关
	public String powerSaveCondition;// 省电触发车速
	public String shakeLevel;// 防盗震动力度
	public String shakeAlarmType;// 防盗报警类型
	public String lcdDisplayType;// LCD显示类型

	public String autoHold;// 自动驻车
	public String autoFortify;// 自动设防
	public String pwmSwitchTime;// PWM 开关时间
	public String pwmDeadzoneTime;// PWM 死区时间
	public String motorHallAngle;// 电机霍尔角度
	public String motorPhaseSequence;// 电机相序
	public String motorMaxElectric;// 电机最大电流
	public String batteryNominalVoltage;// 电池标称电压
	public String batteryRatedCapacity;// 电池电量
	public String lockSwitch;// 锁车开关
	/**
	 * The only primitive setting. It defaults to 0 rather than null, and convertFromJson writes it
	 * only when rk410 is present. A type without rk410 data therefore keeps 0, or an earlier
	 * value, which cannot be told apart from an explicit 0.
	 */
	public int alarmSwitch;// 报警开关
	public String batteryNum;// 数量
	public String dischargeCoefficient;// 放电系数
	public String batteryAttenuationCoefficient;// 电池衰减系数
	public String temperatureCoefficient;// 温度系数
	public String emptyUpperlimitVoltage;// 空载电池电压上限
	public String emptyLowerlimitVoltage;// 空载电池电压下限
	public String emptyWarnVoltage;// 空载提醒电压
	public String defaultCrusingDis;// 默认续航里程
	public String crusiseDisCpsParameter;// 续航距离补偿参数
	public String cruiseControl;// 巡航控制
	public String polepairs;// 电机极对数
	public String wheelSize;// 轮胎尺寸
	
	/**
	 * The accessors from here to setEmptyWarnVoltage are plain pass-throughs to the public fields
	 * and do not follow field order. A new setting needs its field, its accessors and its own copy
	 * line in convertFromJson, or it is never filled from VehicleTypeData410.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	public String getHighestSpeed() {
		return highestSpeed;
	}
	public void setHighestSpeed(String highestSpeed) {
		this.highestSpeed = highestSpeed;
	}
	public String getPushSpeed() {
		return pushSpeed;
	}
	public void setPushSpeed(String pushSpeed) {
		this.pushSpeed = pushSpeed;
	}
	public String getBackSpeed() {
		return backSpeed;
	}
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
	public String getGearsNum() {
		return gearsNum;
	}
	public void setGearsNum(String gearsNum) {
		this.gearsNum = gearsNum;
	}
	public String getGearsName() {
		return gearsName;
	}
	public void setGearsName(String gearsName) {
		this.gearsName = gearsName;
	}
	public String getGearsParameter() {
		return gearsParameter;
	}
	public void setGearsParameter(String gearsParameter) {
		this.gearsParameter = gearsParameter;
	}
	public String getTurbo() {
		return turbo;
	}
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
	 * Takes and returns a primitive int, unlike the String accessors around it, so the alarm
	 * switch cannot be cleared to null.
	 */
	public int getAlarmSwitch() {
		return alarmSwitch;
	}
	public void setAlarmSwitch(int alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}
	public String getDefaultCrusingDis() {
		return defaultCrusingDis;
	}
	public void setDefaultCrusingDis(String defaultCrusingDis) {
		this.defaultCrusingDis = defaultCrusingDis;
	}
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
	public void setBatteryAttenuationCoefficient(
			String batteryAttenuationCoefficient) {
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
	/**
	 * Copies values from an already-built VehicleTypeData410; no text parsing happens here despite
	 * the name. vd must not be null, since vd.getId() is called unconditionally. The copied values
	 * are Strings, a Long and an int, all immutable, so later changes to vd do not reach this
	 * object.
	 */
	public void convertFromJson(VehicleTypeData410 vd){
		// These three are copied on every call, so a reused instance always gets the new id, brand
		// and type even when the rk410 block below is skipped.
		this.id = vd.getId();
		this.brandName = vd.getBrandName();// 生产商
		this.vehicleType = vd.getVehicleType();// 车型
		VTParamsRK410 rk410 = vd.getRk410();
		// When rk410 is null, every setting below is left untouched. A fresh instance keeps nulls
		// and 0, while a reused instance keeps the previous vehicle type's settings next to the
		// new id, brand and type. Use a new instance if that mix matters.
		if (rk410 != null) {
			this.highestSpeed = rk410.getHighestSpeed();// 最高车速
			this.pushSpeed = rk410.getPushSpeed();// 推车速度
			this.backSpeed = rk410.getBackSpeed();// 后退速度
			this.repairSpeed = rk410.getRepairSpeed();// 维修档速度
			this.mileageSwitch = rk410.getMileageSwitch();// 里程功能开关
			this.gearsNum = rk410.getGearsNum();// 档位数量
			this.gearsName = rk410.getGearsName();// 档位名称
			this.gearsParameter = rk410.getGearsParameter();// 档位参数
			this.turbo = rk410.getTurbo();// 涡流采样
			this.powerSaveSwitch = rk410.getPowerSaveSwitch();// 省电功能开关
			this.powerSaveCondition = rk410.getPowerSaveCondition();// 省电触发车速
			this.shakeLevel = rk410.getShakeLevel();// 防盗震动力度
			this.shakeAlarmType = rk410.getShakeAlarmType();// 防盗报警类型
			this.lcdDisplayType = rk410.getLcdDisplayType();// LCD显示类型
			this.autoHold = rk410.getAutoHold();// 自动驻车
			this.autoFortify = rk410.getAutoFortify();// 自动设防
			this.pwmSwitchTime = rk410.getPwmSwitchTime();// PWM 开关时间
			this.pwmDeadzoneTime = rk410.getPwmDeadzoneTime();// PWM 死区时间
			this.motorHallAngle = rk410.getMotorHallAngle();// 电机霍尔角度
			this.motorPhaseSequence = rk410.getMotorPhaseSequence();// 电机相序
			this.motorMaxElectric = rk410.getMotorMaxElectric();// 电机最大电流
			this.batteryNominalVoltage = rk410.getBatteryNominalVoltage();// 电池标称电压
			this.batteryRatedCapacity = rk410.getBatteryRatedCapacity();// 电池电量
			this.lockSwitch = rk410.getLockSwitch();// 锁车开关
			this.alarmSwitch = rk410.getAlarmSwitch();// 报警开关
			this.defaultCrusingDis = rk410.getDefaultCrusingDis();// 默认续航里程
			this.crusiseDisCpsParameter = rk410.getCrusiseDisCpsParameter();// 续航距离补偿参数
			this.cruiseControl = rk410.getCruiseControl();// 巡航控制
			this.polepairs = rk410.getPolepairs();// 电机极对数
			this.wheelSize = rk410.getWheelSize();// 轮胎尺寸
			// The battery block from here down is copied one-to-one in the same way; a field added
			// to VTParamsRK410 needs its own line here or it never reaches this object.
			this.batteryNum = rk410.getBatteryNum();// 数量
			this.dischargeCoefficient = rk410.getDischargeCoefficient();// 放电系数
			this.batteryAttenuationCoefficient = rk410.getBatteryAttenuationCoefficient();// 电池衰减系数
			this.temperatureCoefficient = rk410.getTemperatureCoefficient();// 温度系数
			this.emptyUpperlimitVoltage = rk410.getEmptyUpperlimitVoltage();// 空载电池电压上限
			this.emptyLowerlimitVoltage = rk410.getEmptyLowerlimitVoltage();// 空载电池电压下限
			this.emptyWarnVoltage = rk410.getEmptyWarnVoltage();// 空载提醒电压
		}
	}
}
