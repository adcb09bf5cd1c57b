/*
 * Binds each BicycleItem to a row of name, address and distance. The distance string is parsed as
 * an integer. Values below 1000 go through the lhyz_bike_distance string resource with the raw
 * text, and larger ones are divided by 1000 and shown with two decimals plus "km".
 */
package com.syvafen.lhyz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.BicycleItem;

import java.text.DecimalFormat;

/**
 * 生活一族自行车展示适配器
 *
 */
public class BicycleListAdapter extends ListViewAdapter<BicycleItem> {
	/**
	 * Kept for getString when formatting distances.
	 */
	private Context mContext;
	public BicycleListAdapter(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false lets the row use the parent's
			// layout params without being added to it here.
			convertView = mInflater.inflate(R.layout.lhyz_bicycle_list_item, parent, false);
			holder.txtBikeName = (TextView) convertView.findViewById(R.id.lhyz_bicycle_name);
			holder.txtBikeAddr = (TextView) convertView.findViewById(R.id.lhyz_bicycle_address);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.lhyz_bicycle_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (mList != null) {
			BicycleItem item = mList.get(position);
			if (item != null) {
				holder.txtBikeName.setText(item.name);
				
			}
			if (item != null) {
				holder.txtBikeAddr.setText(item.bikeAddr);
			}
			if (item != null) {
				// For example "999" uses the string resource, while "2350" becomes 2.35 and shows
				// as "2.35km".
				int distance = Integer.valueOf(item.bikeDistance);
				if (distance < 1000) {
					holder.txtDistance.setText(mContext.getString(R.string.lhyz_bike_distance, item.bikeDistance));
				} else {
					StringBuffer buffer = new StringBuffer();
					// "#.00" always prints two decimals, so 1000 shows as "1.00km" and 1500 as
					// "1.50km".
					DecimalFormat format = new DecimalFormat("#.00");
					buffer.append(format.format(distance/1000d));
					buffer.append("km");
					holder.txtDistance.setText(buffer.toString());
				}
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView txtBikeName;
		private TextView txtBikeAddr;
		private TextView txtDistance;
	}
}
