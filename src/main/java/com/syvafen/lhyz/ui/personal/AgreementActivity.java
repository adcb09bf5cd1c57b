/*
 * Shows the user agreement by loading a bundled HTML asset into a WebView. The title bar is set up
 * in bindListener rather than initViews, and no intent extras are read.
 */
package com.syvafen.lhyz.ui.personal;

import android.os.Bundle;
import android.webkit.WebView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;

/**
 * 乐活扬州用户协议
 */
public class AgreementActivity extends BaseActivity{
	
	private WebView contentWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		contentWebView = (WebView) findViewById(R.id.agreement_content_webview);
		contentWebView.loadUrl("file:///android_asset/register_help.html");
	}

	@Override
	public void bindListener() {
		CommonTitleUtil.initCommonTitle(AgreementActivity.this,"乐活扬州用户协议","",false,true);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.agreement_activity;
	}

	@Override
	public void initAdapter() {
		
	}

	@Override
	public void getBundle() {
		
	}
}
