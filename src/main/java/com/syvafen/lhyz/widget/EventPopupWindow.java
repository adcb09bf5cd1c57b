/*
 * A popup showing one text view with the given content, sized 120 by 150 dp converted to pixels.
 * The constructor runs initViews before bindLisener because the click listener is set on the text
 * view that initViews looks up.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.util.Util;

public class EventPopupWindow extends MyPopupWindow{
	private View.OnClickListener listener;
	private TextView oneView;
	private String content;
	public EventPopupWindow(Context mContext,int layout,String content,View.OnClickListener listener) {
		super(mContext,layout);
		this.content = content;
		this.listener = listener;
		initPopupWindow(Util.dpToPixel(mContext, 120), Util.dpToPixel(mContext, 150));
		initViews();
		bindLisener();
	}

	@Override
	public void initViews() {
		oneView = (TextView)view.findViewById(R.id.content_view);
		oneView.setText(content);
	}

	@Override
	public void bindLisener() {
		oneView.setOnClickListener(listener);
	}

	

}
