/*
 * Builds the whole popup in its constructor. Both buttons are bound to the caller's listener, and
 * the popup is shown from the bottom through MyPopupWindow.showWindow.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.View;

import com.syvafen.lhyz.R;

/**
 * 删除图片：删除、取消，两者都交给调用者的监听处理（由监听关闭窗口）
 */
public class DeletePicturePopupWindow extends MyPopupWindow {
	private View deletePicture;
	private View cancelDelete;
	private View.OnClickListener listener;

	public DeletePicturePopupWindow(Context mContext, int layoutId, View.OnClickListener listener) {
		super(mContext, layoutId);
		this.listener = listener;
		// initViews must run before bindLisener because the listener is set on the views it looks
		// up; the shared listener tells the buttons apart by view id.
		initPopupWindow();
		initViews();
		bindLisener();
	}

	@Override
	public void initViews() {
		deletePicture = view.findViewById(R.id.delete_picture);
		cancelDelete = view.findViewById(R.id.cancel_delete);
	}

	@Override
	public void bindLisener() {
		deletePicture.setOnClickListener(listener);
		cancelDelete.setOnClickListener(listener);
	}
}
