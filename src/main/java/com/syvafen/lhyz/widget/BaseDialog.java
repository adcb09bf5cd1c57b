/*
 * Builds a dialog with the base_dialog style from a layout id and sets the layout only when the
 * dialog is first created.
 */
package com.syvafen.lhyz.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.syvafen.lhyz.R;

/**
 * 对话框基类：显示时设置布局，再依次 initViews、bindLinsenter
 */
public abstract class BaseDialog extends Dialog {

	private int layoutId;

	public BaseDialog(Context context, int layoutId) {
		super(context, R.style.base_dialog);
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first so that findViewById in initViews finds its views.
		// bindLinsenter runs afterwards so that it can use the views found there.
		setContentView(layoutId);
		initViews();
		bindLinsenter();
	}

	/**
	 * 初始化控件
	 */
	protected abstract void initViews();

	/**
	 * 绑定事件
	 */
	protected abstract void bindLinsenter();

	/**
	 * 显示对话框
	 */
	public void showDialog() {
		show();
	}
}
