/*
 * Binds each CouponItem to a row showing its full name, name, discount and, when present, its end
 * date. Rows are reused through a ViewHolder in the view tag, and dates pass through
 * TimeUtil.formatPHPTime before display.
 */
package com.syvafen.lhyz.ui.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CouponItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;

/**
 * 商家优惠券列表：每行一张券
 */
public class GetTicketsListAdapter extends ListViewAdapter<CouponItem> {

	public GetTicketsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lhyz_get_tickets_list_item, parent, false);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_title_textview);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_name_textview);
			holder.discountTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_discount_textview);
			holder.validityTextView = (TextView) convertView.findViewById(R.id.mycoupon_item_validity_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponItem item = mList.get(position);
		if (item != null) {
			holder.titleTextView.setText(item.getFullname());
			holder.nameTextView.setText(item.getName());
			holder.discountTextView.setText(item.getDiscount());
			String endTime = item.getEndTime();
			// An empty end time clears the validity line instead of showing the prefix alone;
			// otherwise the line reads "有效期至：" followed by the formatted date.
			holder.validityTextView.setText(StringUtil.isEmpty(endTime) ? "" : "有效期至：" + TimeUtil.formatPHPTime(endTime));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView titleTextView;
		private TextView nameTextView;
		private TextView discountTextView;
		private TextView validityTextView;
	}
}
