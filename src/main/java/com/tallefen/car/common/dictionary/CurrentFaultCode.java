/*
 * Maps child codes 0x00 to 0x02 of fault category 0x03 to description text, and FaultCategoryCode
 * calls the static lookup for that category.
 */
package com.tallefen.car.common.dictionary;

public enum CurrentFaultCode {
	
	ZC("电流正常无故障",0x00), 
	GL("过流",0x01), 
	BNJ("BRAKE不能进",0x02);
	;

	private String description;// 描述
	private int code;// 数值
	
	private CurrentFaultCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	public static String getDescription(int code)
	{
		 for (CurrentFaultCode c : CurrentFaultCode.values()) 
		 {
			 if(c.getCode() == code)
			 {
				 return c.getDescription();
			 }	 
		 }
		 
		// Any code without a constant, such as 0x03 or -1, yields an empty string rather than
		// null.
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
