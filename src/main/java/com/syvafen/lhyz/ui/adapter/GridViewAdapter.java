/*
 * Adds to ListViewAdapter only a reference to the GridView that shows the adapter, stored by
 * setGridView for subclasses that need it.
 */
package com.syvafen.lhyz.ui.adapter;

import android.content.Context;
import android.widget.GridView;

/**
 * 网格适配器基类：与列表适配器相同，持有数据 mList 和返回中的 other 数据，另记下显示它的网格
 */
public abstract class GridViewAdapter<T> extends ListViewAdapter<T> {

	/** 显示本适配器的网格 */
	protected GridView mGridView;

	public GridViewAdapter(Context context) {
		super(context);
	}

	public void setGridView(GridView gridView) {
		mGridView = gridView;
	}
}
