/*
 * Shows a picture-source popup with camera, album and cancel entries. All three clicks go to the
 * one listener passed in, so it must tell them apart by view id and close the window itself.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.View;

import com.syvafen.lhyz.R;

/**
 * 上传图片：拍照、从相册选择、取消，三者都交给调用者的监听处理（由监听关闭窗口）
 */
public class UploadPicturePopupWindow extends MyPopupWindow {
	private View camaraPicture;
	private View selectPicture;
	private View cancel;
	private View.OnClickListener listener;

	public UploadPicturePopupWindow(Context mContext, int layoutId, View.OnClickListener listener) {
		super(mContext, layoutId);
		this.listener = listener;
		initPopupWindow();
		initViews();
		// bindLisener uses the three views that initViews looks up, so initViews must run first,
		// and a layout missing any of these ids makes bindLisener throw NullPointerException.
		bindLisener();
	}

	@Override
	public void initViews() {
		camaraPicture = view.findViewById(R.id.camara_picture);
		selectPicture = view.findViewById(R.id.select_picture);
		cancel = view.findViewById(R.id.cancel);
	}

	@Override
	public void bindLisener() {
		camaraPicture.setOnClickListener(listener);
		selectPicture.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}
}
