/*
 * Gson-mapped exchange record with string fields for id, amount, points used, creation time and
 * user name, plus a nested IntegralItem read from "detail", each exposed through a plain getter
 * and setter.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 兑换实体内容
 */
public class ExchageItem implements Serializable{
	private static final long serialVersionUID = 1L;

	@SerializedName("exid")
    private String exid = "";
    
	@SerializedName("mount")
    private String mount = "";
    
	@SerializedName("use_score")
    private String useScore = "";
	@SerializedName("ctime")	 
    private String date = "";
	@SerializedName("username")	  
    private String username = "";
    
	@SerializedName("detail")
    private IntegralItem integralItem = null;//获取IntegralItem数据
    
    

	
	public String getExid() {
		return exid;
	}

	public void setExid(String exid) {
		this.exid = exid;
	}

	public String getMount() {
		return mount;
	}

	public void setMount(String mount) {
		this.mount = mount;
	}

	public String getUseScore() {
		return useScore;
	}

	public void setUseScore(String useScore) {
		this.useScore = useScore;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public IntegralItem getIntegralItem() {
		return integralItem;
	}

	public void setIntegralItem(IntegralItem integralItem) {
		this.integralItem = integralItem;
	}
	
	
}
