/*
 * A popup with two buttons that share the caller's single click listener, which has to tell them
 * apart by the clicked view. initViews must run before bindLisener, because that is where the
 * buttons are looked up.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.View;

import com.syvafen.lhyz.R;

public class GenderPopupWindow extends MyPopupWindow{
	private View.OnClickListener listener;
	private View  man,woman;
	public GenderPopupWindow(Context mContext,int layout, View.OnClickListener listener) {
		super(mContext,layout);
		this.listener = listener;
		initPopupWindow();
		initViews();
		bindLisener();
	}

	@Override
	public void initViews() {
		man = view.findViewById(R.id.man_button);
		woman = view.findViewById(R.id.woman_button);
	}

	@Override
	public void bindLisener() {
		man.setOnClickListener(listener);
		woman.setOnClickListener(listener);
	}

}
