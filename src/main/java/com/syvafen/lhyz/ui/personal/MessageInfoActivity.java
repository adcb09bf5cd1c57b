/*
 * Shows one message passed in the intent as "messageItem" and picks its fields by the "type"
 * extra. Type 0 reads the title, date and content, each with a fallback. Any other type shows a
 * fixed title and reads the message time and content fields. Content is rendered from HTML.
 */
package com.syvafen.lhyz.ui.personal;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.MessageItem;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.DateTools;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;

import java.util.Date;

/**
 * 新消息通知
 */
public class MessageInfoActivity extends BaseActivity {
	private TextView titleTextView = null;
	private TextView timeTextView = null;
	private ImageView imageCacheView = null;
	private TextView contentTextView = null;

	private MessageItem messageItem = null;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData writes into the text views, so they must be assigned by the time super.onCreate
		// returns.
		initData();
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "新消息通知", null, false, true);
		titleTextView = (TextView) findViewById(R.id.message_title_textview);
		timeTextView = (TextView) findViewById(R.id.message_date_textview);
		imageCacheView = (ImageView) findViewById(R.id.message_imageview);
		contentTextView = (TextView) findViewById(R.id.message_content_textview);
	}

	private void initData() {
		messageItem = (MessageItem) getIntent().getSerializableExtra("messageItem");
		// A missing "type" extra counts as 0.
		type = getIntent().getIntExtra("type", 0);
		// With no message item in the intent, the views keep their layout defaults.
		if (messageItem != null) {
			if (type == 0) {
				String title = messageItem.getTitle();
				if (!StringUtil.isEmpty(title)) {
					titleTextView.setText(title);
				} else {
					titleTextView.setText("无标题");
				}
				String date = messageItem.getDate();
				if (!StringUtil.isEmpty(date)) {
					timeTextView.setText(TimeUtil.formatPHPTime(date));
				} else {
					// With no date, the current moment is shown in year-month-day
					// hour:minute:second form.
					timeTextView.setText(DateTools.parseDate2Str(new Date(System.currentTimeMillis()),
							"yyyy-MM-dd HH:mm:ss"));
				}
				String content = messageItem.getContent();
				if (!StringUtil.isEmpty(content)) {
					// Html.fromHtml turns markup in the content into styled text instead of
					// showing the tags.
					contentTextView.setText(Html.fromHtml(content));
				} else {
					contentTextView.setText("无内容");
				}
			} else {
				titleTextView.setText("新消息");
				String date = messageItem.getMsgTime();
				// For other types an empty time leaves the time view unchanged, unlike the type 0
				// branch, which falls back to the current time.
				if (!StringUtil.isEmpty(date)) {
					timeTextView.setText(TimeUtil.formatPHPTime(date));
				}
				String content = messageItem.getMsgContent();
				if (!StringUtil.isEmpty(content)) {
					contentTextView.setText(Html.fromHtml(content));
				} else {
					contentTextView.setText("无内容");
				}
			}
		}
	}

	@Override
	public void bindListener() {
		initPushLeftView();
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void getBundle() {
		getIntentPushFlagValue();
	}

	@Override
	public int getActivityLayout() {
		return R.layout.message_info_activity;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		super.lauchApp();
	}

}
