/*
 * Gson model of one exchange list entry, with public string fields and a nested
 * MyExchangeDetailItem read from "detail".
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 我的兑换
 */
public class MyExchangeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
    @SerializedName("exid")
    public String exid;
    
    @SerializedName("mount")
    public String mount;
    @SerializedName("use_score")
    public String userScore;
    @SerializedName("username")
    public String username;
    @SerializedName("ctime")
    public String exchangeTime;
    @SerializedName("detail")
    public  MyExchangeDetailItem detailItem;
}
