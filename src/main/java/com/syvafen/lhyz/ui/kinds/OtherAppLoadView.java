/*
 * Shows one app entry's download state as a status text and a round progress bar, and starts,
 * pauses, resumes, installs or opens that app's download. bindData reads the entry's record from
 * DownloadTaskManager and draws it, while startDownload and pauseDownload change the task and then
 * redraw. While registered with DownloadObservable, update forwards item changes through the
 * handler, which redraws and unregisters once a download finishes, pauses or fails. Records are
 * matched by the decimal string of the entry's nameResId, so 42 becomes "42".
 */
package com.syvafen.lhyz.ui.kinds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.download.DownloadHandler;
import com.syvafen.lhyz.logic.download.DownloadObservable;
import com.syvafen.lhyz.logic.download.DownloadObserver;
import com.syvafen.lhyz.logic.download.DownloadTaskManager;
import com.syvafen.lhyz.logic.download.DownloadUtil;
import com.syvafen.lhyz.logic.model.DownloadItem;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.widget.RoundProgressBar;

@SuppressLint("HandlerLeak")
public class OtherAppLoadView extends LinearLayout implements
		DownloadObserver {
	/**
	 * 调试标记
	 */
	private static final String TAG = "===OtherAppLoadView===";
	
	/**
	 * 下载管理器
	 */
	private DownloadTaskManager manager;
	/**
	 * 第三方应用管理
	 */
	private ThirdAppManager appmanager;
	/**
	 * 上下文应用
	 */
	private Context mContext;
	/**
	 * 下载文本显示
	 */
	private TextView txtStatus;
	/**
	 * 下载进度
	 */
	private RoundProgressBar progressBar;
	/**
	 * 当前下载项
	 */
	private DownloadItem downloadItem;
	/**
	 * 点击下载用户的状态
	 */
	private int downloadStatus = -1;
	/**
	 * 是否暂停，默认false
	 */
	private boolean isPause = false;
	
	/**
	 * Entry this view shows; while it is null, the handler accepts updates for any item.
	 */
	private KindItem kindItem = null;
	
	/**
	 * Status text of the layout as inflated, restored when bindData finds no unfinished task.
	 */
	private CharSequence defaultStatusText;
	
	/**
	 * Progress bar visibility as inflated, restored together with defaultStatusText.
	 */
	private int defaultProgressVisibility;
	
	
	/**
	 * Created without a Looper, so it runs on the thread that built the view; update posts here so
	 * widgets change only on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 DownloadItem item = (DownloadItem) msg.obj;
			 // Drops items for other entries: once kindItem is bound, only the record whose mp3Id
			 // equals its nameResId string is drawn.
			 if(kindItem == null || (new StringBuilder().append(kindItem.nameResId).toString()).equals(item.mp3Id)) {
				if (item.status == 3){// 下载中
					progressBar.setProgress(item.downloadPercent);
					progressBar.setVisibility(View.VISIBLE);
					txtStatus.setText(R.string.lhyz_home_downloading);
				
				} else if (item.status == 4) {// 下载完成，待安装
					progressBar.setProgress(100);
					// A finished download needs no further updates, so the view stops observing
					// before it shows the install prompt.
					deleteObserver();
					appDownLoadStatusShow(item.status);
				} else if (item.status == 7) {// 暂停
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(item.downloadPercent);
					txtStatus.setText(R.string.lhyz_home_paused);
					deleteObserver();
				} else if(item.status == 2) {// 等待下载，不处理
					
				}else if (item.status == 5) {// 下载失败
					// A failure is recorded like a pause, with downloadStatus 2, so the next
					// pauseDownload call takes the resume branch.
					isPause=true;
					downloadStatus = 2;
					progressBar.setProgress(item.downloadPercent);
					deleteObserver();
					appDownLoadStatusShow(item.status);
				}
			 }
		};
	};

	public OtherAppLoadView(Context context) {
		super(context);initView(context);
	}

	public OtherAppLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);initView(context);
	}

	public OtherAppLoadView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);initView(context);
	}
	
	public void bindData(KindItem item) {
		this.kindItem = item;
		// Looks for an unfinished task first; a completed record is consulted only in the else
		// branch.
		downloadItem = manager.getDownloadingItem(mContext,
				new StringBuilder().append(kindItem.nameResId).toString());
		if (downloadItem != null) {
			// 失败或暂停状态下判断是否已下载完成
			if (TextUtils.isEmpty(downloadItem.mp3SavePath)
					&& (5 == downloadItem.status || 7 == downloadItem.status)) {
				// 判断是否下载完成
				if (appmanager.isDownloaded(mContext, this.kindItem.nameResId)) {
					// A failed or paused task with no save path may still have a completed copy on
					// disk, and is then shown as ready to install.
					downloadItem.status = 4;
				}
			}

			// 判断下载状态
			if (3 != downloadItem.status) {
				if (7 == downloadItem.status){
					isPause = true;
					downloadStatus = 1;
				} else if (5 == downloadItem.status){
					isPause = true;
					downloadStatus = 2;
				}
				// Any state other than downloading is drawn at once by posting the record to the
				// handler; a downloading record waits for the next update.
				handler.sendMessage(handler.obtainMessage(0, downloadItem));
			} else {
				isPause = false;
			}
			// Registers for every unfinished record; when bindData runs on the handler's thread,
			// the message posted above is handled afterwards, so for status 4, 5 or 7 its
			// deleteObserver undoes this registration.
			addObserver();
		} else { // 判断是否下载完成
			// No unfinished task: the view returns to its inflated defaults, because it may still
			// show an earlier binding's state.
			isPause = false;
			downloadStatus = -1;
			txtStatus.setText(defaultStatusText);
			progressBar.setProgress(0);
			progressBar.setVisibility(defaultProgressVisibility);
			downloadItem = manager.getDownloadedAppItem(mContext,
					new StringBuilder().append(kindItem.nameResId).toString());
			boolean isDownloaded = appmanager.isDownloaded(mContext, this.kindItem.nameResId);
			boolean isDownloadedPart = appmanager.isDownloadedPart(mContext, this.kindItem.nameResId);
			// A completed record shows the install prompt only when its file check passes;
			// otherwise an existing partial file makes the record's own status the one shown.
			if (downloadItem != null) {
				if (isDownloaded){
					appDownLoadStatusShow(4);
				} else if(isDownloadedPart){
					appDownLoadStatusShow(downloadItem.status);
				}
			}
		}
	}

	private void appDownLoadStatusShow(int state) {
		switch (state) {
		case 4:// 下载完成，点击安装
			txtStatus.setText(R.string.lhyz_home_click_install);
			progressBar.setVisibility(View.GONE);
			break;
		case 3:// 下载中
		// Cases 3 and 2 share this body; waiting (2) then overwrites the text, and only
		// downloading (3) updates the percentage.
		case 2:// 等待下载
			txtStatus.setText(R.string.lhyz_home_downloading);
			if(state == 3) {
				if(downloadItem!=null) {
					progressBar.setProgress(downloadItem.downloadPercent);
				}
			} else {
				txtStatus.setText(R.string.lhyz_home_wait_download);
			}
			progressBar.setVisibility(View.VISIBLE);
			break;
		case 7:// 暂停下载
			txtStatus.setText(R.string.lhyz_home_paused);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case 5:// 下载失败
			txtStatus.setText(R.string.lhyz_home_download_failed);
			progressBar.setVisibility(View.GONE);
			break;
		// Any other code leaves the view unchanged.
		default:
			break;
		}
	}
	
	private void initView(Context context) {
		mContext = context;
		manager = DownloadTaskManager.getInstance();
		appmanager = ThirdAppManager.getInstance();
		inflate(context, R.layout.lhyz_other_app_load_layout, this);
		txtStatus = (TextView) findViewById(R.id.lhyz_third_app_download_status);
		progressBar = (RoundProgressBar) findViewById(R.id.m06_detail_download_progressBar);
		defaultStatusText = txtStatus.getText();
		// Captured right after inflation so bindData can restore these defaults.
		defaultProgressVisibility = progressBar.getVisibility();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// After reattachment, re-registers only for a bound task that is not paused, failed or
		// finished; onDetachedFromWindow unregisters on every detach.
		if (kindItem != null && downloadItem != null && !isPause
				&& downloadItem.status != 4) {
			addObserver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		deleteObserver();
		super.onDetachedFromWindow();
	}
	
	public void startDownload(KindItem item) {
		kindItem = item;
		downloadItem = manager.getDownloadingItem(mContext, new StringBuilder().append(
				kindItem.nameResId).toString());
		if (downloadItem != null) {
			// 判断下载状态：已下载则安装，已安装则打开
			if (4 == downloadItem.status) {
				DownloadUtil.installAPK(downloadItem);
				return;
			} else if (9 == downloadItem.status) {
				DownloadUtil.openApk(downloadItem.packageName, mContext);
				return ;
			}
		}
		
		// Every other case, including a missing record, queues a fresh item keyed like bindData
		// with an empty save path and replaces the record object held here.
		isPause = false;
		downloadStatus = 0;
		downloadItem = new DownloadItem();
		downloadItem.mp3Id = new StringBuilder().append(kindItem.nameResId).toString();
		downloadItem.mp3Name = kindItem.getName();
		downloadItem.downloadUrl = kindItem.downloadUrl;
		downloadItem.mp3SavePath = "";
		// Progress is delivered through a DownloadHandler tied to the calling thread's Looper.
		downloadItem.downloadHandler = DownloadHandler
				.getInstance(Looper.myLooper());
		manager.addDownloadItem2Task(mContext, downloadItem);

		addObserver();
		txtStatus.setText(R.string.lhyz_home_wait_download);
		appDownLoadStatusShow(2);
	}

	public void addObserver() {
		DownloadObservable.getInstance().addObserver(this);
	}

	public void deleteObserver() {
		DownloadObservable.getInstance().deleteObserver(this);
	}

	public void pauseDownload(KindItem item) {
		kindItem = item;
		downloadItem = manager.getDownloadingItem(mContext, new StringBuilder().append(kindItem.nameResId).toString());
		// Toggles: a paused or failed task is continued and drawn as waiting, otherwise the
		// running task is paused and drawn as paused; removing the observer on pause is left to
		// the handler when a status 7 update arrives.
		if (isPause) {
			isPause = false;
			downloadStatus = 0;
			// A resumed task gets a DownloadHandler for the current thread's Looper, as in
			// startDownload.
			downloadItem.downloadHandler = DownloadHandler
					.getInstance(Looper.myLooper());
			manager.onContinueTask(mContext,downloadItem);
			addObserver();
			appDownLoadStatusShow(2);
		} else {
			isPause = true;
			downloadStatus = 1;
			manager.onPauseTask(downloadItem);
			appDownLoadStatusShow(7);
		}
	}
	
	/**
	 * Values set here are -1 when nothing has started, 0 when queued or resumed, 1 when paused and
	 * 2 when failed.
	 */
	public int getStatus() {
		return downloadStatus;
	}

	@Override
	public void update(Object arg) {
		// Only DownloadItem arguments are forwarded, and drawing is deferred to the handler's
		// thread.
		if (arg != null && arg instanceof DownloadItem) {
			handler.sendMessage(handler.obtainMessage(0, arg));
		}
	}

	
}
