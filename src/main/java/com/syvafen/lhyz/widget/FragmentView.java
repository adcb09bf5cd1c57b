/*
 * A LinearLayout that inflates the given layout resource into itself and reads the platform touch
 * slop for the device.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.syvafen.lhyz.ui.LHYZMainActivity;

/**
 * 自定义视图
 */
public class FragmentView extends LinearLayout {

	/**
	 * 是否正在拖动
	 */
	private boolean mIsBeingDragged = true;
	/**
	 * 最后一次点击的x
	 */
	private float mLastMotionX;
	/**
	 * 最后一次点击的y
	 */
	private float mLastMotionY;
	/**
	 * mTouchSlop
	 */
	private float mTouchSlop;

	private LHYZMainActivity mContext;

	public FragmentView(Context context, int layout) {
		super(context);
		// mContext stays null when the view is built from any other kind of context, so code that
		// reads it must allow for null.
		if (context instanceof LHYZMainActivity) {
			mContext = (LHYZMainActivity) context;
		}
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		inflate(context, layout, this);
	}
}
