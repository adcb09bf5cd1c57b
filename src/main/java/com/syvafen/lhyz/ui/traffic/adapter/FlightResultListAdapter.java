/*
 * Binds each flight search result (a TrafficSubItem) into a list row showing departure and arrival
 * times, both stations, a formatted ticket price and the aircraft model. getView inflates the row
 * layout only when no recycled view is given. It caches the six TextViews in a ViewHolder stored
 * as the view's tag, so a reused row reads the holder back instead of searching its layout again.
 */
package com.syvafen.lhyz.ui.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.TrafficSubItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;

/**
 * 航班查询结果
 */
public class FlightResultListAdapter extends ListViewAdapter<TrafficSubItem> {

	public FlightResultListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lhyz_flight_result_list_item, parent, false);
			holder.txtStartTime = (TextView) convertView.findViewById(R.id.lhyz_traffic_flight_startTime);
			holder.txtArriveTime = (TextView) convertView.findViewById(R.id.lhyz_traffic_flight_arrive_time);
			holder.txtStartStation = (TextView) convertView.findViewById(R.id.lhyz_traffic_flight_startStation);
			holder.txtEndStation = (TextView) convertView.findViewById(R.id.lhyz_traffic_flight_endStation);
			holder.txtTicketPrice = (TextView) convertView.findViewById(R.id.lhyz_traffic_flight_ticketPrice);
			holder.txtPlaneModel = (TextView) convertView.findViewById(R.id.lhyz_traffic_flight_model);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When the list is null or the item at this position is null, binding is skipped and the
		// recycled row keeps whatever text it showed before.
		if (mList != null) {
			TrafficSubItem item = mList.get(position);
			if (item != null) {
				holder.txtStartTime.setText(item.startTime);
				holder.txtArriveTime.setText(item.arriveTime);
				holder.txtStartStation.setText(item.startStation);
				holder.txtEndStation.setText(item.endStation);
				// The price is passed as the format argument of the string resource, so the
				// resource's placeholder decides how it appears.
				holder.txtTicketPrice.setText(mContext.getString(R.string.lhyz_traffic_tickets_price,item.ticketPrice));
				holder.txtPlaneModel.setText(item.busModel);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView txtStartTime;// 起飞时间
		private TextView txtArriveTime; // 飞机到站时间
		private TextView txtStartStation; // 出发地
		private TextView txtEndStation; // 目的地
		private TextView txtTicketPrice; // 机票
		private TextView txtPlaneModel; // 机型
	}

}
