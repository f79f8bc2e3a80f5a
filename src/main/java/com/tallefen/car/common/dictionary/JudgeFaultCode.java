/*
 * Maps child codes of fault category 0x0a to description text. The codes fall into groups. Codes
 * 0x01 to 0x09 repeat LightFaultCode's names and texts. Codes 0x10 to 0x18 are
 * InstrumentFaultCode's 0x01 to 0x09 with a prefix added to the text. Codes 0x20 to 0x26 stand
 * alone, and 0xff is added on its own.
 */
package com.tallefen.car.common.dictionary;

public enum JudgeFaultCode {
	
	ZC("用户判断正常无故障",0x00), 
	QZZD("前左转灯",0x01), 
	QYZD("前右转灯",0x02),
	YGD("远光灯",0x03),
	JGD("近光灯",0x04),
	QXCD("前行车灯",0x05),
	HZZD("后左转灯",0x06),
	HYZD("后右转灯",0x07),
	HSCD("后刹车灯",0x08),
	HXCD("后行车灯",0x09),
	
	YBZZXS("仪表左转显示",0x10),
	YBYZXS("仪表右转显示",0x11),
	YBDDXS("仪表大灯显示",0x12),
	YBBJDXS("仪表背景灯显示",0x13),
	YBSDXS("仪表速度显示",0x14),
	YBDLXS("仪表电量显示",0x15),
	YBGDXS("仪表高速显示",0x16),
	YBZSXS("仪表中速显示",0x17),
	YBDSXS("仪表低速显示",0x18),
	
	SCSL("刹车失灵",0x20),
	ZBWX("转把无效",0x21),
	ZBCD("转把迟钝",0x22),
	LB("喇叭",0x23),
	LTP("轮胎破",0x24),
	XLD("线路断",0x25),
	DCH("电池坏",0x26),
	BGZ("不工作",0xff)
	
	
	;

	private String description;// 描述
	private int code;// 数值
	
	private JudgeFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	/**
	 * Codes in the gaps between groups, such as 0x0a or 0x19, have no constant and return an empty
	 * string.
	 */
	public static String getDescription(int code)
	{
		 for (JudgeFaultCode c : JudgeFaultCode.values()) 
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
