package com.tallefen.car.model;

import java.io.Serializable;

/**
 * Details of a device found by serial number; passed to the detail screen as the "UD" extra.
 * produceDate is "yyyy-MM..." and buyTime / expirationDate are "yyyy-MM-dd" strings.
 */
public class UeDetailBean implements Serializable {

	private String brandName;
	private String typeName;
	private String produceDate;
	private String buyTime;
	private String expirationDate;

	public String getBrandName() {
		return brandName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getProduceDate() {
		return produceDate;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public String getExpirationDate() {
		return expirationDate;
	}
}
