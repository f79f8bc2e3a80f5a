/*
 * Decodes a diagnostic byte array into a list of named fault groups, each holding FaultItem
 * entries that have a name and an ok flag. The one static method reads bytes[0] to bytes[3]
 * position by position through ByteConvert.get for the controller, battery, motor and
 * communication groups. It then reads one value from ByteConvert.bytesToUshort(bytes, 4) and
 * splits its positions into switch, sensor and other groups. A read value of 1 makes an item
 * faulty (f_ok false), and any other value makes it ok. An array shorter than four bytes throws
 * ArrayIndexOutOfBoundsException at the first direct index past its end.
 */
package com.tallefen.car.model;

import app.akexorcist.bluetoothspp.ByteConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 电助车故障检测
 */
public class ElectricCarReport implements Serializable {

	/**
	 * 设置电动车故障信息
	 */
	public static List<FaultType> setElectricCarFaultState(byte[] bytes) throws Exception{
		// Groups are appended unconditionally in a fixed order: controller, battery, motor,
		// communication, switch, sensor, other. Every call returns seven groups, and each listed
		// name always appears whether it is faulty or ok.
		List<FaultType> faultList=new ArrayList<FaultType>();
		//控制器
		String[] controlerNames = {"MOSFET故障", "静态电流故障"};
		FaultType type=new FaultType();
		FaultItem faultItem;
		List<FaultItem> faultItemList=new ArrayList<FaultItem>();
		// Only positions 0 and 1 of bytes[0] feed this loop. Positions 2 to 6 are never read, and
		// position 7 is handled next, so the controller group ends with three items.
		for(int i=0;i<controlerNames.length;i++){
			faultItem = new FaultItem() ;
			if( ByteConvert.get(bytes[0], i) == 1) {
				faultItem.setF_name(controlerNames[i]);
				faultItem.setF_ok(false);
				faultItemList.add(faultItem);
			}else{
				faultItem.setF_name(controlerNames[i]);
				faultItem.setF_ok(true);
				faultItemList.add(faultItem);
			}
		}
		
		// Position 7 of bytes[0] becomes the lock item, the third entry in the controller group.
		if(ByteConvert.get(bytes[0], 7) == 1) {
			faultItem = new FaultItem() ;
			faultItem.setF_name("锁车异常");
			faultItem.setF_ok(false);
			faultItemList.add(faultItem);
		}else {
			faultItem = new FaultItem() ;
			faultItem.setF_name("锁车异常");
			faultItem.setF_ok(true);
			faultItemList.add(faultItem);
		}
		type.setT_name("控制器");
		type.setCheck_list(faultItemList);
		faultList.add(type);
		
		
		
		//电瓶
		String[] batteryNames = {"过高","不足","滞回","一次欠压","二次欠压","过低"};
		type=new FaultType();
		faultItemList=new ArrayList<FaultItem>();
		// Battery items come from positions 0 to 5 of bytes[1], one item per name in array order.
		for(int i=0;i<batteryNames.length;i++){
			faultItem = new FaultItem() ;
			if( ByteConvert.get(bytes[1], i) == 1) {
				faultItem.setF_name(batteryNames[i]);
				faultItem.setF_ok(false);
				faultItemList.add(faultItem);
			}else{
				faultItem.setF_name(batteryNames[i]);
				faultItem.setF_ok(true);
				faultItemList.add(faultItem);
			}
		}
		type.setT_name("电池");
		type.setCheck_list(faultItemList);
		faultList.add(type);
		
		
		
		//电机
		String[] motorNames = {"霍尔","缺相","堵转"};
		type=new FaultType();
		faultItemList=new ArrayList<FaultItem>();
		// Motor items come from positions 0 to 2 of bytes[2].
		for(int i=0;i<motorNames.length;i++){
			faultItem = new FaultItem() ;
			if( ByteConvert.get(bytes[2], i) == 1) {
				faultItem.setF_name(motorNames[i]);
				faultItem.setF_ok(false);
				faultItemList.add(faultItem);
			}else{
				faultItem.setF_name(motorNames[i]);
				faultItem.setF_ok(true);
				faultItemList.add(faultItem);
			}
		}
		type.setT_name("电机");
		type.setCheck_list(faultItemList);
		faultList.add(type);
		
		
		
		//通讯
		String[] communicationNames = {"接收误码","发送无回应"};
		type=new FaultType();
		faultItemList=new ArrayList<FaultItem>();
		// Communication items come from positions 0 and 1 of bytes[3].
		for(int i=0;i<communicationNames.length;i++){
			faultItem = new FaultItem() ;
			if( ByteConvert.get(bytes[3], i) == 1) {
				faultItem.setF_name(communicationNames[i]);
				faultItem.setF_ok(false);
				faultItemList.add(faultItem);
			}else{
				faultItem.setF_name(communicationNames[i]);
				faultItem.setF_ok(true);
				faultItemList.add(faultItem);
			}
		}
		type.setT_name("通讯");
		type.setCheck_list(faultItemList);
		faultList.add(type);
		
		
		//开关、传感器、其他
		List<FaultItem> otheritemList = null;
		List<FaultItem> switchitemList = null;
		List<FaultItem> sensoritemList = null;
		// This array only sets the loop count (7). Item names come from the literals in each
		// branch, so position 4 is shown as "震动告警传感器" and not as the array entry.
		String[] codition=new String[]{"温度过高","喇叭","转把","刹把","告警传感器故障","蓝牙2.1故障","蓝牙4.0故障"};
		FaultItem item;
		FaultType switchType=new FaultType();
		switchitemList=new ArrayList<FaultItem>();
		FaultType sensorType=new FaultType();
		sensoritemList=new ArrayList<FaultItem>();
		FaultType otherType=new FaultType();
		otheritemList=new ArrayList<FaultItem>();
		// Each index goes to exactly one list: 1 to 3 go to switch, 4 to sensor, and 0, 5 and 6 to
		// other. This gives switch three items, sensor one item and other three items, with switch
		// items in the order 喇叭, 转把, 刹把.
		for(int i=0;i<codition.length;i++){
			item=new FaultItem();
			if(i==1) {
				// The same bytesToUshort(bytes, 4) call is repeated in every branch, and the
				// position checked is the loop index i.
				if(ByteConvert.get(ByteConvert.bytesToUshort(bytes, 4), i)==1){
					item.setF_name("喇叭");
					item.setF_ok(false);
				}else{
					item.setF_name("喇叭");
					item.setF_ok(true);
				}
				switchitemList.add(item);
			}else if(i==2) {
				if(ByteConvert.get(ByteConvert.bytesToUshort(bytes, 4), i)==1){
					item.setF_name("转把");
					item.setF_ok(false);
				}else{
					item.setF_name("转把");
					item.setF_ok(true);
				}
				switchitemList.add(item);
			}else if(i==3) {
				if(ByteConvert.get(ByteConvert.bytesToUshort(bytes, 4), i)==1){
					item.setF_name("刹把");
					item.setF_ok(false);
				}else{
					item.setF_name("刹把");
					item.setF_ok(true);
				}
				switchitemList.add(item);
			}
			
			if(i==4) {
				if(ByteConvert.get(ByteConvert.bytesToUshort(bytes, 4), i)==1){
					item.setF_name("震动告警传感器");
					item.setF_ok(false);
				}else{
					item.setF_name("震动告警传感器");
					item.setF_ok(true);
				}
				sensoritemList.add(item);
			}
			
			if(i==0) {
				if(ByteConvert.get(ByteConvert.bytesToUshort(bytes, 4), i)==1){
					item.setF_name("温度过高");
					item.setF_ok(false);
				}else{
					item.setF_name("温度过高");
					item.setF_ok(true);
				}
				otheritemList.add(item);
			}else if(i==5){
				if(ByteConvert.get(ByteConvert.bytesToUshort(bytes, 4), i)==1){
					item.setF_name("蓝牙2.1故障");
					item.setF_ok(false);
				}else{
					item.setF_name("蓝牙2.1故障");
					item.setF_ok(true);
				}
				otheritemList.add(item);
			}else if(i==6){
				if(ByteConvert.get(ByteConvert.bytesToUshort(bytes, 4), i)==1){
					item.setF_name("蓝牙4.0故障");
					item.setF_ok(false);
				}else{
					item.setF_name("蓝牙4.0故障");
					item.setF_ok(true);
				}
				otheritemList.add(item);
			}
		}
		
		// The three combined groups are added after communication, so their indexes in the result
		// are 4, 5 and 6.
		switchType.setT_name("开关");
		switchType.setCheck_list(switchitemList);
		faultList.add(switchType);
		
		sensorType.setT_name("传感器");
		sensorType.setCheck_list(sensoritemList);
		faultList.add(sensorType);
		
		otherType.setT_name("其他");
		otherType.setCheck_list(otheritemList);
		faultList.add(otherType);
		return faultList;
		
	}
}
