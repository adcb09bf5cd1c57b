/*
 * Renders coach passenger search results: each TrafficSubItem becomes a row with departure time,
 * vehicle model, start and end stations, ticket price and remaining tickets. New rows are inflated
 * and their six TextViews cached in a ViewHolder kept as the view's tag. Recycled rows reuse that
 * holder instead of calling findViewById again.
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
 * 汽车客运查询结果
 */
public class PassengerResultListAdapter extends ListViewAdapter<TrafficSubItem> {

	public PassengerResultListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lhyz_passenger_result_list_item, parent, false);
			holder.txtStartTime = (TextView) convertView.findViewById(R.id.lhyz_traffic_passenger_startTime);
			holder.txtBugModel = (TextView) convertView.findViewById(R.id.lhyz_traffic_passenger_bugModel);
			holder.txtStartStation = (TextView) convertView.findViewById(R.id.lhyz_traffic_passenger_startStation);
			holder.txtEndStation = (TextView) convertView.findViewById(R.id.lhyz_traffic_passenger_endStation);
			holder.txtTicketPrice = (TextView) convertView.findViewById(R.id.lhyz_traffic_passenger_ticketPrice);
			holder.txtLeftTickets = (TextView) convertView.findViewById(R.id.lhyz_traffic_passenger_leftTickets);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null list or null item skips binding, which leaves the recycled row's old values on
		// screen.
		if (mList != null) {
			TrafficSubItem item = mList.get(position);
			if (item != null) {
				holder.txtStartTime.setText(item.startTime);
				holder.txtBugModel.setText(item.busModel);
				holder.txtStartStation.setText(item.startStation);
				holder.txtEndStation.setText(item.endStation);
				// Price and remaining-ticket counts go through formatted string resources, each
				// supplying one argument to the resource's placeholder.
				holder.txtTicketPrice.setText(mContext.getString(R.string.lhyz_traffic_tickets_price,item.ticketPrice));
				holder.txtLeftTickets.setText(mContext.getString(R.string.lhyz_traffic_left_tickets,item.leftTickets));
			}
		}

		return convertView;
	}

	/**
	 * Holds a row's views so the row can be rebound without searching its layout again; it lives
	 * as the row view's tag.
	 */
	private class ViewHolder {
		private TextView txtStartTime;// 发车时间
		private TextView txtBugModel; // 车型
		private TextView txtStartStation; // 出发车站
		private TextView txtEndStation; // 目的车站
		private TextView txtTicketPrice; // 票价
		private TextView txtLeftTickets; // 余票
	}

}
