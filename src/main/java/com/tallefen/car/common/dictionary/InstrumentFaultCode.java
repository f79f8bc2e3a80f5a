/*
 * Maps child codes 0x00 to 0x09 of fault category 0x07 to description text through the static
 * lookup that FaultCategoryCode calls.
 */
package com.tallefen.car.common.dictionary;

public enum InstrumentFaultCode {
	
	ZC("仪表正常无故障",0x00), 
	ZZXS("左转显示",0x01), 
	YZXS("右转显示",0x02),
	DDXS("大灯显示",0x03),
	BJDXS("背景灯显示",0x04),
	SDXS("速度显示",0x05),
	DLXS("电量显示",0x06),
	GSXS("高速显示",0x07),
	ZSXS("中速显示",0x08),
	DSXS("低速显示",0x09);
	;

	private String description;// 描述
	private int code;// 数值
	
	private InstrumentFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the text of the constant whose code matches, for example "速度显示" for 0x05, while 0x0a
	 * and above give an empty string.
	 */
	public static String getDescription(int code)
	{
		 for (InstrumentFaultCode c : InstrumentFaultCode.values()) 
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
	 * Constants are shared, so changing a code affects every caller and can make the static lookup
	 * match a different constant or none.
	 */
	public void setCode(int code) {
		this.code = code;
	}

}
