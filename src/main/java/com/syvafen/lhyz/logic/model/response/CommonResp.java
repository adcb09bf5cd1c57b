/*
 * Shared base of the response classes: Gson fills error and msg from the reply. Because other is
 * transient, Gson skips it and Java serialization drops it, leaving it null on a deserialized
 * copy.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 接口返回公共部分：error 为 "200" 表示成功，其它为错误码；msg 为提示信息；
 * other 为返回中的 "other" 对象（由 HttpRequestUtil 解析后填入）
 */
public class CommonResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 错误码 */
	@SerializedName("error")
	private String error;

	/** 提示信息 */
	@SerializedName("msg")
	private String msg;

	/** 附加数据，如浏览数、评论数 */
	public transient JSONObject other;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
