/*
 * Binds ShopItem entries from the inherited mList into merchant_list_item rows showing name,
 * keyword, address, distance, counters and a certification badge. Before display, each item's
 * visitor, comment and phone counters are read from the inherited otherJson under the item's
 * getOtherJsonFatherName key and written back onto the item. Child views are cached per row in a
 * ViewHolder kept in the view tag.
 */
package com.syvafen.lhyz.ui.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ShopItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.Util;

public class MerchantListAdapter extends ListViewAdapter<ShopItem> {
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            环境
	 */
	public MerchantListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Every view is looked up once, when the row is inflated; recycled rows get their holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.merchant_list_item, null);
			holder.mNameView = (TextView) convertView.findViewById(R.id.merchant_shop_name);
			holder.mInfoView = (TextView) convertView.findViewById(R.id.merchant_shop_info);
			holder.mAddressView = (TextView) convertView.findViewById(R.id.merchant_shop_address);
			holder.mPhoneView = (ImageView) convertView.findViewById(R.id.merchant_shop_phone_img);
			holder.mDistanceView = (TextView) convertView.findViewById(R.id.merchant_shop_distance);
			holder.mPhoneCountView = (TextView) convertView.findViewById(R.id.merchant_shop_phone_count);
			holder.mVistorCountView = (TextView) convertView.findViewById(R.id.merchant_shop_vistor_count);
			holder.mCommentCountView = (TextView) convertView.findViewById(R.id.merchant_shop_comment_count);
			holder.attestationImageView = (ImageView) convertView.findViewById(R.id.attestation_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (null != mList) {
			ShopItem item = mList.get(position);
			if (item != null) {
				// The counters are read again on every bind and stored on the item itself, so the
				// model in mList holds the values taken from otherJson, under the keys "viewnum",
				// "comnum" and "phonenum".
				item.setVistorCounts(JsonUtils.getOtherIntValue(otherJson, item.getOtherJsonFatherName(), "viewnum"));
				item.comnum = JsonUtils.getOtherIntValue(otherJson, item.getOtherJsonFatherName(), "comnum");
				item.setPhoneCounts(JsonUtils.getOtherIntValue(otherJson, item.getOtherJsonFatherName(), "phonenum"));
				holder.mNameView.setText(Util.checkNull(item.getName()));
				holder.mInfoView.setText(Util.checkNull(item.keyword));
				holder.mAddressView.setText(Util.checkNull(item.getAddress()));
				// The distance is formatted by Util.getDistanceStr rather than shown as a raw
				// number.
				holder.mDistanceView.setText(Util.getDistanceStr(item.getDistance()));
				// Only the phone count gets the 次 suffix, so a count of 12 shows as "12次", while
				// the visitor and comment counts appear as bare numbers.
				holder.mPhoneCountView.setText(new StringBuilder(String.valueOf(item.getPhoneCounts())).append("次").toString());
				holder.mVistorCountView.setText(new StringBuilder(String.valueOf(item.getVistorCounts())).toString());
				holder.mCommentCountView.setText(new StringBuilder(String.valueOf(item.comnum)).toString());
				// An auth value of 0 hides the certification badge and any other value shows it;
				// both branches set visibility so a recycled row does not keep the previous shop's
				// badge state.
				if (item.getAuth() == 0) {
					holder.attestationImageView.setVisibility(View.GONE);
				} else {
					holder.attestationImageView.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView mNameView;
		private TextView mInfoView;
		private TextView mAddressView;
		private ImageView mPhoneView;
		private TextView mDistanceView;
		private TextView mPhoneCountView;
		private TextView mVistorCountView;
		private TextView mCommentCountView;
		private ImageView attestationImageView;
	}
}
