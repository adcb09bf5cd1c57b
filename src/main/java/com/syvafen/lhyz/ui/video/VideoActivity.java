/*
 * Plays the video named by the "path" intent extra in a Vitamio VideoView with a media controller.
 * getBundle reads the path, and initViews either gives it to the view or, when it is missing,
 * hides the loading view and shows a toast. The prepared listener hides the loading view and
 * starts playback; the error listener hides it and shows a message. Taps toggle pause and play,
 * onPause pauses playback, and onDestroy stops it.
 */
package com.syvafen.lhyz.ui.video;

import android.media.MediaPlayer;
import android.view.View;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 播放视频（网络地址或本地文件），单击暂停或继续播放
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {

	/** 播放视频的控件 */
	private VideoView mVideoView;

	/** 视频加载中的提示 */
	private View mLoadingView;

	/** 视频地址 */
	private String videoPath;

	@Override
	public int getActivityLayout() {
		return R.layout.video_activity;
	}

	@Override
	public void getBundle() {
		videoPath = getIntent().getStringExtra("path");
	}

	@Override
	public void initViews() {
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mLoadingView = findViewById(R.id.video_loading);
		// With no path the view never gets a source, so the prepared listener never fires.
		if (videoPath == null) {
			mLoadingView.setVisibility(View.GONE);
			showToast("抱歉，获取视频失败！");
		} else {
			mVideoView.setVideoPath(videoPath);
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.requestFocus();
		}
	}

	@Override
	public void bindListener() {
		mVideoView.setOnClickListener(this);
		// 准备好后隐藏加载提示并开始播放
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoadingView.setVisibility(View.GONE);
				// Playback starts only here, once the player is prepared.
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mLoadingView.setVisibility(View.GONE);
				showToast("抱歉，视频无法播放！");
				// Returning true marks the error as handled by this listener.
				return true;
			}
		});
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		// Only the video view is registered with this listener, and the id check keeps the toggle
		// limited to it.
		if (v.getId() == R.id.video_view) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				mVideoView.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check keeps onPause from failing if it runs before initViews has assigned the
		// view.
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}
}
