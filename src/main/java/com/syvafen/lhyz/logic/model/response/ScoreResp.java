/*
 * Wraps one ScoreItem read from the response's "data" object, and it stays null when the response
 * carries none.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.ScoreItem;

/**
 * 积分
 *
 */
public class ScoreResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private ScoreItem scoreItem = null;

	public ScoreItem getScoreItem() {
		return scoreItem;
	}

	public void setScoreItem(ScoreItem scoreItem) {
		this.scoreItem = scoreItem;
	}
}
