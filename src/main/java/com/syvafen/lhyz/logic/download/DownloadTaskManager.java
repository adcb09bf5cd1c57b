/*
 * Queues app downloads on a single daemon thread and tracks them in a map keyed by mp3Id. Adding
 * or continuing a task puts the item in the map and calls start, which marks it waiting and queues
 * download. The worker skips items that are no longer waiting. It streams each file into
 * "<mp3Id>.apk", resuming with a Range request when a partial file exists, and records finished
 * items in the database. Pausing only changes the status, which the worker checks between buffers.
 */
package com.syvafen.lhyz.logic.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.logic.model.DownloadItem;
import com.syvafen.lhyz.service.database.DBHelper;
import com.syvafen.lhyz.ui.kinds.ThirdAppManager;
import com.syvafen.lhyz.util.LogX;
import com.syvafen.lhyz.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 应用下载任务管理。任务按加入顺序逐个下载到 LHYZApplication.getDownloadSavePath()，未完成的文件可断点续传。
 * 下载项状态：2 等待下载，3 下载中，4 下载完成，5 下载失败，7 暂停，9 已安装。
 * 每次状态或进度变化都通过下载项的 downloadHandler 通知 DownloadObservable 的观察者；
 * 下载完成的应用记录在数据库 table_mydownLoad 中。
 */
public class DownloadTaskManager {

	private static final String TAG = "===DownloadTaskManager===";

	private static final int STATUS_WAIT = 2;
	private static final int STATUS_DOWNLOADING = 3;
	private static final int STATUS_DONE = 4;
	private static final int STATUS_FAILED = 5;
	private static final int STATUS_PAUSE = 7;
	private static final int STATUS_INSTALLED = 9;

	private static DownloadTaskManager instance = null;

	/**
	 * 本次运行中加入的下载任务，以 mp3Id 为键
	 */
	private final HashMap<String, DownloadItem> tasks = new HashMap<String, DownloadItem>();

	/**
	 * 下载线程（同一时间只下载一个，其余等待；守护线程，不阻止进程退出）
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AppDownload");
			thread.setDaemon(true);
			return thread;
		}
	});

	private DownloadTaskManager() {
	}

	public static synchronized DownloadTaskManager getInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	/**
	 * 本次运行中的下载任务；下载完成且已安装的状态为 9。没有时返回 null
	 */
	public synchronized DownloadItem getDownloadingItem(Context context, String id) {
		DownloadItem item = tasks.get(id);
		// A finished item with a known package that turns out to be installed is changed to
		// installed in place, so later calls skip the lookup.
		if (item != null && item.status == STATUS_DONE && isInstalled(context, item.packageName)) {
			item.status = STATUS_INSTALLED;
		}
		return item;
	}

	/**
	 * 数据库中已下载完成的应用。没有时返回 null
	 */
	public DownloadItem getDownloadedAppItem(Context context, String id) {
		DBHelper dbHelper = new DBHelper(context);
		// Takes the first row with a matching mp3Id and sets the percent to 100; the cursor and
		// the database are closed on every path.
		Cursor cursor = dbHelper.query(DBHelper.TABLE_MYDOWNLOAD, new String[] { "mp3Id" }, new String[] { id }, null,
				null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				DownloadItem item = new DownloadItem();
				item.mp3Id = cursor.getString(cursor.getColumnIndex("mp3Id"));
				item.mp3Name = cursor.getString(cursor.getColumnIndex("mp3Name"));
				item.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadPath"));
				item.mp3SavePath = cursor.getString(cursor.getColumnIndex("mp3SavePath"));
				item.status = cursor.getInt(cursor.getColumnIndex("status"));
				item.downloadPercent = 100;
				return item;
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.closeDatabase();
		}
	}

	/**
	 * 加入下载任务，进入等待状态
	 */
	public synchronized void addDownloadItem2Task(Context context, DownloadItem item) {
		// A non-numeric mp3Id is logged and leaves packageName null, so isInstalled answers false.
		if (item.packageName == null) {
			// 第三方应用的包名（mp3Id 为应用名称的资源ID），用来判断是否已安装
			try {
				item.packageName = ThirdAppManager.getInstance().getPackageName(Integer.parseInt(item.mp3Id));
			} catch (NumberFormatException e) {
				LogX.getInstance().e(TAG, e.toString());
			}
		}
		tasks.put(item.mp3Id, item);
		start(context, item);
	}

	/**
	 * 暂停（等待中或下载中的）任务
	 */
	public void onPauseTask(DownloadItem item) {
		// null and any other status are left alone. A waiting item is skipped when its turn comes;
		// a running one stops at the next buffer and keeps its partial file.
		if (item != null && (item.status == STATUS_WAIT || item.status == STATUS_DOWNLOADING)) {
			item.status = STATUS_PAUSE;
			notifyChange(item);
		}
	}

	/**
	 * 继续（暂停或失败的）任务，从已下载的位置续传
	 */
	public synchronized void onContinueTask(Context context, DownloadItem item) {
		if (item != null) {
			// Resuming starts again from waiting; download appends to the partial file that is
			// already there.
			tasks.put(item.mp3Id, item);
			start(context, item);
		}
	}

	private void start(Context context, final DownloadItem item) {
		final Context appContext = context.getApplicationContext();
		// The status is announced before queuing, so observers see it waiting even while another
		// download runs.
		item.status = STATUS_WAIT;
		notifyChange(item);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(appContext, item);
			}
		});
	}

	/**
	 * 下载线程中执行
	 */
	private void download(Context context, DownloadItem item) {
		// 等待期间被暂停
		if (item.status != STATUS_WAIT) {
			return;
		}
		item.status = STATUS_DOWNLOADING;
		notifyChange(item);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(item.downloadUrl);
			// The name depends only on mp3Id, which is how a later run finds the partial file.
			File file = new File(Util.makeDirs(LHYZApplication.getInstance().getDownloadSavePath()),
					item.mp3Id + ".apk");
			item.mp3SavePath = file.getAbsolutePath();
			// Bytes already on disk set the resume offset; 3 MB on disk sends "Range:
			// bytes=3145728-".
			long downloaded = file.exists() ? file.length() : 0;

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (downloaded > 0) {
				conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
			}
			int code = conn.getResponseCode();
			// 416 means the range cannot be served; only when resuming is the request repeated
			// without Range.
			if (code == 416 && downloaded > 0) {
				// 已有文件不小于服务器上的文件，不带 Range 从头下载
				conn.disconnect();
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(30 * 1000);
				code = conn.getResponseCode();
			}
			// 200 is a full body and 206 continues the file; any other code is a failure.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传，从头下载
				downloaded = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new Exception("HTTP " + code);
			}
			// For 206 the content length covers only the rest, so 3 MB on disk plus 7 MB remaining
			// gives 10 MB.
			long total = downloaded + conn.getContentLength();
			InputStream in = conn.getInputStream();
			// The file is appended to only when resuming; after a 200 it is overwritten.
			FileOutputStream out = new FileOutputStream(file, downloaded > 0);
			try {
				byte[] buffer = new byte[8 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (item.status == STATUS_PAUSE) {
						// Returning here keeps the paused status and the partial file; the finally
						// blocks still close and disconnect.
						return;
					}
					out.write(buffer, 0, len);
					downloaded += len;
					int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
					// Observers get a message per percent step, not per buffer; 5 MB of 10 MB
					// gives 50.
					if (percent != item.downloadPercent) {
						item.downloadPercent = percent;
						notifyChange(item);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			item.downloadPercent = 100;
			// When the archive parses, its real package name replaces the guessed one for the
			// installed checks.
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(item.mp3SavePath, 0);
			if (info != null) {
				item.packageName = info.packageName;
			}
			item.status = STATUS_DONE;
			saveDownloaded(context, item);
			notifyChange(item);
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.toString());
			// Any failure marks the item failed and leaves the partial file for a later resume.
			item.status = STATUS_FAILED;
			notifyChange(item);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 记录下载完成的应用（同一 mp3Id 只保留一条）
	 */
	private void saveDownloaded(Context context, DownloadItem item) {
		DBHelper dbHelper = new DBHelper(context);
		// Deleting first keeps one row per mp3Id when an app is downloaded again.
		dbHelper.delete(DBHelper.TABLE_MYDOWNLOAD, new String[] { "mp3Id" }, new String[] { item.mp3Id });
		ContentValues values = new ContentValues();
		values.put("mp3Id", item.mp3Id);
		values.put("mp3Name", item.mp3Name);
		values.put("downloadPath", item.downloadUrl);
		values.put("mp3SavePath", item.mp3SavePath);
		values.put("status", item.status);
		values.put("downloadedTime", System.currentTimeMillis());
		dbHelper.insert(DBHelper.TABLE_MYDOWNLOAD, values);
	}

	private boolean isInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			// A missing package throws NameNotFoundException, which becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 通过下载项的 downloadHandler 通知观察者
	 */
	private void notifyChange(DownloadItem item) {
		if (item.downloadHandler != null) {
			// Observers run on the item's handler thread; an item with no handler changes without
			// anyone being told.
			item.downloadHandler.sendMessage(item.downloadHandler.obtainMessage(0, item));
		}
	}
}
