/*
 * Lists KindItem names for the category pop-up and marks one row as selected. The isSecond flag
 * chosen at construction decides whether selection shows through text colour or through row
 * background. setSelected moves the mark and redraws, and rows are recycled through a ViewHolder.
 */
package com.syvafen.lhyz.ui.merchant.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;

/**
 * 商家分类弹出窗的列表适配器：一级分类选中行为白底，二级分类选中行文字为蓝色
 */
public class ClassPopWindowListAdapter extends ListViewAdapter<KindItem> {

	/** 是否为二级分类列表 */
	private boolean isSecond;
	/** 选中的行 */
	private int selected;

	/**
	 * @param index 初始选中的行
	 */
	public ClassPopWindowListAdapter(Context context, boolean isSecond, int index) {
		super(context);
		this.isSecond = isSecond;
		this.selected = index;
	}

	/**
	 * 初始选中第一行
	 */
	public ClassPopWindowListAdapter(Context context, boolean isSecond, Handler handler) {
		this(context, isSecond, 0);
	}

	/**
	 * 设置选中的行并刷新
	 */
	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lhyz_shop_class_popwindow_list_item, parent, false);
			holder.itemLayout = convertView.findViewById(R.id.lhyz_shop_item_layout);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.lhyz_shop_class_list_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KindItem item = mList.get(position);
		holder.nameTextView.setText(item == null ? "" : item.getName());
		// Only the row equal to selected is marked; a value outside the list, such as -1, marks
		// none.
		boolean isSelected = position == selected;
		// Each branch sets both the selected and unselected style, so a recycled row does not keep
		// another row's mark in the style this list uses.
		if (isSecond) {
			holder.nameTextView.setTextColor(mContext.getResources().getColor(
					isSelected ? R.color.blue_42a3bb_color : R.color.black_333333_color));
		} else {
			holder.itemLayout.setBackgroundColor(mContext.getResources().getColor(
					isSelected ? R.color.white_color : R.color.ysh_gray_e6e6e6_color));
		}
		return convertView;
	}

	private class ViewHolder {
		private View itemLayout;
		private TextView nameTextView;
	}
}
