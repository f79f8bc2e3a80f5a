/*
 * Maps child codes 0x00 to 0x0c of fault category 0x01 to description text; FaultCategoryCode
 * calls the static lookup for that category.
 */
package com.tallefen.car.common.dictionary;

public enum SwitchFaultCode {
	
	ZC("开关正常",0x00), 
	SC("刹车",0x01), 
	ZB("转把",0x02),
	GSD("高速",0x03),
	DSD("低速",0x04), 
	ZZD("左转灯",0x05), 
	YZD("右转灯",0x06),
	DD("大灯",0x07),
	XCD("行车灯",0x08),
	YJD("远近灯",0x09), 
	LB("喇叭",0x0a), 
	DMS("电门锁",0x0b), 
	YJAJ("应急按键",0x0c);
	;

	private String description;// 描述
	private int code;// 数值
	
	private SwitchFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	/**
	 * Does a linear search of values(), so for example 0x0a returns "喇叭", while codes from 0x0d
	 * upward return an empty string.
	 */
	public static String getDescription(int code)
	{
		 for (SwitchFaultCode c : SwitchFaultCode.values()) 
		 {
			 if(c.getCode() == code)
			 {
				 return c.getDescription();
			 }	 
		 }
		 
		return "";		
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Each constant is a shared instance, so setting a code here changes what the static lookup
	 * matches for all callers.
	 */
	public void setCode(int code) {
		this.code = code;
	}

}
