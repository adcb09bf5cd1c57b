/*
 * Fills a grid of KindItem categories, each cell showing the item's name over an icon and
 * background. The icon and background come from six fixed drawable pairs chosen in turn by
 * position, so the colours repeat every six cells whatever the data holds. Recycled cells reuse
 * their child views through a ViewHolder kept in the view's tag.
 */
package com.syvafen.lhyz.ui.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.ui.adapter.GridViewAdapter;
import com.syvafen.lhyz.util.Util;

public class MerchantGridAdapter extends GridViewAdapter<KindItem> {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            环境
	 */
	public MerchantGridAdapter(Context context) {
		super(context);
	}

	/**
	 * 重写以获得Item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a new cell is inflated; a recycled cell reads its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.merchant_grid_item, null);

			holder.mItemView = convertView
					.findViewById(R.id.merchant_grid_item_layout);
			holder.mNameView = (TextView) convertView
					.findViewById(R.id.merchant_kind_name);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.merchant_kind_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			// The pair is picked by position modulo 6, so position 7 gives 7 % 6 = 1 and uses
			// img_2 and item_2, and position 12 gives 0 and starts the cycle again with pair 1.
			switch (position % 6) {
			case 0:
				holder.mImageView.setImageResource(R.drawable.merchant_grid_img_1);
				holder.mItemView.setBackgroundResource(R.drawable.merchant_grid_item_1);
				break;
			case 1:
				holder.mImageView.setImageResource(R.drawable.merchant_grid_img_2);
				holder.mItemView.setBackgroundResource(R.drawable.merchant_grid_item_2);
				break;
			case 2:
				holder.mImageView.setImageResource(R.drawable.merchant_grid_img_3);
				holder.mItemView.setBackgroundResource(R.drawable.merchant_grid_item_3);
				break;
			case 3:
				holder.mImageView.setImageResource(R.drawable.merchant_grid_img_4);
				holder.mItemView.setBackgroundResource(R.drawable.merchant_grid_item_4);
				break;	
			case 4:
				holder.mImageView.setImageResource(R.drawable.merchant_grid_img_5);
				holder.mItemView.setBackgroundResource(R.drawable.merchant_grid_item_5);
				break;	
			case 5:
				holder.mImageView.setImageResource(R.drawable.merchant_grid_img_6);
				holder.mItemView.setBackgroundResource(R.drawable.merchant_grid_item_6);
				break;
			// The default branch can be reached only by a negative position, whose remainder is
			// negative, and it falls back to the first pair.
			default:
				holder.mImageView.setImageResource(R.drawable.merchant_grid_img_1);
				holder.mItemView.setBackgroundResource(R.drawable.merchant_grid_item_1);
				break;
			}
			KindItem item = mList.get(position);
			
			// A null item leaves the name text as it was, which on a recycled cell is the name of
			// an earlier item.
			if (item != null) {
				holder.mNameView.setText(Util.checkNull(item.getName()));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView mImageView;
		private TextView mNameView;
		private View mItemView;
	}

}
