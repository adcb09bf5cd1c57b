/*
 * Null-tolerant readers for org.json values that return "", 0 or null instead of throwing. The
 * string-input methods go through parse, which returns null for empty or malformed JSON after
 * logging; the object-based readers then fall back to their defaults. The getOther methods read
 * one level deeper, through a named child object.
 */
package com.syvafen.lhyz.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：JSON 取值工具</br>
 * 键不存在或 JSON 无法解析时，字符串返回 ""，整数返回 0，数组返回 null
 */
public class JsonUtils {

	private static final String TAG = "===JsonUtils===";

	/**
	 * 取对象中的字符串
	 */
	public static String getJsonStringValue(JSONObject jsonObject, String key) {
		// isNull is true for a missing key or a JSON null, so a JSON null gives "", not "null".
		if (jsonObject == null || jsonObject.isNull(key)) {
			return "";
		}
		// optString converts non-string values to text, so the number 5 becomes "5".
		return jsonObject.optString(key, "");
	}

	/**
	 * 取 JSON 字符串中的字符串
	 */
	public static String getJsonStringValue(String json, String key) {
		return getJsonStringValue(parse(json), key);
	}

	/**
	 * 取 JSON 字符串中的整数
	 */
	public static int getJsonIntValue(String json, String key) {
		JSONObject jsonObject = parse(json);
		if (jsonObject == null) {
			return 0;
		}
		// optInt converts numeric strings, so "7" gives 7; text that cannot be parsed gives 0.
		return jsonObject.optInt(key, 0);
	}

	/**
	 * 取对象中的数组
	 */
	public static JSONArray getJSONArrayValue(JSONObject jsonObject, String key) {
		if (jsonObject == null) {
			return null;
		}
		// Null both when the key is missing and when its value is not an array.
		return jsonObject.optJSONArray(key);
	}

	/**
	 * 取 other 对象中 fatherKey 子对象的字符串，如 other.news12.comment_count
	 */
	public static String getOtherStringValue(JSONObject other, String fatherKey, String key) {
		if (other == null || fatherKey == null) {
			return "";
		}
		// A missing child object passes null on, which yields "".
		return getJsonStringValue(other.optJSONObject(fatherKey), key);
	}

	/**
	 * 取 other 对象中 fatherKey 子对象的整数
	 */
	public static int getOtherIntValue(JSONObject other, String fatherKey, String key) {
		if (other == null || fatherKey == null) {
			return 0;
		}
		JSONObject father = other.optJSONObject(fatherKey);
		if (father == null) {
			return 0;
		}
		return father.optInt(key, 0);
	}

	private static JSONObject parse(String json) {
		// Empty input returns null without attempting a parse or writing a log entry.
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			LogX.getInstance().e(TAG, e.toString());
			return null;
		}
	}
}
