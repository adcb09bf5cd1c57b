/*
 * Sends each task's files as one multipart POST on a single background thread, so tasks run one at
 * a time in the order they were added. addUploadTask checks connectivity on the caller's thread,
 * then queues a job that calls upload and turns its return value, or any exception, into a message
 * for the item's handler. The static flag ProgressUtil.isUploadCancel is read before connecting
 * and before writing each chunk. This class never clears that flag, so while it stays true every
 * task fails.
 */
package com.syvafen.lhyz.logic.upload;

import android.os.Handler;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.logic.model.UploadItem;
import com.syvafen.lhyz.util.LogX;
import com.syvafen.lhyz.util.NetworkState;
import com.syvafen.lhyz.util.ProgressUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 文件上传管理：把 UploadItem 的文件以 multipart/form-data 上传到 uploadServer，任务按加入顺序逐个执行。
 * 结果发给 UploadItem.handler：1008 上传完成（obj 为服务器回复的 JSON 字符串），500 没有网络，
 * 502 上传失败（文件不存在、服务器出错、连接失败，或用户取消了上传进度框）。
 */
public class FileUploadManager {

	private static final String TAG = "===FileUploadManager===";

	private static final int UPLOAD_SUCCESS = 1008;
	private static final int NO_NETWORK = 500;
	private static final int UPLOAD_FAILED = 502;

	private static final String BOUNDARY = "----LhyzUploadBoundary7d93b1a2";
	private static final String LINE_END = "\r\n";

	private static FileUploadManager instance = null;

	/**
	 * 上传线程（守护线程，不阻止进程退出）
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FileUpload");
			// Daemon status lets the process exit with uploads still queued; those tasks are then
			// lost.
			thread.setDaemon(true);
			return thread;
		}
	});

	private FileUploadManager() {
	}

	/**
	 * Synchronized lazy creation keeps one instance, and so one queue, even when it is first
	 * called from several threads.
	 */
	public static synchronized FileUploadManager getInstance() {
		if (instance == null) {
			instance = new FileUploadManager();
		}
		return instance;
	}

	/**
	 * 加入上传任务
	 */
	public void addUploadTask(final UploadItem item) {
		// 网络检查在调用线程中进行（无网络时会弹出提示）
		if (!NetworkState.isConnect(LHYZApplication.getInstance())) {
			// Without a network, the handler gets the message from the calling thread at once and
			// nothing is queued.
			sendMessage(item.handler, NO_NETWORK, null);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String reply = upload(item);
					sendMessage(item.handler, UPLOAD_SUCCESS, reply);
				} catch (Exception e) {
					LogX.getInstance().e(TAG, item.uploadServer + " " + e.toString());
					sendMessage(item.handler, UPLOAD_FAILED, null);
				}
			}
		});
	}

	/**
	 * 上传文件，返回服务器回复；第一个文件的表单字段名为 "file"，其后为 "file1"、"file2"……
	 */
	private String upload(UploadItem item) throws IOException {
		if (ProgressUtil.isUploadCancel) {
			throw new IOException("upload cancelled");
		}
		if (item.filePath == null || item.filePath.length == 0) {
			throw new IOException("no file to upload");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(item.uploadServer).openConnection();
		try {
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Chunked streaming sends data as it is written instead of buffering the whole body to
			// learn its length, which keeps large files out of memory.
			conn.setChunkedStreamingMode(8 * 1024);
			OutputStream out = conn.getOutputStream();
			for (int i = 0; i < item.filePath.length; i++) {
				File file = new File(item.filePath[i]);
				// With three paths, the field names are file, file1 and file2.
				String field = i == 0 ? "file" : "file" + i;
				// Each part is a boundary line, a disposition header, a content type and a blank
				// line, followed by the raw bytes and a closing CRLF.
				out.write(("--" + BOUNDARY + LINE_END).getBytes("UTF-8"));
				out.write(("Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName()
						+ "\"" + LINE_END).getBytes("UTF-8"));
				out.write(("Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8 * 1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						// 用户取消上传进度框后中止
						if (ProgressUtil.isUploadCancel) {
							throw new IOException("upload cancelled");
						}
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.write(LINE_END.getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.close();

			// Reading the code waits for the server's reply. Anything other than 200 throws, and
			// the reply body is never read.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * A null handler, as after deserializing an UploadItem, means the result is silently dropped.
	 */
	private void sendMessage(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
}
