/*
 * Holds one integer that Gson reads from the "score" key. When the key is missing, the field keeps
 * its default of 0.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 我的积分
 */
public class ScoreItem implements Serializable {

	private static final long serialVersionUID = 316252794610241251L;

	/** 积分 */
	@SerializedName("score")
	private int score;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
