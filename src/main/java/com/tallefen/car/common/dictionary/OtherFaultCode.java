/*
 * Maps child codes 0x00 and 0x01 of fault category 0x09 to description text for
 * FaultCategoryCode's combined lookup.
 */
package com.tallefen.car.common.dictionary;

public enum OtherFaultCode {
	
	ZC("其他正常无故障",0x00), 
	LB("喇叭",0x01);
	;

	private String description;// 描述
	private int code;// 数值
	
	private OtherFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	public static String getDescription(int code)
	{
		 for (OtherFaultCode c : OtherFaultCode.values()) 
		 {
			 if(c.getCode() == code)
			 {
				 return c.getDescription();
			 }	 
		 }
		 
		// Any other code, including 0x02, returns an empty string and never null.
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
