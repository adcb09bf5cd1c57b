/*
 * Holds one public-bicycle station read from JSON by Gson, where each @SerializedName names the
 * source key, e.g. "bid" fills id and "meter" fills bikeDistance, which is a String, not a number.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 公共自行车单项Item
 */
public class BicycleItem implements Serializable {

	private static final long serialVersionUID = 8566078269896366915L;

	/** 自行车ID */
	@SerializedName("bid")
	public long id;

	/** 自行车站点名称 */
	@SerializedName("bname")
	public String name;

	/** 地址 */
	@SerializedName("address")
	public String bikeAddr;
	
	/** 距离 */
	@SerializedName("meter")
	public String bikeDistance;
	/** 纬度*/
	@SerializedName("latitude")
	public double lat;
	/** 经度*/
	@SerializedName("longitude")
	public double lan;

	

	
}
