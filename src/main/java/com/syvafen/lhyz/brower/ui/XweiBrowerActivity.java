/*
 * In-app web browser. getBundle reads the URL, the title and the source flag from the intent.
 * initViews inflates the WebView into the ViewFlipper, and initAdapter loads the URL. bindListener
 * passes WebView callbacks to onWebEvent as named events; these drive the progress bar, the back
 * and forward buttons and the title. Downloads run on a background thread, which posts its result
 * to onDownloadEvent on the main thread.
 */
package com.syvafen.lhyz.brower.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.events.IDownloadEventsListener;
import com.syvafen.lhyz.brower.events.IWebEventListener;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.kinds.KindsMainActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用内浏览器：打开 intent 的 data 链接，标题取 "title" 或 "lhyz.intent.key"，都没有时用网页标题；
 * 从启动页广告（"flag" 为 "load"）或推送（"pushFlag"）打开时，关闭后进入首页
 */
public class XweiBrowerActivity extends BaseActivity implements View.OnClickListener, IWebEventListener,
		IDownloadEventsListener {

	/** 网页事件 */
	private static final String EVT_PAGE_STARTED = "onPageStarted";
	private static final String EVT_PAGE_FINISHED = "onPageFinished";
	private static final String EVT_PROGRESS_CHANGED = "onProgressChanged";
	private static final String EVT_RECEIVED_TITLE = "onReceivedTitle";

	/** 下载事件 */
	private static final String EVT_DOWNLOAD_START = "onDownloadStart";
	private static final String EVT_DOWNLOAD_FINISHED = "onDownloadFinished";
	private static final String EVT_DOWNLOAD_ERROR = "onDownloadError";

	/** 要打开的链接 */
	private String url;

	/** 上个界面给的标题，为空时显示网页标题 */
	private String title;

	/** 来源标记，"load" 为启动页广告 */
	private String flag;

	private WebView mWebView;

	private ProgressBar mProgressBar;

	private TextView mTitleView;

	private View previousButton;

	private View nextButton;

	private View refreshButton;

	@Override
	public int getActivityLayout() {
		return R.layout.lhyz_brower_main;
	}

	@Override
	public void getBundle() {
		Uri data = getIntent().getData();
		// With no intent data, url is null and initAdapter loads nothing.
		url = data == null ? null : data.toString();
		// If both title extras are empty, onReceivedTitle later fills the title bar with the
		// page's own title.
		title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = getIntent().getStringExtra("lhyz.intent.key");
		}
		flag = getIntent().getStringExtra("flag");
		getIntentPushFlagValue();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, title == null ? "" : title, null, false, true);
		mTitleView = (TextView) findViewById(R.id.common_title_center_text);
		mProgressBar = (ProgressBar) findViewById(R.id.WebViewProgress);
		previousButton = findViewById(R.id.PreviousBtn);
		nextButton = findViewById(R.id.NextBtn);
		refreshButton = findViewById(R.id.RefreshBtn);
		ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		// The flipper is passed as parent with attachToRoot false, so the layout params fit the
		// flipper before addView attaches the layout.
		View webViewLayout = LayoutInflater.from(mContext).inflate(R.layout.lhyz_brower_webview, viewFlipper, false);
		viewFlipper.addView(webViewLayout);
		mWebView = (WebView) webViewLayout.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// No page has loaded yet, so both navigation buttons start disabled.
		updateNavigation();
	}

	@Override
	public void bindListener() {
		findViewById(R.id.common_left_back).setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https links load in the WebView itself; other schemes open in an
				// outside activity, and the WebView does not navigate.
				if (URLUtil.isNetworkUrl(url)) {
					return false;
				}
				// tel:、market: 等交给能处理的应用
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// If no app handles the scheme, a toast shows the URL instead.
					showToast(getString(R.string.Main_VndErrorMessage, url));
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				onWebEvent(EVT_PAGE_STARTED, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				onWebEvent(EVT_PAGE_FINISHED, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				onWebEvent(EVT_PROGRESS_CHANGED, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				onWebEvent(EVT_RECEIVED_TITLE, title);
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
				// The URL and the file name travel as a two-element array, which onDownloadEvent
				// unpacks by index.
				onDownloadEvent(EVT_DOWNLOAD_START, new String[] { url, fileName });
			}
		});
	}

	@Override
	public void initAdapter() {
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onWebEvent(String methodName, Object obj) {
		if (EVT_PAGE_STARTED.equals(methodName)) {
			// Each new page resets the bar to 0, so the old page's progress does not linger.
			mProgressBar.setProgress(0);
			mProgressBar.setVisibility(View.VISIBLE);
		} else if (EVT_PROGRESS_CHANGED.equals(methodName)) {
			int progress = (Integer) obj;
			mProgressBar.setProgress(progress);
			// At 100 the bar hides, even before onPageFinished arrives.
			mProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
		} else if (EVT_PAGE_FINISHED.equals(methodName)) {
			mProgressBar.setVisibility(View.GONE);
			updateNavigation();
		} else if (EVT_RECEIVED_TITLE.equals(methodName)) {
			// A title from the intent takes priority; the page title is used only when none was
			// given.
			if (TextUtils.isEmpty(title) && obj != null) {
				mTitleView.setText((String) obj);
			}
		}
	}

	@Override
	public void onDownloadEvent(String methodName, Object obj) {
		if (EVT_DOWNLOAD_START.equals(methodName)) {
			String[] download = (String[]) obj;
			showToast(getString(R.string.Main_DownloadStartedMsg, download[1]));
			// Each download gets its own new thread, so downloads can overlap.
			new Thread(new DownloadRunnable(download[0], download[1], this)).start();
		} else if (EVT_DOWNLOAD_FINISHED.equals(methodName)) {
			// obj is the saved File when a download finishes and the file name when it fails,
			// matching what DownloadRunnable posts.
			showToast(getString(R.string.Main_DownloadFinishedMsg, ((File) obj).getAbsolutePath()));
		} else if (EVT_DOWNLOAD_ERROR.equals(methodName)) {
			showToast(getString(R.string.Main_DownloadErrorMsg, (String) obj));
		}
	}

	/**
	 * 后退、前进按钮是否可用
	 */
	private void updateNavigation() {
		previousButton.setEnabled(mWebView.canGoBack());
		nextButton.setEnabled(mWebView.canGoForward());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_left_back) {
			// The title bar's back button closes at once and skips the web history; the system
			// back key steps back through it first.
			close();
		} else if (v == previousButton) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		} else if (v == nextButton) {
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
		} else if (v == refreshButton) {
			mWebView.reload();
		}
	}

	@Override
	public void onBackPressed() {
		// 返回键先在网页中后退，退到第一页再关闭
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			close();
		}
	}

	/**
	 * 关闭浏览器；启动页广告和推送打开的回到首页
	 */
	private void close() {
		// finish comes before starting the next screen, so the browser does not stay beneath it.
		finish();
		// Only flag "load" opens KindsMainActivity; every other case calls lauchApp.
		if ("load".equals(flag)) {
			startActivity(new Intent(mContext, KindsMainActivity.class));
		} else {
			lauchApp();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destroy the WebView must not be used again.
		mWebView.stopLoading();
		mWebView.destroy();
	}

	/**
	 * 下载网页中的文件到应用的下载目录，结果在主线程通过下载事件告知
	 */
	private static class DownloadRunnable implements Runnable {

		private final String downloadUrl;
		private final String fileName;
		private final IDownloadEventsListener listener;
		private final File dir;
		/**
		 * Bound to the main looper, so listener callbacks run on the UI thread.
		 */
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		DownloadRunnable(String downloadUrl, String fileName, XweiBrowerActivity activity) {
			this.downloadUrl = downloadUrl;
			this.fileName = fileName;
			this.listener = activity;
			File downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			// getExternalFilesDir returns null when external storage is unavailable; then internal
			// files are used.
			this.dir = downloadDir != null ? downloadDir : activity.getFilesDir();
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(30 * 1000);
				dir.mkdirs();
				File file = new File(dir, fileName);
				// getInputStream throws for HTTP error responses, which the catch reports as an
				// error.
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
				post(EVT_DOWNLOAD_FINISHED, file);
			} catch (Exception e) {
				post(EVT_DOWNLOAD_ERROR, fileName);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private void post(final String methodName, final Object obj) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadEvent(methodName, obj);
				}
			});
		}
	}
}
