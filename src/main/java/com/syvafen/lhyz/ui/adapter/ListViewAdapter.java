/*
 * Base for the app's list adapters. It keeps the context, an inflater built from it, the item list
 * and the extra "other" JSON, and implements count, item and id so subclasses only write getView.
 * setList swaps the list and redraws, while setOtherJson and setListView only store their
 * argument.
 */
package com.syvafen.lhyz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.List;

/**
 * 列表适配器基类：持有数据 mList（调用者的列表本身，不复制）和返回中的 other 数据
 */
public abstract class ListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 返回中的 other，存放浏览数、评论数等 */
	protected JSONObject otherJson;
	/** 显示本适配器的列表 */
	protected ListView mListView;

	public ListViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置数据并刷新列表
	 */
	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setOtherJson(JSONObject otherJson) {
		this.otherJson = otherJson;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list, so the view asks for no rows before setList is
		// called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}
}
