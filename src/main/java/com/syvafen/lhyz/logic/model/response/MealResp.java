/*
 * Binds the response's "data" array to a list of MealItem behind a getter and setter.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.MealItem;

import java.util.ArrayList;

/**
 * 套餐信息列表
 *
 */
public class MealResp extends CommonResp {

	private static final long serialVersionUID = 6858966615550728036L;

	/**
	 * Initialized empty, so unless deserialization or the setter replaces it, the getter returns
	 * an empty list rather than null.
	 */
	@SerializedName("data")
	private ArrayList<MealItem> mealItemList = new ArrayList<MealItem>();

	public ArrayList<MealItem> getMealItemList() {
		return mealItemList;
	}

	public void setMealItemList(ArrayList<MealItem> mealItemList) {
		this.mealItemList = mealItemList;
	}

}
