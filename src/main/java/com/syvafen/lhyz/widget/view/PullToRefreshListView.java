/*
 * Provides a ListView for PullToRefreshBase. The list is built from this view's own XML
 * attributes, and the pull header is added as the list's first header view. The top and bottom
 * checks look at the first and last visible children, so pulling is offered only when the list is
 * scrolled fully to one end or is empty.
 */
package com.syvafen.lhyz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvafen.lhyz.widget.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的ListView。下拉头部是列表的第一个头部（position 0），
 * 所以列表项的点击位置比数据下标大1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 布局里写在本控件上的列表属性（分隔线、选择器等）交给内部ListView；
		// id、可见性、内边距和背景只留在容器上
		ListView listView = new InternalListView(context, attrs);
		// Gives the inner list the standard list id and strips visibility, padding and background
		// that came with the shared attrs, leaving those on the container.
		listView.setId(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		listView.setPadding(0, 0, 0, 0);
		listView.setBackgroundDrawable(null);
		return listView;
	}

	@Override
	protected void addHeaderLayout(View headerLayout) {
		// Added as a non-selectable header with no data, so it counts as position 0 and makes item
		// click positions one higher than the data index.
		getRefreshableView().addHeaderView(headerLayout, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// With no children, for example before the adapter is set, both ends count as reached.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// At the top only when position 0 (the header) is the first visible row and its top is not
		// scrolled above the top padding.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int childCount = listView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		// getCount includes the header, so the last index is getCount() - 1. The last child must
		// also end within the bottom padding, not just be partly visible.
		return listView.getLastVisiblePosition() >= listView.getCount() - 1
				&& listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	/**
	 * 列表项点击（位置含下拉头部）
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * 内部ListView
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * 空视图：沿用AdapterView的实现（列表为空时显示emptyView）
		 */
		@Override
		public void setEmptyView(View emptyView) {
			// Sends setEmptyView through setEmptyViewInternal so that both names end in the
			// standard AdapterView empty-view handling.
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
