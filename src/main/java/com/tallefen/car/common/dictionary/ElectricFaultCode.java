/*
 * Maps child codes 0x00 to 0x03 of fault category 0x04 to description text, and FaultCategoryCode
 * calls the static lookup for that category.
 */
package com.tallefen.car.common.dictionary;

public enum ElectricFaultCode {
	
	ZC("电机正常",0x00), 
	QX("缺相",0x01), 
	HE("霍尔",0x02),
	DZ("堵转",0x03);
	;

	private String description;// 描述
	private int code;// 数值
	
	private ElectricFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	/**
	 * Scans values() in declaration order and returns the first constant whose code equals the
	 * argument; the codes here are distinct, so at most one can match.
	 */
	public static String getDescription(int code)
	{
		 for (ElectricFaultCode c : ElectricFaultCode.values()) 
		 {
			 if(c.getCode() == code)
			 {
				 return c.getDescription();
			 }	 
		 }
		 
		// An unmatched code returns an empty string, which the category lookup then appends after
		// the colon.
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
