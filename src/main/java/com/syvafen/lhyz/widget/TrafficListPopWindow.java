/*
 * A popup showing one flat list of PopuItems. The constructor looks up the list view, then
 * attaches the caller's item-click listener, then attaches an adapter fed with the given list.
 * Clicks go straight to the caller, so the position it receives indexes the list it passed in, in
 * the same order.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.PopuItem;
import com.syvafen.lhyz.ui.traffic.adapter.TrafficPopWindowListAdapter;

import java.util.ArrayList;

public class TrafficListPopWindow extends BasePopWindow {
	private ListView mListView;
	private AdapterView.OnItemClickListener itemClickListener;
	private ArrayList<PopuItem> mList = new ArrayList<PopuItem>();
	private TrafficPopWindowListAdapter myPopWindowListAdapter;
	
	public TrafficListPopWindow(Context mContext, int p_layoutId,AdapterView.OnItemClickListener p_listener,ArrayList<PopuItem> list) {
		super(mContext, p_layoutId);
		itemClickListener = p_listener;
		// The caller's list is kept by reference and handed to the adapter in initAdapter.
		mList = list;
		initPopupWindow();
		initViews();
		bindLisener();
		initAdapter();
	}

	private void initAdapter() {
		this.myPopWindowListAdapter = new TrafficPopWindowListAdapter(this.mContext);
		this.mListView.setAdapter(this.myPopWindowListAdapter);
		this.myPopWindowListAdapter.setList(this.mList);
	}

	@Override
	public void initViews() {
		this.mListView = (ListView) this.view.findViewById(R.id.lhyz_traffic_my_popwindow_listview);
	}
	@Override
	public void bindLisener() {
		this.mListView.setOnItemClickListener(itemClickListener);
	}
}
