/*
 * Receives request results on the Handler's thread and turns msg.what into callbacks. For code
 * 1000 it checks the CommonResp error code and calls onSuccess or onFailed. The other codes show a
 * fixed toast through methods that can be overridden. Subclasses must implement onSuccess and may
 * override the error methods to replace the toasts.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.response.CommonResp;

/**
 * 网络请求回调：按 what 分发</br>
 * 1000 且 error 为 "200" 走 onSuccess，其它 error 走 onFailed；500 无网络，2000 超时，-1 其它错误
 */
public abstract class NetHandler extends Handler {

	/** 成功的错误码 */
	private static final String SUCCESS_CODE = "200";

	/** 私有，以免遮住外部界面的 mContext */
	private Context context;

	public NetHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1000:
			// A 1000 message whose obj is null or is not a CommonResp is handled like code -1.
			if (msg.obj instanceof CommonResp) {
				CommonResp resp = (CommonResp) msg.obj;
				// The constant is the receiver of equals, so a null error code goes to onFailed
				// instead of throwing.
				if (SUCCESS_CODE.equals(resp.getError())) {
					onSuccess(msg);
				} else {
					onFailed(resp.getError(), resp.getMsg(), msg);
				}
			} else {
				// 没有可解析的返回
				otherErr();
			}
			break;
		case 500:
			networkErr();
			break;
		case 2000:
			netTimeout();
			break;
		case -1:
			otherErr();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求成功，msg.obj 为返回对象
	 */
	public abstract void onSuccess(Message msg);

	/**
	 * 服务器返回错误码，默认提示返回的信息
	 */
	public void onFailed(String errCode, String errMsg, Message msg) {
		Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络不可用
	 */
	public void networkErr() {
		Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络超时
	 */
	public void netTimeout() {
		Toast.makeText(context, R.string.network_timeout, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 其它错误
	 */
	public void otherErr() {
		Toast.makeText(context, R.string.system_error, Toast.LENGTH_SHORT).show();
	}
}
