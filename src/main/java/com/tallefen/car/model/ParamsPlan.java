package com.tallefen.car.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A saved RK410 parameter plan: json holds a VTParamsRK410Config serialised with Gson, mobile the
 * user who created it. titleName and itemType also describe the list rows of
 * RK410ParamsConfigActivity (1 title, 2 saved plan, 3 fixed entry). Serializable because it is
 * passed between activities as "RK410_PARAMS".
 */
public class ParamsPlan implements Serializable {

	private Long id;

	//方案名称
	private String name;

	//参数配置JSON
	private String json;

	//标题名称
	private String titleName;

	//列表项类型
	private int itemType;

	//配置说明
	private String configNote;

	//创建时间
	private Date createTime;

	//创建人手机号
	private String mobile;

	public ParamsPlan() {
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

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getConfigNote() {
		return configNote;
	}

	public void setConfigNote(String configNote) {
		this.configNote = configNote;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
