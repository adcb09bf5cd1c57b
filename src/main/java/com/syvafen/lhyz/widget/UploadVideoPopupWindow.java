/*
 * A popup with three tappable views: record video, pick a local video, and cancel. All three are
 * wired to one caller listener, which tells them apart by the ids camara_video, select_video and
 * cancel. The constructor finds the views before binding them.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.View;

import com.syvafen.lhyz.R;

public class UploadVideoPopupWindow extends MyPopupWindow {
	private View cancel;
	private View camaraVideo;
	private View localVideo;
	private View.OnClickListener listener;

	public UploadVideoPopupWindow(Context mContext, int p_layoutId,
			View.OnClickListener p_listener) {
		super(mContext, p_layoutId);
		listener = p_listener;
		initPopupWindow();
		initViews();
		bindLisener();
	}

	@Override
	public void initViews() {
		camaraVideo = view.findViewById(R.id.camara_video);
		localVideo = view.findViewById(R.id.select_video);
		cancel = view.findViewById(R.id.cancel);
	}

	@Override
	public void bindLisener() {
		camaraVideo.setOnClickListener(listener);
		localVideo.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}
}
