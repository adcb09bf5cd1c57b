/*
 * Displays the download state of one traffic app as a status text and a progress bar, keyed by the
 * item's nameResId turned into a string. bindData reads the current task from DownloadTaskManager,
 * startDownload queues a new task, and pauseDownload switches between pause and resume. While the
 * view is registered with the shared DownloadObservable, update() posts each DownloadItem to
 * handler, which redraws the view and unregisters on finish, pause or failure. Registration
 * follows the view's window attachment, and status codes 2, 3, 4, 5, 7 and 9 select waiting,
 * downloading, finished, failed, paused and installed handling.
 */
package com.syvafen.lhyz.ui.traffic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.download.DownloadHandler;
import com.syvafen.lhyz.logic.download.DownloadObservable;
import com.syvafen.lhyz.logic.download.DownloadObserver;
import com.syvafen.lhyz.logic.download.DownloadTaskManager;
import com.syvafen.lhyz.logic.download.DownloadUtil;
import com.syvafen.lhyz.logic.model.DownloadItem;
import com.syvafen.lhyz.logic.model.TrafficItem;
import com.syvafen.lhyz.ui.kinds.ThirdAppManager;

/**
 * 交通应用下载状态视图
 * 
 */
@SuppressLint("HandlerLeak")
public class SeeTrafficAppLoadView extends LinearLayout implements DownloadObserver
{
    private static final String TAG = "===SeeTrafficAppLoadView===";
    
    private TextView txtStatus;
    private ProgressBar progressBar;
    private Context mContext;
    private DownloadItem downloadItem;
    /**
     * Returned by getStatus: -1 means no task, 0 downloading, 1 paused and 2 failed.
     */
    private int downloadStatus = -1; // 0:下载中 1:暂停中 2:下载失败
    /**
     * True while paused or failed; onAttachedToWindow then skips re-registering as an observer.
     */
    private boolean isPause = false;
    private DownloadTaskManager manager = DownloadTaskManager.getInstance();
    private ThirdAppManager appmanager = ThirdAppManager.getInstance();
    
    private TrafficItem trafficItem = null;
    
    /**
     * Captured in initView so that bindData can restore the layout's idle look when a reused view
     * is bound to an item with no task.
     */
    private CharSequence defaultStatusText;
    
    private int defaultProgressVisibility;
    
    /**
     * Runs on the looper of the thread that built the view, so every state change from update()
     * and bindData is drawn there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            DownloadItem item = (DownloadItem) msg.obj;
            // The observable is shared by all rows, so updates whose mp3Id does not match this
            // row's nameResId string are dropped. With no bound item, every update is accepted.
            if(trafficItem != null && !(trafficItem.nameResId+"").equals(item.mp3Id)){
            	return;
            }
            // Status 3 moves the bar to the reported percent and keeps observing.
            if (item.status == 3)
                {
                    progressBar.setProgress(item.downloadPercent);
                    progressBar.setVisibility(View.VISIBLE);
                    txtStatus.setText(R.string.lhyz_home_downloading);
                } else if (item.status == 4)
                {
                    progressBar.setProgress(100);
                    deleteObserver();
                    appDownLoadStatusShow(item.status);
                } else if (item.status == 7)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(item.downloadPercent);
                    txtStatus.setText(R.string.lhyz_home_paused);
                    deleteObserver();
                } else if (item.status == 5)
                {
                	isPause = true;
                	downloadStatus = 2;
                    progressBar.setProgress(item.downloadPercent);
                    deleteObserver();
                    appDownLoadStatusShow(item.status);
                }
        }
    };
    
    public SeeTrafficAppLoadView(Context context)
    {
        super(context);
        initView(context);
    }
    
    public SeeTrafficAppLoadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    
    public SeeTrafficAppLoadView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        initView(context);
    }
    
    public void bindData(TrafficItem item)
    {
        this.trafficItem = item;
        // Looks up the active task, if any, for this item's id string.
        downloadItem = manager.getDownloadingItem(mContext, trafficItem.nameResId + "");
        if (downloadItem != null)// 下载中
        {
            // A failed or paused task with no save path, whose app ThirdAppManager already reports
            // as downloaded, is treated as finished (4).
            if (TextUtils.isEmpty(downloadItem.mp3SavePath)
                    && (5 == downloadItem.status || 7 == downloadItem.status)
					&& appmanager.isDownloaded(mContext, trafficItem.nameResId))
            {
                downloadItem.status = 4;
            }
            // States other than downloading are drawn at once by posting the item through handler,
            // the same path that live updates take. An active download waits for its next update.
            if (3 != downloadItem.status)
            {
                if (7 == downloadItem.status)
                {
                    isPause = true;
                    downloadStatus = 1;
                } else if (5 == downloadItem.status)
                {
                    isPause = true;
                    downloadStatus = 2;
                }
                handler.sendMessage(handler.obtainMessage(0, downloadItem));
            } else
            {
                isPause = false;
            }
            // Observes in every active-task case so that a paused or failed row still receives
            // later updates for its item.
            addObserver();
        } else
        {
            // No active task: reset to the layout defaults, because the view may have shown
            // another item before. Then look for a completed download record.
            isPause = false;
            downloadStatus = -1;
            txtStatus.setText(defaultStatusText);
            progressBar.setProgress(0);
            progressBar.setVisibility(defaultProgressVisibility);
            downloadItem = manager.getDownloadedAppItem(mContext, trafficItem.nameResId + "");
            boolean isDownloaded = appmanager.isDownloaded(mContext, trafficItem.nameResId);
            boolean isDownloadedPart = appmanager.isDownloadedPart(mContext, trafficItem.nameResId);
            // A full download shows the install prompt; a partial one shows the stored status.
            if (downloadItem != null && isDownloaded)
            {
            	appDownLoadStatusShow(4);
            }else if(downloadItem != null && isDownloadedPart){
            	appDownLoadStatusShow(downloadItem.status);
            }
        }
    }
    
    /**
     * Statuses 2 and 3 share a branch: 3 shows the downloading text and the stored percent, and 2
     * overrides the text with waiting. Any status not listed leaves the view unchanged.
     */
    private void appDownLoadStatusShow(int status)
    {
        switch (status)
        {
            case 4:
                txtStatus.setText(R.string.lhyz_home_click_install);
                progressBar.setVisibility(View.GONE);
                break;
            case 5:
                txtStatus.setText(R.string.lhyz_home_download_failed);
                progressBar.setVisibility(View.GONE);
                break;
            case 2: //等待下载
            case 3:
                txtStatus.setText(R.string.lhyz_home_downloading);
                if (status == 3)
                {
                    if (downloadItem != null)
                    {
                        progressBar.setProgress(downloadItem.downloadPercent);
                    }
                }else{
                	txtStatus.setText(R.string.lhyz_home_wait_download);
                }
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 7:
                txtStatus.setText(R.string.lhyz_home_paused);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    private void initView(Context context)
    {
        mContext = context;
        // Inflates the layout into this LinearLayout, so the findViewById calls below search its
        // children.
        inflate(context, R.layout.lhyz_traffic_app_load_layout, this);
        txtStatus = (TextView) findViewById(R.id.lhyz_third_traffic_app_download_status);
        progressBar = (ProgressBar) findViewById(R.id.m06_traffic_download_progressBar);
        defaultStatusText = txtStatus.getText();
        defaultProgressVisibility = progressBar.getVisibility();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Re-registers after a reattach only for a bound, active, unpaused and unfinished
        // download.
        if (trafficItem != null && downloadItem != null && !isPause && downloadItem.status != 4)
        {
            addObserver();
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // Unregisters before detaching so that the shared observable stops sending updates to an
        // off-screen view.
        deleteObserver();
        super.onDetachedFromWindow();
    }
    
    /**
     * 开始下载APP
     */
    public void startDownload(TrafficItem item)
    {
    	this.trafficItem = item;
        downloadItem = manager.getDownloadingItem(mContext, trafficItem.nameResId + "");
        if (downloadItem != null)
        {
            // An existing finished task installs and an installed one opens. In every other case a
            // fresh DownloadItem replaces the looked-up one and is queued.
            if (downloadItem.status == 4)// 已下载完成
            {
                DownloadUtil.installAPK(downloadItem);
                return;
            } else if (downloadItem.status == 9)
            { // 已安装，打开应用
                DownloadUtil.openApk(downloadItem.packageName, mContext);
                return;
            }
        }
        isPause = false;
        downloadStatus = 0;
        downloadItem = new DownloadItem();
        downloadItem.mp3Id = trafficItem.nameResId + "";
        downloadItem.mp3Name = trafficItem.getName();
        downloadItem.downloadUrl = trafficItem.downloadUrl;
        downloadItem.mp3SavePath = "";
        // Binds the task's handler to the calling thread's looper.
        downloadItem.downloadHandler = DownloadHandler.getInstance(Looper.myLooper());
        manager.addDownloadItem2Task(mContext, downloadItem);
        addObserver();
        txtStatus.setText(R.string.lhyz_home_wait_download);
        appDownLoadStatusShow(2); // 等待下载
    }
    
    public void addObserver()
    {
        DownloadObservable.getInstance().addObserver(this);
    }
    
    public void deleteObserver()
    {
        DownloadObservable.getInstance().deleteObserver(this);
    }
    
    /**
     * 暂停或继续下载
     */
    public void pauseDownload(TrafficItem item)
    {   
    	this.trafficItem = item;
        downloadItem = manager.getDownloadingItem(mContext, trafficItem.nameResId+"");
    	// Relies on isPause to choose the direction and expects an active task for the item.
    	// Resume rebinds the handler, continues the task, observes again and shows waiting. Pause
    	// stops the task and shows paused.
    	if(isPause){
    		isPause = false;
    		downloadStatus = 0;
    		downloadItem.downloadHandler = DownloadHandler.getInstance(Looper.myLooper());
    		manager.onContinueTask(mContext, downloadItem);
    		addObserver();
    		appDownLoadStatusShow(2); // 等待下载
    	}else{
    		isPause = true;
    		downloadStatus = 1;
    		manager.onPauseTask(downloadItem);
    		appDownLoadStatusShow(7);
    	}
    }
    
    public int getStatus()
    {
        return downloadStatus;
    }
    
    @Override
    public void update(Object arg)
    {
        // Ignores null and any object other than DownloadItem. Updates go through handler so that
        // the views change on its thread instead of the caller's.
        if (arg != null)
        {
            if(arg instanceof DownloadItem){ // 避免其它地方写错了
            	handler.sendMessage(handler.obtainMessage(0, arg));
            }
        }
    }
}
