/*
 * Loads the how-to-earn-points text from credit/howToGetScore, sending an empty parameter map, and
 * shows it in a WebView. The handler wraps non-empty content in a page with a 10px margin. A null
 * response, empty content or a failure leaves the WebView blank.
 */
package com.syvafen.lhyz.ui.personal.integral;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.IntegralHelpResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：
 * 如何赚取积分
 */
public class IntegralHelpActivity extends BaseActivity {
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent once per creation, not on resume, so the text is not reloaded when the user returns
		// to the screen.
		sendRequest();
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "如何赚取积分", null, false, true);
		webView = (WebView) findViewById(R.id.help_webview);
	}

	@Override
	public void bindListener() {
	}

	@Override
	public int getActivityLayout() {
		return R.layout.integral_help_activity;
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void getBundle() {
	}
	
	private void sendRequest() {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		HttpRequestUtil.sendHttpPostRequest(this, "credit/howToGetScore", reqMap, IntegralHelpResp.class, handler);
	}
	
	private NetHandler handler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			IntegralHelpResp mResp = (IntegralHelpResp)msg.obj;
			if(mResp != null) {
				StringBuffer buffer = new StringBuffer();
				String content = mResp.getContent();
				if(!StringUtil.isEmpty(content)) {
					buffer.append("<html><body><div style=\"margin:10px;\">");
					buffer.append(content);
					buffer.append("</div></body><html>");
					webView.loadDataWithBaseURL("file:///android_asset/", buffer.toString(), "text/html", "utf-8", null);
				}
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
		}
	};
}
