/*
 * Popup offering picture, video and cancel choices, all three wired to the one click listener the
 * caller passes in.
 */
package com.syvafen.lhyz.ui.life;

import android.content.Context;
import android.view.View;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.widget.MyPopupWindow;

public class UploadSelectPopupWindow extends MyPopupWindow{
	private View.OnClickListener listener=null;
	private View selectPicture;
	private View selectVideo;
	private View cancel;//取消选择文件
	public UploadSelectPopupWindow(Context mContext,int  layoutId,View.OnClickListener listener){
		super(mContext,layoutId);
		// The listener is stored before initViews and bindLisener run, because bindLisener
		// attaches it to each of the three views.
		this.listener=listener;
		initPopupWindow();
		initViews();
		bindLisener();
	}
	
	@Override
	public void initViews() {
		selectPicture=view.findViewById(R.id.select_picture);
		selectVideo=view.findViewById(R.id.select_video);
		cancel=view.findViewById(R.id.cancel);
	}
	@Override
	public void bindLisener() {
		selectPicture.setOnClickListener(listener);
		selectVideo.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}

}
