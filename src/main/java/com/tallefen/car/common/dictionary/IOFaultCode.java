/*
 * Maps child codes 0x00 to 0x03 of fault category 0x05 to description text through the static
 * lookup that FaultCategoryCode calls.
 */
package com.tallefen.car.common.dictionary;

public enum IOFaultCode {
	
	ZC("通信正常无故障",0x00), 
	LOST_PHONE_SIGN("中控不能收到手机信号",0x01), 
	LOST_CONTROLLER_SIGN("中控不能收到控制器信号",0x02),
	CONTROLLER_BWD("控制器波特率不稳定",0x03);
	;

	private String description;// 描述
	private int code;// 数值
	
	private IOFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	/**
	 * Does a linear scan over values() and returns the matching constant's description, or an
	 * empty string when none matches, for example 0x04.
	 */
	public static String getDescription(int code)
	{
		 for (IOFaultCode c : IOFaultCode.values()) 
		 {
			 if(c.getCode() == code)
			 {
				 return c.getDescription();
			 }	 
		 }
		 
		return "";		
	}
	
	/**
	 * Each enum constant is a single shared instance, so this changes the text that every later
	 * lookup returns for that code.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
