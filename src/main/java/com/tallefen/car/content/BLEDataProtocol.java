/*
 * Models one Bluetooth frame as a type byte (read or write), an index byte for the setting, and a
 * payload. encode writes these in that order. decode, which the byte-array constructor calls,
 * splits a received frame the same way, so encoding a decoded frame gives back its bytes. length
 * and describe are plain fields; neither encode nor decode reads or sets them.
 */
package com.tallefen.car.content;

import java.util.Arrays;

public class BLEDataProtocol{
	
	
	public interface Type{
		public final static byte READ = 0x00;
		public final static byte WRITE = 0x01;
	}

	/**
	 * Several names share a value (Reboot and BTKey_CarMac are both 0x01; BTKey_AuthCode and
	 * CarParameter are both 0x02), so a decoded index cannot be mapped back to one name.
	 */
	public interface Index{
		public final static byte Authentication = 0x00;
		public final static byte Reboot = 0x01;
		public final static byte BTKey_CarMac = 0x01;
		public final static byte BTKey_AuthCode = 0x02;
		public final static byte CarParameter = 0x02;
		public final static byte BatteryParameter = 0x03;
		public final static byte GSensor = 0x04;
		public final static byte BT2_1 = 0x05;
		public final static byte BT4_0 = 0x06;
		public final static byte Governor = 0x07;
		public final static byte DebugModel = 0x08;
		public final static byte DriveConfig = 0x09;
		public final static byte KeyList = 0x0a;
		public final static byte AutoLock = 0x0d;
	}

	public final static byte SUCCESS = 0;
	public final static byte ERROR = 1;
	
	
	private byte type;
	private byte index;
	/**
	 * Not derived from org and not written by encode; it holds only what setLength stores.
	 */
	private byte length;
	private byte[] org;
	private String describe;

	public BLEDataProtocol(byte type,byte index,byte[] org){
		this.type = type;
		this.index = index;
		this.org = org;
	}
	
	public BLEDataProtocol(byte[] data){
		decode(data);
	}
	

	/**
	 * msg needs at least two bytes, or reading msg[1] throws. A two-byte frame gives an empty
	 * payload. For example, {0x01, 0x07, 0x05} decodes to type WRITE, index Governor and org
	 * {0x05}.
	 */
	public void decode(byte[] msg){

		this.type = msg[0];
		this.index = msg[1];
		this.org = Arrays.copyOfRange(msg, 2, msg.length);
		
	}

	/**
	 * org must be non-null. The output is always two bytes longer than the payload: type READ,
	 * index GSensor and org {0x0A} encode to {0x00, 0x04, 0x0A}.
	 */
	public byte[] encode(){

		byte[] msg = new byte[2 + org.length];
		msg[0] = type;
		msg[1] = index;
		// payload follows the type and index bytes
		for (int i = 0; i < org.length; i++){
			msg[i + 2] = org[i];
		}

		return msg;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public byte getIndex() {
		return index;
	}
	public void setIndex(byte index) {
		this.index = index;
	}
	public byte getLength() {
		return length;
	}
	public void setLength(byte length) {
		this.length = length;
	}
	public byte[] getOrg() {
		return org;
	}
	public void setOrg(byte[] org) {
		this.org = org;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}

}
