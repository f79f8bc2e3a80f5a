/*
 * Parsed form of the device list reply, holding state, message and nested device JSON.
 * getRK600List flattens the accessory units of all devices into RK600 records. convertJson2Bean
 * maps the devices into CGDevice entries inside a UEListBean, whose save methods then write them
 * to the database. Neither method changes this object.
 */
package com.tallefen.car.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UEListJson {
	private String message;
	private int state;
	private ArrayList<CGDeviceJson> data;

	/**
	 * Returns null when data is null, and an empty list when no device has accessories. Each
	 * record takes its parent device's ueSn, so two accessories under one device yield two rows
	 * sharing that ueSn. Service status starts at "0" and online state stays unset.
	 */
	public List<RK600> getRK600List() {
		if (data == null) {
			return null;
		}
		List<RK600> rk600List = new ArrayList<RK600>();
		for (CGDeviceJson device : data) {
			List<RK600Json> list = device.getAccessoryUEs();
			if (list == null || list.size() <= 0) {
				continue;
			}
			for (RK600Json rk600 : list) {
				RK600 item = new RK600();
				item.setUeSn(device.getUeSn());
				item.setRk600Sn(rk600.getUeSn());
				item.setRk600Type(rk600.getUeType());
				item.setRk600SimNum(rk600.getSimPhone());
				item.setRk600Imsi(rk600.getImsi());
				item.setRk600ServiceStatus("0");
				item.setRk600ExpirationDate(rk600.getExpirationDate());
				rk600List.add(item);
			}
		}
		return rk600List;
	}

	/**
	 * A missing online state becomes "-1", and a missing ueStatus gives status "0". With no firm,
	 * the firm name, id and url stay unset. A null data list leaves the bean's data null.
	 */
	public UEListBean convertJson2Bean() {
		UEListBean bean = new UEListBean();
		bean.setState(state);
		bean.setMessage(message);
		if (data != null) {
			ArrayList<CGDevice> list = new ArrayList<CGDevice>();
			for (CGDeviceJson item : data) {
				CGDevice cgDevice = new CGDevice();
				cgDevice.setSpiritSn(item.getUeSn());
				cgDevice.setType(item.getType());
				cgDevice.setIsBind(item.getRelation());
				cgDevice.setMac2(item.getMac2());
				cgDevice.setMac(item.getMac());
				cgDevice.setAuthStatus(item.getAuthStatus());
				cgDevice.setNickName(item.getNickname());
				cgDevice.setPhotoUrl(item.getPhotoUrl());
				cgDevice.setIccid(item.getIccid());
				cgDevice.setImei(item.getImei());
				cgDevice.setSimNum(item.getSimPhone());
				cgDevice.setCreateTime(item.getCreateTime());
				cgDevice.setEffectDate(item.getExpirationDate());
				cgDevice.setOpencardDate(item.getOpenCardDate());
				UeStatusJson ueStatus = item.getUeStatus();

				cgDevice.setIsOnLine(TextUtils.isEmpty(item.getIsOnLine()) ? "-1" : item.getIsOnLine());
				if (ueStatus != null) {
					cgDevice.setStatus(String.valueOf(ueStatus.getStatus()));
				} else {
					cgDevice.setStatus(String.valueOf(0));
				}
				FirmJson firm = item.getFirm();
				if (firm != null) {
					cgDevice.setFirm(firm.getName());
					cgDevice.setFirmId(firm.getId());
					cgDevice.setUrl(firm.getUrl());
				}
				cgDevice.setVehicleTypeId(item.getVehicleTypeId());
				list.add(cgDevice);
			}
			bean.setData(list);
		}
		return bean;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<CGDeviceJson> getData() {
		return data;
	}

	public void setData(ArrayList<CGDeviceJson> data) {
		this.data = data;
	}
}
