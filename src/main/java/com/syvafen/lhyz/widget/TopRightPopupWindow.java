/*
 * A small popup menu of up to three text entries, all handled by one caller-supplied click
 * listener. Labels come from list in order. Only a three-entry list colours one entry blue, chosen
 * by type. The constructor sizes the window to 120 dp wide and wraps its height, then fills the
 * views before binding the listener to them.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.util.Util;

import java.util.ArrayList;

public class TopRightPopupWindow extends MyPopupWindow {
	private TextView oneView;
	private TextView twoView;
	private TextView threeView;
	private View.OnClickListener listener;
	private int type = 0;// -1/0, 10/1 and 20/2 highlight the first, second and third item
	private ArrayList<String> list;

	public TopRightPopupWindow(Context mContext, int p_type,
			int p_layoutId, ArrayList<String> p_list,
			View.OnClickListener p_listener) {
		super(mContext, p_layoutId);
		type = p_type;
		list = p_list;
		listener = p_listener;
		initPopupWindow(Util.dpToPixel(mContext, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
		bindLisener();
	}

	@Override
	public void initViews() {
		oneView = (TextView) view.findViewById(R.id.one_view);
		twoView = (TextView) view.findViewById(R.id.two_view);
		threeView = (TextView) view.findViewById(R.id.three_view);
		// A null list, and also a size of 0 or more than 3, leaves every view as laid out, with no
		// text set. Listeners are still bound in that case.
		if (list == null) {
			return;
		}
		// type picks the highlighted entry. For example, type 10 or 1 colours the second entry and
		// leaves the other two unchanged.
		if (list.size() == 3) {
			oneView.setText(list.get(0));
			twoView.setText(list.get(1));
			threeView.setText(list.get(2));
			if(type==-1||type==0){
				oneView.setTextColor(mContext.getResources().getColor(R.color.blue_42a3bb_color));
			}else if(type==10||type==1){
				twoView.setTextColor(mContext.getResources().getColor(R.color.blue_42a3bb_color));
			}else if(type==20||type==2){
				threeView.setTextColor(mContext.getResources().getColor(R.color.blue_42a3bb_color));
			}
		} else if (list.size() == 2) {
			oneView.setText(list.get(0));
			twoView.setText(list.get(1));
			threeView.setVisibility(View.GONE);
		} else if (list.size() == 1) {
			oneView.setText(list.get(0));
			twoView.setVisibility(View.GONE);
			threeView.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindLisener() {
		// One listener serves all three views, so it has to tell them apart by view id: one_view,
		// two_view or three_view.
		oneView.setOnClickListener(listener);
		twoView.setOnClickListener(listener);
		threeView.setOnClickListener(listener);
	}
}
