/*
 * Sets an image-pausing scroll listener on the subclass's list at every resume, so listView must
 * be assigned before onResume runs.
 */
package com.syvafen.lhyz.widget;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvafen.lhyz.ui.BaseActivity;

/**
 * 含列表的界面基类：子类把列表赋给 listView，快速滑动时暂停加载图片
 */
public abstract class AbsListViewBaseActivity extends BaseActivity {

	protected AbsListView listView;

	@Override
	protected void onResume() {
		super.onResume();
		applyScrollListener();
	}

	/**
	 * 滑动时继续加载，快速滑动时暂停加载
	 */
	private void applyScrollListener() {
		if (listView != null) {
			// The arguments false and true keep images loading during normal scrolling and pause
			// loading during a fling.
			listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		}
	}
}
