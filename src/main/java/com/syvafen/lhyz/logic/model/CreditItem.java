/*
 * Gson model of one points ledger entry: amount, its source or use, and time, all kept as the
 * server's strings.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 积分收支项
 */
public class CreditItem implements Serializable {

	private static final long serialVersionUID = 819131221932841903L;

	/** 积分 */
	@SerializedName("credit")
	private String credit;

	/** 积分来源或用途 */
	@SerializedName("score_name")
	private String scoreName;

	/** 时间 */
	@SerializedName("ctime")
	private String ctime;

	/**
	 * A String, so totalling entries means parsing each value first.
	 */
	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getScoreName() {
		return scoreName;
	}

	public void setScoreName(String scoreName) {
		this.scoreName = scoreName;
	}

	/**
	 * Raw time text from "ctime", shown or parsed by the caller.
	 */
	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
