/*
 * Turns a two-level fault code, made of a category code and a child code, into one description
 * string. The static lookup finds the category constant whose code matches. It then passes the
 * child code to that category's own enum and joins the two texts with a colon. Each child lookup
 * returns an empty string for an unknown child code, so such a result ends in a bare colon.
 */
package com.tallefen.car.common.dictionary;

public enum FaultCategoryCode {
	
	NONE_FAULT("无故障",0x00), 
	SWITCH_FAULT("开关故障",0x01), 
	VOLTAGE_FAULT("电压故障",0x02),
	CURRENT_FAULT("电流故障",0x03),
	ELECTRIC_FAULT("电机故障",0x04),
	IO_FAULT("通信故障",0x05),
	LIGHT_FAULT("灯故障",0x06),
	INSTRUMENT_FAULT("仪表故障",0x07),
	OTHER_FAULT("其他故障",0x09),
	USER_FAULT("用户判断故障",0x0a);
	;

	private String description;// 描述
	private int code;// 数值
	
	private FaultCategoryCode(String _des, int _code) {
		this.description = _des;
		this.code = _code;
	}
	
	
	/**
	 * Example: (0x03, 0x01) matches CURRENT_FAULT and yields "电流故障:过流". It returns null when code
	 * is 0x00 or has no category, such as 0x08.
	 */
	public static String getDescription(int code,int childCode) 
	{
		  String description = null;
		  for(FaultCategoryCode item : FaultCategoryCode.values())
		  {
		     if(item.getCode() != code)
		    	 continue;
		     switch (item) 
		     {
		     	// NONE_FAULT leaves description null, so a no-fault code gives null and not its
		     	// own text.
		     	case NONE_FAULT:
		     		break;
		     	case CURRENT_FAULT:
		     		description = item.getDescription() + ":" +  CurrentFaultCode.getDescription(childCode);
		     		break;
		     	case ELECTRIC_FAULT:
		     		description = item.getDescription() + ":" +  ElectricFaultCode.getDescription(childCode);
		     		break;
		     	case IO_FAULT:
		     		description = item.getDescription() + ":" +  IOFaultCode.getDescription(childCode);
		     		break;
		     	case INSTRUMENT_FAULT:
		     		description = item.getDescription() + ":" +  InstrumentFaultCode.getDescription(childCode);
		     		break;
		     	case LIGHT_FAULT:
		     		description = item.getDescription() + ":" +  LightFaultCode.getDescription(childCode);
		     		break;
		     	case SWITCH_FAULT:
		     		description = item.getDescription() + ":" +  SwitchFaultCode.getDescription(childCode);
		     		break;
		     	case VOLTAGE_FAULT:
		     		description = item.getDescription() + ":" +  VoltageFaultCode.getDescription(childCode);
		     		break;
		     	case OTHER_FAULT:
		     		description = item.getDescription() + ":" +  OtherFaultCode.getDescription(childCode);
		     		break;
		     	case USER_FAULT:
		     		description = item.getDescription() + ":" +  JudgeFaultCode.getDescription(childCode);
		     		break;
		     	// Every current constant has its own case, so this branch only runs for a constant
		     	// added later without one.
		     	default :
		     		description = item.getDescription();
		     		break;
		        }
		        // Stops the scan at the first matching category; the codes are distinct, so no
		        // later item could match.
		        break;
		    }
		    
			return description;
	}
	
	public String getDescription() {
		return description;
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
