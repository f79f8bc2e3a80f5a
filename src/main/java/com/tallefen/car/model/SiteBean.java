package com.tallefen.car.model;

import java.util.List;

/**
 * A dealer or service site from get_dealer_area, cached in the Site table under the city it was
 * fetched for. brandNames comes from the server only and is not stored; SiteResponse copies its
 * first entry into brandName before saving.
 */
public class SiteBean {

	private Long id;

	//站点名称
	private String name;

	//地址
	private String address;

	//联系方式
	private String contact;

	//距离，单位米
	private Double distance;

	//所属城市（采集时的城市）
	private String city;

	//品牌名称
	private String brandName;

	//服务器返回的品牌列表，不入库
	private List<String> brandNames;

	public SiteBean() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public List<String> getBrandNames() {
		return brandNames;
	}
}
