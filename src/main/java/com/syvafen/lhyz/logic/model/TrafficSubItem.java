/*
 * One flight or coach run as Gson maps it from snake_case keys into public string fields. Times,
 * price and remaining tickets are all raw text, so ordering or counting them needs parsing first.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 航班、客运班次项
 */
public class TrafficSubItem implements Serializable {

	private static final long serialVersionUID = 741174757260753116L;

	/** 出发时间 */
	@SerializedName("start_time")
	public String startTime;

	/** 到达时间 */
	@SerializedName("arrive_time")
	public String arriveTime;

	/** 出发站 */
	@SerializedName("start_station")
	public String startStation;

	/** 到达站 */
	@SerializedName("end_station")
	public String endStation;

	/** 票价 */
	@SerializedName("ticket_price")
	public String ticketPrice;

	/** 车型或机型 */
	@SerializedName("bus_model")
	public String busModel;

	/** 余票 */
	@SerializedName("left_tickets")
	public String leftTickets;
}
