/*
 * Sends GET or POST requests to the app's API, starting a new thread for each call, and reports
 * the outcome to a Handler. Every public method funnels into send. send checks connectivity on the
 * calling thread, builds the URL, then on the background thread performs the request and parses
 * the body as a JSONObject. It delivers either the raw text or the Gson-parsed object; a
 * CommonResp also gets its "other" object attached and can be cached in preferences.
 */
package com.syvafen.lhyz.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.logic.global.HttpAddressProperties;
import com.syvafen.lhyz.logic.model.response.CommonResp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 功能：接口请求</br>
 * 请求地址为 "http://" + 接口地址（system 配置 yshpb_request_url）+ "/api/" + path，在子线程中执行。
 * 结果发给 handler：1000 成功（obj 为解析后的 Resp，或原始 JSON 字符串），500 没有网络，2000 超时，-1 其它错误。
 */
public class HttpRequestUtil {

	private static final String TAG = "===HttpRequestUtil===";

	/**
	 * Message codes that callers' handlers switch on: success, no network, timeout and general
	 * error.
	 */
	private static final int SUCCESS = 1000;
	private static final int NO_NETWORK = 500;
	private static final int TIMEOUT = 2000;
	private static final int ERROR = -1;

	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * POST 请求，参数以表单提交，回复解析为 respClass
	 */
	public static void sendHttpPostRequest(Context context, String path, Map<String, Object> params,
			Class<?> respClass, Handler handler) {
		send(context, path, params, true, respClass, handler, false, null);
	}

	/**
	 * POST 请求，成功（error 为 "200"）时把原始回复缓存到 flag 对应的偏好键：
	 * "isFromTao" 存 sp_key_category_data（淘圈发布读取），"isFromBis" 存 sp_key_bis_kinds_data（商家首页读取）
	 */
	public static void sendHttpPostRequest(Context context, String path, Map<String, Object> params,
			Class<?> respClass, Handler handler, String flag) {
		String cacheKey = null;
		// Any other flag, null included, leaves cacheKey null, so nothing is cached.
		if ("isFromTao".equals(flag)) {
			cacheKey = "sp_key_category_data";
		} else if ("isFromBis".equals(flag)) {
			cacheKey = "sp_key_bis_kinds_data";
		}
		send(context, path, params, true, respClass, handler, false, cacheKey);
	}

	/**
	 * GET 请求，回复解析为 respClass
	 */
	public static void sendHttpGetRequest(Context context, String path, Class<?> respClass, Handler handler) {
		// GET passes null params; the request runs with no body.
		send(context, path, null, false, respClass, handler, false, null);
	}

	/**
	 * GET 请求；isRawJson 为 true 时成功消息的 obj 是原始 JSON 字符串
	 */
	public static void sendHttpGetRequest(Context context, String path, Class<?> respClass, Handler handler,
			boolean isRawJson) {
		send(context, path, null, false, respClass, handler, isRawJson, null);
	}

	private static void send(final Context context, String path, final Map<String, Object> params,
			final boolean isPost, final Class<?> respClass, final Handler handler, final boolean isRawJson,
			final String cacheKey) {
		// 网络检查在调用线程中进行（无网络时会弹出提示）
		if (!NetworkState.isConnect(context)) {
			// When offline, no thread is started and the handler gets the no-network code
			// synchronously.
			sendMessage(handler, NO_NETWORK, null);
			return;
		}
		final String url = getRequestUrl(path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// For POST, null params still encode to "", which is non-null, so the request
					// is still sent as a POST with an empty body.
					String body = request(url, isPost ? encodeParams(params) : null);
					// Parsing happens even in raw mode, so a body that is not a JSON object, such
					// as an array or HTML, ends as the error code.
					JSONObject json = new JSONObject(body);
					if (isRawJson) {
						sendMessage(handler, SUCCESS, body);
						return;
					}
					// A null result from Gson is reported as the error code, not as success.
					Object resp = new Gson().fromJson(body, respClass);
					if (resp == null) {
						sendMessage(handler, ERROR, null);
						return;
					}
					if (resp instanceof CommonResp) {
						CommonResp commonResp = (CommonResp) resp;
						// Taken from the raw JSON; it is null when the reply has no "other"
						// object.
						commonResp.other = json.optJSONObject("other");
						// Only an error field of "200" is cached, so failed replies never
						// overwrite the stored data.
						if (cacheKey != null && "200".equals(commonResp.getError())) {
							SharedPreferencesUtil.saveSharedPreferences(context, cacheKey, body);
						}
					}
					sendMessage(handler, SUCCESS, resp);
				} catch (SocketTimeoutException e) {
					LogX.getInstance().e(TAG, url + " " + e.toString());
					sendMessage(handler, TIMEOUT, null);
				} catch (Exception e) {
					LogX.getInstance().e(TAG, url + " " + e.toString());
					sendMessage(handler, ERROR, null);
				}
			}
		}).start();
	}

	/**
	 * 完整请求地址，path 开头的 "/" 会去掉，避免出现 "//"
	 */
	private static String getRequestUrl(String path) {
		// For example, "//news/list" becomes "news/list".
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return "http://" + LHYZApplication.getInstance().getRequestUrl() + HttpAddressProperties.PATH_PRE + path;
	}

	/**
	 * 参数编码为表单：key=value&key=value，值为 null 时提交空串
	 */
	private static String encodeParams(Map<String, Object> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// An '&' goes before every pair except the first.
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object value = entry.getValue();
				// For example, {a:"x y", b:null} encodes as "a=x+y&b=", in the map's iteration
				// order.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * 执行请求并返回回复内容；form 为 null 时使用 GET
	 */
	private static String request(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (form != null) {
				// The bytes are computed first, so the fixed length matches what is written.
				byte[] data = form.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			// Any status other than 200, including redirects, is thrown and becomes the error
			// code.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded only after all bytes are collected, so multibyte characters
			// split across buffers come out intact.
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// Runs even when the request throws, so the connection is always released.
			conn.disconnect();
		}
	}

	private static void sendMessage(Handler handler, int what, Object obj) {
		// With a null handler the result is silently discarded.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
}
