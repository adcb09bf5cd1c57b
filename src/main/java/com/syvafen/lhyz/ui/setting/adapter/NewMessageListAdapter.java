/*
 * Binds MessageItem rows to a three-text list item and opens them on tap, with the constructor's
 * type choosing both which fields are read and what a tap does. For type 0, the title, date and
 * content come from getTitle, getDate and getContent. For type 1 the title is fixed, and the text
 * and time come from getMsgContent and getMsgTime. A tap on a type 0 row hands the item to
 * BaiduPushMessageProcessManager, while any other type starts MessageInfoActivity with the item
 * and the type as extras.
 */
package com.syvafen.lhyz.ui.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.MessageItem;
import com.syvafen.lhyz.service.baidupush.BaiduPushMessageProcessManager;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.ui.personal.MessageInfoActivity;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;

import java.io.Serializable;

public class NewMessageListAdapter extends ListViewAdapter<MessageItem>{
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Set once in the constructor; getView fills text only for 0 and 1, and the click handler
	 * treats every value other than 0 alike.
	 */
	private int type = 0;

	public NewMessageListAdapter(Context context, int type) {
		super(context);
		this.context = context;
		this.type = type;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return super.getCount();
	}
	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Returns null instead of a row when the list is empty or position is past its end, e.g.
		// position 5 with 5 items.
		if (ListUtil.isEmpty(mList) || mList.size() <= position) {
			return null;
		}
		ViewHolder viewHolder = null;
		// The four child views are inflated and cached in a ViewHolder tag only when there is no
		// view to recycle; a recycled view reuses its holder, so each branch below sets all three
		// texts to overwrite the earlier row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_listview_item, null);
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.message_item_title_textview);
			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.message_item_date_textview);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.message_item_content_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MessageItem messageItem = mList.get(position);
		if (messageItem != null) {
			if (type == 0) {
				String title = messageItem.getTitle();
				if (!StringUtil.isEmpty(title)) {
					viewHolder.titleTextView.setText(title);
				} else {
					// An empty or null title falls back to a fixed title, and empty content falls
					// back to placeholder text below, while an empty date clears the field
					// instead.
					viewHolder.titleTextView.setText("新消息");
				}
				String date = messageItem.getDate();
				if (!StringUtil.isEmpty(date)) {
					viewHolder.dateTextView.setText(TimeUtil.formatPHPTime(date));
				} else {
					viewHolder.dateTextView.setText("");
				}
				
				String content = messageItem.getContent();
				if (!StringUtil.isEmpty(content)) {
					viewHolder.contentTextView.setText(content);
				} else {
					viewHolder.contentTextView.setText("无内容");
				}
			} else if (type == 1) {
				viewHolder.titleTextView.setText("新消息");
				String content = messageItem.getMsgContent();
				if (!StringUtil.isEmpty(content)) {
					viewHolder.contentTextView.setText(content);
				} else {
					viewHolder.contentTextView.setText("无内容");
				}
				
				String time = messageItem.getMsgTime();
				if (!StringUtil.isEmpty(time)) {
					viewHolder.dateTextView.setText(TimeUtil.formatPHPTime(time));
				} else {
					viewHolder.dateTextView.setText("");
				}
			}
			// A new listener is attached on each bind; it fetches the item again by position when
			// clicked rather than holding the bound object, and casts it to Serializable for the
			// intent extra.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 0) {
						BaiduPushMessageProcessManager.getIntance().setPushMsgItem(context, mList.get(position));
					} else {
						Intent intent = new Intent(context, MessageInfoActivity.class);
						intent.putExtra("messageItem", (Serializable) mList.get(position));
						intent.putExtra("type", type);
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder {
		LinearLayout itemLayout;
		TextView titleTextView;  //标题
		TextView dateTextView;   //时间
		TextView contentTextView;  //内容
	}

}
