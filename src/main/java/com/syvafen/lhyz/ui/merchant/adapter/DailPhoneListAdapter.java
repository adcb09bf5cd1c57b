/*
 * Lists a shop's phone numbers, one ShopPhoneItem per row, with the checkbox of the row at
 * selectedIndex ticked. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.syvafen.lhyz.ui.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ShopPhoneItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;

/**
 * 拨打电话对话框的号码列表：选中的号码打勾
 */
public class DailPhoneListAdapter extends ListViewAdapter<ShopPhoneItem> {

	/** 选中的行 */
	private int selectedIndex = 0;

	public DailPhoneListAdapter(Context context) {
		super(context);
	}

	/**
	 * Only stores the index; rows show it the next time the list calls getView, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lhyz_dail_phone_list_item, parent, false);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.lhyz_dail_phone_checkbox);
			holder.numberTextView = (TextView) convertView.findViewById(R.id.lhyz_dail_phone_number_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopPhoneItem item = mList.get(position);
		holder.numberTextView.setText(item == null ? "" : item.phone);
		// Setting the check state on every bind clears any tick a recycled row still carries from
		// another position.
		holder.checkBox.setChecked(position == selectedIndex);
		return convertView;
	}

	private class ViewHolder {
		private CheckBox checkBox;
		private TextView numberTextView;
	}
}
