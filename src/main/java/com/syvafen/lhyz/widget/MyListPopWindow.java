/*
 * A popup holding a list of PopuItem rows and a bottom area that dismisses it. Row clicks go
 * straight to the caller's listener, whose positions index into the list passed to the
 * constructor. The constructor order matters: initViews looks up the list view that bindLisener
 * and initAdapter then use.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.PopuItem;
import com.syvafen.lhyz.ui.adapter.MyPopWindowListAdapter;

import java.util.ArrayList;

public class MyListPopWindow extends BasePopWindow {

	private ListView mListView;
	private View mBottomLayout;
	private ArrayList<PopuItem> mList = new ArrayList<PopuItem>();
	private AdapterView.OnItemClickListener itemClickListener;
	private MyPopWindowListAdapter myPopWindowListAdapter;

	public MyListPopWindow(Context mContext, int layout,
			AdapterView.OnItemClickListener itemClickListener, ArrayList<PopuItem> mList) {
		super(mContext, layout);
		this.itemClickListener = itemClickListener;
		// The caller's list reference replaces the default empty list, so it is the list the
		// adapter receives.
		this.mList = mList;
		initPopupWindow();
		initViews();
		bindLisener();
		initAdapter();
	}

	private void initAdapter() {
		myPopWindowListAdapter = new MyPopWindowListAdapter(mContext);
		myPopWindowListAdapter.setList(mList);
		mListView.setAdapter(myPopWindowListAdapter);
		myPopWindowListAdapter.notifyDataSetChanged();
	}

	@Override
	public void initViews() {
		mListView = (ListView) view.findViewById(R.id.my_popwindow_listview);
		mBottomLayout = view.findViewById(R.id.my_popwindow_bottom_layout);
	}

	@Override
	public void bindLisener() {
		mListView.setOnItemClickListener(itemClickListener);
		mBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWindow();
			}
		});
	}
}
