package com.syvafen.lhyz.ui.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.PopuItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;

/**
 * 交通查询弹出窗（出发日期、出发站）的列表适配器：每行显示选项名称
 */
public class TrafficPopWindowListAdapter extends ListViewAdapter<PopuItem> {

	public TrafficPopWindowListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_popwindow_list_item, parent, false);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.my_popwindow_list_item_name_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PopuItem item = mList.get(position);
		holder.nameTextView.setText(item == null ? "" : item.getName());
		return convertView;
	}

	private class ViewHolder {
		private TextView nameTextView;
	}
}
