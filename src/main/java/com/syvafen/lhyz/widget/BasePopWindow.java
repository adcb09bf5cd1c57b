/*
 * Wraps PopupWindow around a layout inflated in the constructor. Subclasses call initPopupWindow
 * to attach the layout and set size and dismissal behaviour, then call initViews and bindLisener
 * to wire up the views. The window is shown with showWindowByXY or a subclass method.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗基类：构造时载入布局 view，子类调用 initPopupWindow 后再 initViews、bindLisener</br>
 * 点击窗外或返回键关闭
 */
public abstract class BasePopWindow extends PopupWindow {

	protected Context mContext;
	/** 弹出窗的布局 */
	protected View view;

	public BasePopWindow(Context mContext, int layoutId) {
		super(mContext);
		this.mContext = mContext;
		// Inflated with no parent, so the size comes from initPopupWindow and not from the layout
		// root.
		view = LayoutInflater.from(mContext).inflate(layoutId, null);
	}

	/**
	 * 宽度占满，高度随内容
	 */
	protected void initPopupWindow() {
		initPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected void initPopupWindow(int width, int height) {
		setContentView(view);
		setWidth(width);
		setHeight(height);
		// Focus lets the window receive the Back key.
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景时点击窗外和返回键才能关闭
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 初始化控件
	 */
	public abstract void initViews();

	/**
	 * 绑定事件
	 */
	public abstract void bindLisener();

	/**
	 * 在 anchor 所在窗口中按 gravity 和偏移显示
	 */
	public void showWindowByXY(View anchor, int gravity, int x, int y) {
		showAtLocation(anchor, gravity, x, y);
	}

	/**
	 * 关闭弹出窗
	 */
	public void dismissWindow() {
		if (isShowing()) {
			dismiss();
		}
	}
}
