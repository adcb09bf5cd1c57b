/*
 * Fills list rows for MyExchangeItem records. The product image and name come from the nested
 * detailItem; the exchange time and points come from the outer item. Each bind first cancels any
 * pending image load and clears every field, then sets only the values that are present, so a
 * recycled row keeps nothing from the item it held before. Child views are cached in a ViewHolder
 * kept in the row's tag.
 */
package com.syvafen.lhyz.ui.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.MyExchangeDetailItem;
import com.syvafen.lhyz.logic.model.MyExchangeItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;

public class MyExchageListAdapter extends ListViewAdapter<MyExchangeItem> {

	/**
	 * Placeholder while loading, memory and disk caching, and EXIF orientation for the product
	 * images.
	 */
	private DisplayImageOptions optionsPic = null;

	public MyExchageListAdapter(Context context) {
		super(context);
		optionsPic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lhyz_default_rect)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With an empty list no row is built and null is returned.
		if (!ListUtil.isEmpty(mList)) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.lhyz_my_exchange_listview_item, null);
				viewHolder.eventImageView = (ImageView) convertView
						.findViewById(R.id.lhyz_my_exchange_event_imageview);
				viewHolder.exchangeTextView = (TextView) convertView
						.findViewById(R.id.lhyz_my_exchange_date_txt);
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.lhyz_my_exchange_title_textview);
				viewHolder.scoreTextView = (TextView) convertView
						.findViewById(R.id.lhyz_my_exchange_integral_txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MyExchangeItem exchageItem = mList.get(position);
			// Cancelling before the placeholder is set stops an earlier load for this recycled
			// view from finishing into it after the new item is bound.
			imageLoader.cancelDisplayTask(viewHolder.eventImageView);
			viewHolder.eventImageView.setImageResource(R.drawable.lhyz_default_rect);
			viewHolder.titleTextView.setText("");
			viewHolder.exchangeTextView.setText("");
			viewHolder.scoreTextView.setText("");
			if (exchageItem != null) {
				// When detailItem is null the image and name stay cleared. The exchange time and
				// score live on the outer item and are bound outside this branch.
				if (exchageItem.detailItem != null) {
					MyExchangeDetailItem item = exchageItem.detailItem;
					String imageUrl = item.shopUrl;
					if (!StringUtil.isEmpty(imageUrl)) {
						imageLoader.displayImage(imageUrl,
								viewHolder.eventImageView, optionsPic);
					}

					String str = item.shopName;
					if (!StringUtil.isEmpty(str)) {
						viewHolder.titleTextView.setText(str);
					}
				}

				String exchangeTime = exchageItem.exchangeTime;
				if (!StringUtil.isEmpty(exchangeTime)) {
					// The time is formatted by TimeUtil.formatPHPTime and shown after the 兑换时间
					// prefix; an empty time leaves the field cleared.
					viewHolder.exchangeTextView.setText("兑换时间:"
							+ TimeUtil.formatPHPTime(exchangeTime));
				}

				String userScore = exchageItem.userScore;
				if (!StringUtil.isEmpty(userScore)) {
					// For example, a userScore of "200" is shown as "200 积分", with a space before
					// the suffix.
					viewHolder.scoreTextView.setText(userScore + " 积分");
				}

			}
		} else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * Child views looked up once at inflation and reused when the row is recycled.
	 */
	class ViewHolder {
		ImageView eventImageView;
		TextView scoreTextView;
		TextView titleTextView;
		TextView exchangeTextView;
		LinearLayout scoreView;

	}
}
