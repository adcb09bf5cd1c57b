/*
 * Adds a bottom-anchored show to BasePopWindow, which slides in with the popWindowAnimBottom
 * animation.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.syvafen.lhyz.R;

/**
 * 弹出窗：在 BasePopWindow 之上可从屏幕底部弹出
 */
public abstract class MyPopupWindow extends BasePopWindow {

	public MyPopupWindow(Context mContext, int layoutId) {
		super(mContext, layoutId);
	}

	/**
	 * 从 parent 所在窗口的底部弹出
	 */
	public void showWindow(View parent) {
		// The animation style is set before showAtLocation so that it applies to this showing.
		setAnimationStyle(R.style.popWindowAnimBottom);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
