/*
 * Shows one notice in a WebView. getBundle reads the NoticeItem passed under the "notice" extra,
 * and initViews sets up the title bar and loads the HTML that getBodyHtml builds from that item.
 * For that reason getBundle has to run before initViews, or the page comes out empty.
 */
package com.syvafen.lhyz.ui.notice;

import android.os.Bundle;
import android.webkit.WebView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.NoticeItem;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;

/** 
 * @ClassName: NoticeDetailActivity 
 * @Description: 公告详情
 */
public class NoticeDetailActivity extends BaseActivity {
	private NoticeItem noticeItem = null;
	private WebView mWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "公告详情", "" , false, true);
		mWebView =(WebView) findViewById(R.id.notice_detail_webview);
		// The asset base URL lets the relative divider image path in the generated HTML resolve to
		// images/ inside the app's assets.
		mWebView.loadDataWithBaseURL("file:///android_asset/", getBodyHtml(), "text/html", "utf-8", "");
	}

	@Override
	public void bindListener() {
		
	}

	@Override
	public int getActivityLayout() {
		return R.layout.notice_detail_webview;
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void getBundle() {
		noticeItem = (NoticeItem) getIntent().getSerializableExtra("notice");
	}

	/**
	 * Wraps the title, time, divider and content in styled divs; the content is inserted as it is,
	 * so any HTML it carries is rendered. With no notice the result is an empty string.
	 */
	private String getBodyHtml() {
		StringBuffer bodyHtmlBuffer = new StringBuffer();
		if(noticeItem != null){
			//标题
			bodyHtmlBuffer.append("<div style=\"width:100%;text-align:left;margin-top:10px;margin-bottom:10px;color:#454545;font-size:20px;\">");
			bodyHtmlBuffer.append(noticeItem.getTitle());
			bodyHtmlBuffer.append("</div>");
			//时间
			bodyHtmlBuffer.append("<div style=\"width:50%;height:20px;float:left;color:#a7a7a7;margin-bottom:10px;font-size:15px;\">");
			// Keeps only the text before the first dot; for example, "a.b.c" becomes "a".
			bodyHtmlBuffer.append(noticeItem.getCtime().split("\\.")[0]);
			bodyHtmlBuffer.append("</div>");
			//分割线
			bodyHtmlBuffer.append("<div style=\"width:100%;text-align:center;margin-bottom:5px;\">");
			bodyHtmlBuffer.append("<img style=\"max-width:100%;\" src=\"images/news_detail_divider_line.png\"/>");
			bodyHtmlBuffer.append("</div>");
			//内容
			bodyHtmlBuffer.append("<div style=\"width:100%;text-align:left;margin-bottom:5px;\">");
			bodyHtmlBuffer.append(noticeItem.getContent());
			bodyHtmlBuffer.append("</div>");
		}
		return bodyHtmlBuffer.toString();
	}
}
