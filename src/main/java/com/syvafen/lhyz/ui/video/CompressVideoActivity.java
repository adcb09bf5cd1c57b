/*
 * Previews a recorded or compressed video in a Vitamio VideoView and returns the user's choice to
 * the calling screen. getBundle reads the file path and a delete flag from the intent. initViews
 * then picks the title's right icon from that flag and loads the path into the player, so it
 * depends on getBundle having run first. bindListener needs the views that initViews finds.
 * Lifecycle callbacks pause, resume and stop the player, and a tap on the video toggles playback.
 */
package com.syvafen.lhyz.ui.video;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.SharedPreferencesUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class CompressVideoActivity extends BaseActivity implements View.OnClickListener{
    public static final String IS_FIRST_LOAD_VIDEO_LIB = "true";
    private RelativeLayout rightView;

    /** 加载视频的控件*/
    private VideoView mVideoView;

    /** 视频文件的路径*/
    private String videoPath;

    /** 是否删除视频*/
    private boolean isDeteleVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //首次加载视频库失败后，设置sp
        if (!LibsChecker.checkVitamioLibs(this)) {
            SharedPreferencesUtil.saveSharedPreferences(getApplicationContext(), "sp_key_load_video_lib_data", IS_FIRST_LOAD_VIDEO_LIB);
        }
    }

    @Override
    public void initViews() {
        int rightRes = R.drawable.video_finish;
        // The same flag also chooses the result code sent when this icon is tapped, so the icon
        // shown and the action taken stay matched.
        if(isDeteleVideo){
        	rightRes = R.drawable.video_delete;
        }
        CommonTitleUtil.initCommonTitle(this, "预览", rightRes, false, false);
        this.rightView = (RelativeLayout) findViewById(R.id.common_title_right);
        mVideoView = (VideoView) findViewById(R.id.compress_video_view);
        if(videoPath == null){
            showToast("抱歉，获取视频失败！");
        }else{
            mVideoView.setVideoPath(videoPath);
            mVideoView.setMediaController(new MediaController(this));  //加中间的播放，暂停按钮
            mVideoView.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mVideoView != null){
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mVideoView != null){
            mVideoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVideoView != null){
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void bindListener() {
        rightView.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
    }

    @Override
    public int getActivityLayout() {
        return R.layout.compress_video;
    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.videoPath = bundle.getString("path");
            this.isDeteleVideo = bundle.getBoolean("isDeleteVideo");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The caller tells the outcome apart by result code: 4000 when opened with the delete
            // flag, 2000 otherwise. The activity closes in both cases.
            case R.id.common_title_right:
                if(isDeteleVideo){
                	//删除
                	setResult(4000);
                }else{
                	//发送
                	setResult(2000);
                }
                finish();
                break;

            case R.id.compress_video_view:
                // A tap pauses or starts playback depending on the player's current state.
                if(mVideoView.isPlaying()){
                    mVideoView.pause();
                }else{
                    mVideoView.start();
                }
                break;

            default:
                break;
        }
    }
}
