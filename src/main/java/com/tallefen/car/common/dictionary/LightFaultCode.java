/*
 * Maps child codes 0x00 to 0x09 of fault category 0x06 to description text; JudgeFaultCode reuses
 * the same names and texts for 0x01 to 0x09.
 */
package com.tallefen.car.common.dictionary;

public enum LightFaultCode {
	
	ZC("灯正常无故障",0x00), 
	QZZD("前左转灯",0x01), 
	QYZD("前右转灯",0x02),
	YGD("远光灯",0x03),
	JGD("近光灯",0x04),
	QXCD("前行车灯",0x05),
	HZZD("后左转灯",0x06),
	HYZD("后右转灯",0x07),
	HSCD("后刹车灯",0x08),
	HXCD("后行车灯",0x09);
	;

	private String description;// 描述
	private int code;// 数值
	
	private LightFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	/**
	 * Scans in declaration order, so for example 0x08 returns "后刹车灯" while 0x0a returns an empty
	 * string.
	 */
	public static String getDescription(int code)
	{
		 for (LightFaultCode c : LightFaultCode.values()) 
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
