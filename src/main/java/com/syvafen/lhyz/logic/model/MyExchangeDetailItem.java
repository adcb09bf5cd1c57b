/*
 * Gson model for the details of one exchange: shop name and icon, points required, start and end
 * times, description and tips, all held as strings.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 我的兑换列表
 */
public class MyExchangeDetailItem implements Serializable {
	private static final long serialVersionUID = 1L;
	//兑换id
	@SerializedName("id")
    private String id = "";
	//店铺名称
    @SerializedName("shop_name")
    public String shopName = "";
	//店铺图标
    @SerializedName("shop_url")
    public String shopUrl = "";
    //兑换积分
    @SerializedName("score")
    public String score = "";
    //开始时间
    @SerializedName("stime")
    public String stime = "";
    //结束时间
    @SerializedName("etime")
    public String etime = "";
    //兑换描述
    @SerializedName("desc")
    public String description = "";
  //使用小贴士
    @SerializedName("tips")
    public String tips = "";

}
