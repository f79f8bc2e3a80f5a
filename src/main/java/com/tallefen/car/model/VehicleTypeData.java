/*
 * Holds one vehicle model's parameters as a Serializable bean, with every numeric setting kept as
 * text. Most String setters normalise their input: null, empty, or a value that trims to "0" is
 * replaced with a fixed default, and anything else is stored exactly as passed, without trimming.
 * The defaults are applied only inside setters, since the fields themselves start as null, so a
 * field whose setter is never called reads back null. id, brandName, vehicleType and alarmSwitch
 * have plain setters with no fallback. toString prints id and every String field except
 * shakeSensitivity, and leaves out alarmSwitch.
 */
package com.tallefen.car.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Getters return whatever the matching setter last stored; no getter substitutes a default for a
 * null field.
 */
public class VehicleTypeData implements Serializable {

	/**
	 * Boxed Long, so it stays null until setId is called.
	 */
	private Long id;//	    integer($int64)

	private String batteryNum;

	private String batteryCapacity;

	private String batteryVoltage;

	private String brandName;

	private String polepairs;

	private String vehicleType;

	private String wheelSize;

	private String dischargeCoefficient;//放电系数默认150

	private String batteryAttenuationCoefficient;//默认100

	private String temperatureCoefficient;//温度系数默认100

	private String defaultCrusingDis;//默认 60

	private String crusiseDisCpsParameter;//默认150

	private String emptyUpperlimitVoltage;// 默认6500

	private String emptyLowerlimitVoltage;//默认 5750

	private String emptyWarnVoltage;//默认 6050

	private String cruiseControl;//Default 8

	private String percentageSpeed;//Default 45

	private String shakeSensitivity;//震动灵敏度，默认6

	private int alarmSwitch;//报警开关

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBatteryNum() {
		return batteryNum;
	}

	public void setBatteryNum(String batteryNum) {
		// TextUtils.isEmpty treats null and "" as empty. A padded " 0 " trims to "0" and becomes
		// "4", while "00", "0.0" or "   " pass the check and are kept as they are.
		if (TextUtils.isEmpty(batteryNum) || "0".equals(batteryNum.trim()))
			this.batteryNum = "4";

		else
			this.batteryNum = batteryNum;
	}

	public String getBatteryCapacity() {
		return batteryCapacity;
	}

	public void setBatteryCapacity(String batteryCapacity) {
		// Same rule as setBatteryNum: null, "" or " 0" become "12", while "24" stays "24".
		if (TextUtils.isEmpty(batteryCapacity) || "0".equals(batteryCapacity.trim()))
			this.batteryCapacity = "12";


		else
			this.batteryCapacity = batteryCapacity;
	}

	public String getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(String batteryVoltage) {
		// Uses the same "12" fallback as setBatteryCapacity; for example setBatteryVoltage("0")
		// stores "12" and setBatteryVoltage("48") stores "48".
		if (TextUtils.isEmpty(batteryVoltage) || "0".equals(batteryVoltage.trim()))
			this.batteryVoltage = "12";


		else
			this.batteryVoltage = batteryVoltage;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		// No fallback: null or "" is stored unchanged.
		this.brandName = brandName;
	}

	public String getPolepairs() {
		return polepairs;
	}

	public void setPolepairs(String polepairs) {
		// Fallback "22"; the trim is only used for the zero test, so " 10" is stored with its
		// leading space.
		if (TextUtils.isEmpty(polepairs) || "0".equals(polepairs.trim()))
			this.polepairs = "22";


		else
			this.polepairs = polepairs;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {

		// Stored as passed, including null, unlike most setters here.
		this.vehicleType = vehicleType;
	}

	public String getWheelSize() {
		return wheelSize;
	}

	public void setWheelSize(String wheelSize) {
		// Fallback "14" for null, "" or "0".
		if (TextUtils.isEmpty(wheelSize) || "0".equals(wheelSize.trim()))
			this.wheelSize = "14";


		else
			this.wheelSize = wheelSize;
	}

	public String getDischargeCoefficient() {
		return dischargeCoefficient;
	}

	public void setDischargeCoefficient(String dischargeCoefficient) {
		// Only a literal zero triggers the default: "0" gives "150", but "0.5" or "-1" are stored
		// untouched, and no range is checked.
		if (TextUtils.isEmpty(dischargeCoefficient) || "0".equals(dischargeCoefficient.trim()))
			this.dischargeCoefficient = "150";


		else
			this.dischargeCoefficient = dischargeCoefficient;
	}

	public String getBatteryAttenuationCoefficient() {
		return batteryAttenuationCoefficient;
	}

	public void setBatteryAttenuationCoefficient(String batteryAttenuationCoefficient) {
		// Fallback "100", the same as the temperature coefficient below.
		if (TextUtils.isEmpty(batteryAttenuationCoefficient) || "0".equals(batteryAttenuationCoefficient.trim()))
			this.batteryAttenuationCoefficient = "100";


		else
			this.batteryAttenuationCoefficient = batteryAttenuationCoefficient;
	}

	public String getTemperatureCoefficient() {
		return temperatureCoefficient;
	}

	public void setTemperatureCoefficient(String temperatureCoefficient) {
		if (TextUtils.isEmpty(temperatureCoefficient) || "0".equals(temperatureCoefficient.trim()))
			this.temperatureCoefficient = "100";


		else
			this.temperatureCoefficient = temperatureCoefficient;
	}

	public String getDefaultCrusingDis() {
		return defaultCrusingDis;
	}

	public void setDefaultCrusingDis(String defaultCrusingDis) {
		if (TextUtils.isEmpty(defaultCrusingDis) || "0".equals(defaultCrusingDis.trim()))
			this.defaultCrusingDis = "60";


		else
			this.defaultCrusingDis = defaultCrusingDis;
	}

	public String getCrusiseDisCpsParameter() {
		return crusiseDisCpsParameter;
	}

	public void setCrusiseDisCpsParameter(String crusiseDisCpsParameter) {
		if (TextUtils.isEmpty(crusiseDisCpsParameter) || "0".equals(crusiseDisCpsParameter.trim()))
			this.crusiseDisCpsParameter = "150";


		else
			this.crusiseDisCpsParameter = crusiseDisCpsParameter;
	}

	public String getEmptyUpperlimitVoltage() {
		return emptyUpperlimitVoltage;
	}

	public void setEmptyUpperlimitVoltage(String emptyUpperlimitVoltage) {
		// The three empty-voltage setters check each value on its own; nothing enforces lower
		// below warn below upper, so setting only the upper limit to "5000" leaves it below a
		// defaulted lower limit of "5750".
		if (TextUtils.isEmpty(emptyUpperlimitVoltage) || "0".equals(emptyUpperlimitVoltage.trim()))
			this.emptyUpperlimitVoltage = "6500";


		else
			this.emptyUpperlimitVoltage = emptyUpperlimitVoltage;
	}

	public String getEmptyLowerlimitVoltage() {
		return emptyLowerlimitVoltage;
	}

	public void setEmptyLowerlimitVoltage(String emptyLowerlimitVoltage) {
		if (TextUtils.isEmpty(emptyLowerlimitVoltage) || "0".equals(emptyLowerlimitVoltage.trim()))
			this.emptyLowerlimitVoltage = "5750";


		else
			this.emptyLowerlimitVoltage = emptyLowerlimitVoltage;
	}

	public String getEmptyWarnVoltage() {
		return emptyWarnVoltage;
	}

	public void setEmptyWarnVoltage(String emptyWarnVoltage) {
		if (TextUtils.isEmpty(emptyWarnVoltage) || "0".equals(emptyWarnVoltage.trim()))
			this.emptyWarnVoltage = "6050";


		else
			this.emptyWarnVoltage = emptyWarnVoltage;
	}

	public String getCruiseControl() {
		return cruiseControl;
	}

	public void setCruiseControl(String cruiseControl) {
		// Fallback "8"; any non-zero text, even non-numeric, is accepted.
		if (TextUtils.isEmpty(cruiseControl) || "0".equals(cruiseControl.trim()))
			this.cruiseControl = "8";


		else
			this.cruiseControl = cruiseControl;
	}

	public String getPercentageSpeed() {
		return percentageSpeed;
	}

	public void setPercentageSpeed(String percentageSpeed) {
		if (TextUtils.isEmpty(percentageSpeed) || "0".equals(percentageSpeed.trim()))
			this.percentageSpeed = "45";


		else
			this.percentageSpeed = percentageSpeed;
	}

	public String getShakeSensitivity() {
		return shakeSensitivity;
	}

	public void setShakeSensitivity(String shakeSensitivity) {
		// Fallback "6"; the stored value does not appear in toString output.
		if (TextUtils.isEmpty(shakeSensitivity) || "0".equals(shakeSensitivity.trim()))
			this.shakeSensitivity = "6";


		else
			this.shakeSensitivity = shakeSensitivity;
	}

	public int getAlarmSwitch() {
		return alarmSwitch;
	}

	/**
	 * Plain int with no fallback; a value never set reads 0.
	 */
	public void setAlarmSwitch(int alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}

	@Override
	public String toString() {
		return "VehicleTypeData{" +
				"id=" + id +
				", batteryCapacity='" + batteryCapacity + '\'' +
				", batteryNum='" + batteryNum + '\'' +
				", batteryVoltage='" + batteryVoltage + '\'' +
				", brandName='" + brandName + '\'' +
				", polepairs='" + polepairs + '\'' +
				", vehicleType='" + vehicleType + '\'' +
				", wheelSize='" + wheelSize + '\'' +
				", dischargeCoefficient='" + dischargeCoefficient + '\'' +
				", batteryAttenuationCoefficient='" + batteryAttenuationCoefficient + '\'' +
				", temperatureCoefficient='" + temperatureCoefficient + '\'' +
				", defaultCrusingDis='" + defaultCrusingDis + '\'' +
				", crusiseDisCpsParameter='" + crusiseDisCpsParameter + '\'' +
				", emptyUpperlimitVoltage='" + emptyUpperlimitVoltage + '\'' +
				", emptyLowerlimitVoltage='" + emptyLowerlimitVoltage + '\'' +
				", emptyWarnVoltage='" + emptyWarnVoltage + '\'' +
				", cruiseControl='" + cruiseControl + '\'' +
				", percentageSpeed='" + percentageSpeed + '\'' +
				'}';
	}
}
