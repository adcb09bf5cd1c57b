/*
 * Adds no behaviour of its own: all list handling comes from MyPopWindowListAdapter, and the
 * constructor only passes the context up.
 */
package com.syvafen.lhyz.ui.traffic.adapter;

import android.content.Context;

import com.syvafen.lhyz.ui.adapter.MyPopWindowListAdapter;

/**
 * 交通查询弹出窗（出发日期、出发站）的列表适配器：与下拉选择弹出窗相同，每行显示选项名称
 */
public class TrafficPopWindowListAdapter extends MyPopWindowListAdapter {

	public TrafficPopWindowListAdapter(Context context) {
		super(context);
	}
}
