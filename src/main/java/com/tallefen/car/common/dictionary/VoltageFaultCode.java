/*
 * Maps child codes 0x00 to 0x06 of fault category 0x02 to description text for use by
 * FaultCategoryCode.
 */
package com.tallefen.car.common.dictionary;

public enum VoltageFaultCode {
	
	ZC("电压正常无故障",0x00), 
	GG("过高",0x01), 
	DLBZ("电量不足",0x02),
	ZH("滞回",0x03),
	YCQY("一次欠压",0x04),
	ECQY("二次欠压",0x05),
	GD("过低",0x06)
	;

	private String description;// 描述
	private int code;// 数值
	
	private VoltageFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the text of the first constant whose code matches, for example "一次欠压" for 0x04,
	 * while 0x07 gives an empty string.
	 */
	public static String getDescription(int code)
	{
		 for (VoltageFaultCode c : VoltageFaultCode.values()) 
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

	public void setCode(int code) {
		this.code = code;
	}

}
