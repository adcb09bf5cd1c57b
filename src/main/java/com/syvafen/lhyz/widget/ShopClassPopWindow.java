/*
 * A two-level category picker shown in a popup. The left list holds the top-level KindItems and
 * the right list holds the children of the chosen one. The constructor finds the views, then binds
 * listeners, then builds adapters, because those later steps use the list views that initViews
 * looks up. index and secIndex are the current top-level and child positions, shared by both click
 * listeners and loadData. Tapping a child reports both positions to the callback, and tapping the
 * bottom area dismisses the popup.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.ui.merchant.IShopClassCallBack;
import com.syvafen.lhyz.ui.merchant.adapter.ClassPopWindowListAdapter;
import com.syvafen.lhyz.util.ListUtil;

import java.util.ArrayList;

public class ShopClassPopWindow extends BasePopWindow{
	private ListView mListView;
	private ListView mSecondListView;
	private View mBottomLayout;
	private IShopClassCallBack itemClickCallBack;
	private ArrayList<KindItem> mList = new ArrayList<KindItem>();
	/**
	 * Position of the top-level item whose children fill the second list. It starts from the
	 * constructor argument.
	 */
	private int index = 0;
	private int secIndex = 0;
	private ClassPopWindowListAdapter classFirstAdapter;
	private ClassPopWindowListAdapter classSecondAdapter;
	/**
	 * Created on the thread that builds the popup and handed only to the second adapter.
	 */
	private Handler searchKindHandler = new Handler();
	
	public ShopClassPopWindow(Context mContext, int p_layoutId,IShopClassCallBack callback,ArrayList<KindItem> list,int index) {
		super(mContext, p_layoutId);
		itemClickCallBack = callback;
		mList = list;
		this.index = index;
		initPopupWindow();
		initViews();
		bindLisener();
		initAdapter();
	}
	private void initAdapter() {
		classFirstAdapter = new ClassPopWindowListAdapter(mContext,false,index);
		mListView.setAdapter(classFirstAdapter);
		classFirstAdapter.setList(mList);
		mListView.setSelection(index);
		classFirstAdapter.notifyDataSetChanged();
		classSecondAdapter = new ClassPopWindowListAdapter(mContext,true,searchKindHandler);
		mSecondListView.setAdapter(classSecondAdapter);
		// Needs 0 <= index < mList.size(), or get throws IndexOutOfBoundsException. The child list
		// starts highlighted at 0, while its scroll position comes from secIndex, which is 0 at
		// construction.
		KindItem subKindItem = mList.get(index);
		ArrayList<KindItem> subKindItems = subKindItem.getKindItemList();
		classSecondAdapter.setList(subKindItems);
		classSecondAdapter.setSelected(0);
		mSecondListView.setSelection(secIndex);
		classSecondAdapter.notifyDataSetChanged();
	}
	/**
	 * Reapplies the stored index and secIndex to both existing adapters. The child highlight goes
	 * back to 0, but the scroll keeps the last tapped child; for example, with secIndex 3 the list
	 * scrolls to row 3 while row 0 is highlighted.
	 */
	public void loadData() {
		mListView.setAdapter(classFirstAdapter);
		classFirstAdapter.setList(mList);
		mListView.setSelection(index);
		classFirstAdapter.notifyDataSetChanged();
		KindItem subKindItem = mList.get(index);
		ArrayList<KindItem> subKindItems = subKindItem.getKindItemList();
		classSecondAdapter.setList(subKindItems);
		mSecondListView.setSelection(secIndex);
		classSecondAdapter.setSelected(0);
		classSecondAdapter.notifyDataSetChanged();
	}

	@Override
	public void initViews() {
		this.mListView = (ListView) this.view.findViewById(R.id.lhyz_shop_first_class_listview);
		this.mSecondListView = (ListView) this.view.findViewById(R.id.lhyz_shop_second_class_listview);
		this.mBottomLayout = this.view.findViewById(R.id.lhyz_shop_my_popwindow_bottom_layout);
	}

	@Override
	public void bindLisener() {
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// index, the highlight and the second list follow only an item with children. A
				// childless item leaves the previous item and its children chosen.
				KindItem kindItem = mList.get(position);
				ArrayList<KindItem> subKindItems = kindItem.getKindItemList();
				if(!ListUtil.isEmpty(subKindItems)){
					index = position;
					classFirstAdapter.setSelected(position);
					classSecondAdapter.setSelected(0);
					classFirstAdapter.notifyDataSetChanged();
					classSecondAdapter.setList(subKindItems);
				}
			}
		});
		
		this.mSecondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept so that a later loadData scrolls back here. With index 2, tapping the third
				// child calls onItemClick(2, 2).
				secIndex = position;
				classSecondAdapter.setSelected(position);
				itemClickCallBack.onItemClick(index,position);
			}
		});
		
		this.mBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWindow();
			}
		});
	}
	
}
