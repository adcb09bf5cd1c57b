/*
 * Shows one news article in a WebView, built as a single HTML string from a detail request, and
 * lets the reader comment on it or reply to a comment. onCreate sends the detail request;
 * newsInfoHandler stores the returned item and the extra "other" JSON, then initData cleans the
 * article markup and loads head, title block, body and comment section together. Comment taps in
 * the page reach Java through the WebviewUtil bridge registered as "JS". After a comment is
 * posted, the comment list is fetched again and the whole page is rebuilt with the cached article
 * HTML, keeping the reader's vertical position. commentItemList is shared: rendering fills it and
 * the reply bridge indexes into it.
 */
package com.syvafen.lhyz.ui.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.NewsItem;
import com.syvafen.lhyz.logic.model.response.CommentResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.NewsInfoResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 描述: 新闻详情
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class NewsDetailWebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private RelativeLayout rightLayout;
    // Holds the comments most recently rendered by getCommentHtml, so that the index passed to
    // reply(i) from the page points at the same item here.
    private ArrayList<CommentItem> commentItemList = new ArrayList<CommentItem>();
    // Article HTML after the img, p and span cleanup in initData; kept so a comment-list refresh
    // can rebuild the page without requesting the detail again.
    String contentStr = "";
    // Written by the JS bridge in reply() and read by replyHandler, so it carries the tapped
    // comment's index from the bridge thread to the main thread.
    private int currentPosition;
    // Both are read from the intent extras in getBundle and sent as request parameters by
    // sendRequest, commentListRequest and sendCommentRequest.
    private String newsId = "";
    private String newsType = "";
    
    @SuppressLint("HandlerLeak")
    private Handler replyHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            // The size check drops an index the page sent that is outside the current list, for
            // example after a refresh rendered fewer comments than the page showed.
            if (commentItemList != null && commentItemList.size() > currentPosition)
            {
                replyClick(commentItemList.get(currentPosition));
            }
        };
    };
    
    /**
     * 获取新闻详情
     */
    @SuppressLint("HandlerLeak")
    private Handler newsInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed before the switch, so it closes on every result
            // code, including unknown ones.
            ProgressUtil.dismissProgressDialog();
            switch (msg.what) {
            case 500:
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;
            case 1000:
                // Code 1000 is the success case; only a NewsInfoResp payload is accepted, and
                // otherJson must be set before initData because getCommentHtml reads the comment
                // count from it.
                if (null != msg.obj && msg.obj instanceof NewsInfoResp) {
                    NewsInfoResp resp = (NewsInfoResp) msg.obj;
                    mNewsItem = resp.getNewsItem();
                    otherJson = resp.other;
                    initData();
                }
                break;
            case 2000:
                Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
    private NewsItem mNewsItem;
    /**
     * 发送评论
     */
    private NetHandler sendCommentHandler = new NetHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the "posting comment" dialog before NetHandler dispatches to onSuccess or
            // onFailed.
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(Message msg) {
            showToast("评论成功");
            // After a successful post the input is cleared and the first page of comments is
            // fetched again, so the new comment appears in the rebuilt page.
            reSetEditText();
            commentListRequest();
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            showToast(errMsg);
        }
    };
    
    // Vertical offset, in page units, written into the onload scrollTo of the rebuilt page; it is
    // reset to 0 once that page has been queued.
    private int srollY = 0;
    
    /**
     * 评论列表
     */
    private NetHandler commentListHandler = new NetHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(Message msg) {
            if (null != msg.obj && msg.obj instanceof CommentResp) {
                CommentResp resp = (CommentResp) msg.obj;
                // This local list shadows the field; it is filled with at most three comments and
                // handed to getCommentHtml, which copies it into the field.
                ArrayList<CommentItem> commentItemList = new ArrayList<CommentItem>();
                ArrayList<CommentItem> list = resp.getCommentItems();

                // 显示3条数据
                if (!ListUtil.isEmpty(list)) {
                    // For example, 10 returned comments give the first 3, while 2 give both; an
                    // empty or missing list leaves the current page as it is.
                    if (list.size() > 3) {
                        for (int i = 0; i < 3; i++) {
                            commentItemList.add(list.get(i));
                        }
                    } else {
                        commentItemList.addAll(list);
                    }
                    
                    srollY = mWebView.getScrollY(); //滚动高度，当前可见区顶部相对网页顶部的距离
                    float scale = mWebView.getScale(); //网页缩放比例
                    // getScrollY and getHeight are in screen pixels while getContentHeight is in
                    // page units, so the content height is multiplied by the scale to compare
                    // them. Example: content 1000 at scale 1.5 is 1500; a height of 600 plus
                    // scroll 900 is also 1500, so the view is at the bottom.
                    float webViewContentHeight = (float) (mWebView.getContentHeight() * scale); //内容高度+标题高度
                    float webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
                    if(webViewContentHeight - webViewCurrentHeight == 0)
                    {
                        //等于0说明已到达底部
                        srollY = (int) (webViewCurrentHeight / scale);
                    }
                    else
                    {
                        if(mWebView.getScrollY() == 0)
                        {
                            //顶部 
                            srollY = 0;
                        }
                        else
                        {
                            //中部
                            srollY = (int)(mWebView.getScrollY() / scale);
                        }
                    }
                    
                    String headHtml = getHeadHtml();
                    String bodyHtml = getBodyHtml();
                    String commenthtml = getCommentHtml(commentItemList);
                    //加载新数据
                    mWebView.loadDataWithBaseURL("file:///android_asset/", headHtml
                            + "<body onload=\"window.scrollTo(0," + srollY + "); \""
                            + "style=\"padding:0;margin:0;\">"
                            + "<div style=\"padding-left:10px;padding-right:10px;\">" 
                            + bodyHtml
                            + "<div style=\"color:#585858;font-size:18px;padding-left:2px;padding-top:5px;line-height:30px;\">"
                            + contentStr + "</div></div>" + commenthtml
                            + "</body></html>", "text/html", "UTF-8", "");
                    
                    //执行延时方法
                    handlerSroll.postDelayed(run, 500);
                    srollY = 0;
                }
            }
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {

        }
    };

    // Only posts message 0 to handlerSroll; it is scheduled from the comment-list success path.
    private Runnable run = new Runnable(){
        @Override
        public void run() {
            //激活事件
            handlerSroll.sendEmptyMessage(0);
        }
    };
    
    /**
     * 执行事件激活和移动，并不拉伸
     */
    private Handler handlerSroll = new Handler() {
        // Runs on the thread that created the handler; performClick is followed by setScrollX(0),
        // so the page is never left shifted sideways after the reload.
        public void handleMessage(Message msg) {
            mWebView.performClick();
            mWebView.setScrollX(0);
        }
    };

    // Extra JSON from the detail response; getCommentHtml reads comment_count from it under the
    // item's getFatherJsonName key.
    private JSONObject otherJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detail request uses newsId and newsType, which only getBundle assigns from the
        // intent extras.
        sendRequest();
    }

    // Its methods are exposed to page scripts under the name "JS" and are reached through the
    // wrapper functions written by getHeadHtml; only methods marked @JavascriptInterface can be
    // called from the page.
    public class WebviewUtil {
        @JavascriptInterface
        public void commentList() {
            // Opens the full comment list for this article, with the comment type fixed to "news".
            Intent intent = new Intent(mContext, CommentListActivity.class);
            intent.putExtra("eventId", newsId);
            intent.putExtra("comment_type", "news");
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void userInfo(String uid)
        {
            LoginUtil.jumpUserInfoPage(mContext, uid);
        }
        
        @JavascriptInterface
        public void reply(int position)
        {
            // Bridge calls do not arrive on the main thread, so the index is stored and the
            // handler does the reply work on the thread that created it.
            currentPosition = position;
            replyHandler.sendEmptyMessage(0);
        }
    }

    // Runs only after a detail response has set mNewsItem; the cleanup order is img, then p, then
    // span, each pass working on the output of the one before.
    private void initData() {
        if (null != mNewsItem) {
            String content = mNewsItem.getContent();
            if (!StringUtil.isEmpty(content)) {
                contentStr = dealImgStr(content);
                contentStr = dealPStr(contentStr);
                contentStr = dealSpanStr(contentStr);
            }
            // The first render uses the comment list that came inside the news item, not a
            // separate comment-list request, and has no scroll restore.
            mWebView.loadDataWithBaseURL("file:///android_asset/", getHeadHtml()
                    + "<body style=\"padding:0;margin:0;\"><div style=\"padding-left:10px;padding-right:10px;\">" + getBodyHtml()
                    + "<div style=\"color:#585858;font-size:18px;padding-top:5px;padding-left:2px;line-height:30px;\">" + contentStr
                    + "</div></div>" + getCommentHtml(mNewsItem.getCommentList()) + "</body></html>", "text/html", "UTF-8", "");
        }
    }
    
    /**
     * 处理<p ></p>标签
     * @param imgStr
     * @return
     */
    private String dealPStr(String imgStr)
    {
        // Every opening p tag that has a style attribute becomes a bare "<p >"; for example <p
        // class="a" style="x"> becomes <p >, while <p> and <p class="a"> are left unchanged.
        if (imgStr.contains("<p")) {
            // 带style属性的p标签去除所有属性
            HashMap<String, String> map = new HashMap<String, String>();
            // The pattern needs at least one character between p and the closing bracket, so a
            // plain <p> never matches.
            String p = "<p([^>]+)>"; // 匹配<p >
            Pattern pMatch = Pattern.compile(p);
            Matcher m = pMatch.matcher(imgStr);
            while (m.find()) {
                String s = m.group(); // <p > 整体标签

                Pattern p1 = Pattern.compile("style=\"(.+?)\""); // 匹配style属性
                Matcher m1 = p1.matcher(s);

                String replaceStr = ""; // 替换后的标签
                while (m1.find()) {
                    replaceStr = "<p >";
                    if(!TextUtils.isEmpty(s) && s.contains("<p><img"))
                    {
                        break;
                    }
                    // Keys are whole tag texts, so identical tags collapse into one entry and are
                    // all replaced by the single String.replace below.
                    map.put(s, replaceStr);
                }
            }

            Set<String> set = map.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                imgStr = imgStr.replace(key, map.get(key));
            }
        }
        return imgStr;
    }
    
    /**
     * 处理<span></span>标签 
     * @param imgStr
     * @return
     */
    private String dealSpanStr(String imgStr)
    {
        // Same rule as dealPStr for span tags: any opening span tag with a style attribute is
        // reduced to "<span >", and the closing tags are untouched.
        if (imgStr.contains("<span")) {
            // 带style属性的span标签去除所有属性
            HashMap<String, String> map = new HashMap<String, String>();
            String p = "<span([^>]+)>"; // 匹配<span >
            Pattern pMatch = Pattern.compile(p);
            Matcher m = pMatch.matcher(imgStr);
            while (m.find()) {
                String s = m.group(); // <span > 整体标签

                Pattern p1 = Pattern.compile("style=\"(.+?)\""); // 匹配style属性
                Matcher m1 = p1.matcher(s);

                String replaceStr = ""; // 替换后的标签
                while (m1.find()) {
                    replaceStr = "<span >";
                    map.put(s, replaceStr);
                }
            }

            Set<String> set = map.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                imgStr = imgStr.replace(key, map.get(key));
            }
        }
        return imgStr;
    }

    /**
     * 处理<img/>标签
     * 
     * @param imgStr
     * @return
     */
    private String dealImgStr(String imgStr) {
        // Only self-closing img tags ending in "/>" are rewritten; each keeps just its src
        // attribute plus a max-width style, so wide images fit the screen. For example <img
        // width="800" src="a.jpg" /> becomes <img style="max-width:100%;" src="a.jpg"/>.
        if (imgStr.contains("<img")) {
            // img 标签去除所有属性重新赋值，只添加src属性;
            HashMap<String, String> map = new HashMap<String, String>();
            String p = "<[Ii]mg([^>]+?)/>"; // 匹配<img />
            Pattern pMatch = Pattern.compile(p);
            Matcher m = pMatch.matcher(imgStr);
            while (m.find()) {
                String s = m.group(); // <img /> 整体图片

                // A tag with no src match gets no map entry and stays as written; if a tag has
                // several src matches, the last one wins because later puts overwrite the entry.
                Pattern p1 = Pattern.compile("[Ss]rc=\"(.+?)\""); // 匹配src路径
                Matcher m1 = p1.matcher(s);

                String replaceStr = ""; // 替换后的图片标签
                while (m1.find()) {
                    replaceStr = "<img style=\"max-width:100%;\" " + m1.group() + "/>";

                    map.put(s, replaceStr);
                }
            }

            // Replacement is done after matching ends, so the matcher never runs over a string
            // that is being changed.
            Set<String> set = map.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                imgStr = imgStr.replace(key, map.get(key));
            }
        }
        return imgStr;
    }

    /**
     * 获取html头文件
     * 
     * @return
     */
    private String getHeadHtml() {
        // The script functions forward page taps to the bridge object named "JS", so these names
        // must match the onClick and onclick strings written by getCommentHtml and the name used
        // in addJavascriptInterface.
        StringBuffer bodyHtmlBuffer = new StringBuffer();
        bodyHtmlBuffer.append("<html>");
        bodyHtmlBuffer.append("<head>");
        bodyHtmlBuffer.append("<meta charset=\"utf-8\" />");
        bodyHtmlBuffer.append("<script>");
        bodyHtmlBuffer.append("function reply(obj){var position = obj; window.JS.reply(position);}");
        bodyHtmlBuffer.append("function userInfo(obj){var userid = obj; window.JS.userInfo(userid);}");
        bodyHtmlBuffer.append("function commentList(){ window.JS.commentList();}");
        bodyHtmlBuffer.append("</script>");
        bodyHtmlBuffer.append("</head>");
        return bodyHtmlBuffer.toString();
    }

    /**
     * 获取标题
     * 
     * @return
     */
    private String getBodyHtml() {
        // Reads mNewsItem directly, so it must only be called once the detail response has set the
        // item; the publish time goes through TimeUtil.formatPHPTime.
        StringBuffer bodyHtmlBuffer = new StringBuffer();
        bodyHtmlBuffer.append("<div style=\"width:100%;text-align:left;margin-top:10px;margin-bottom:10px;color:#454545;font-size:20px;\">");
        bodyHtmlBuffer.append(mNewsItem.getTitle());
        bodyHtmlBuffer.append("</div>");
        bodyHtmlBuffer
                .append("<div style=\"width:50%;height:20px;float:left;color:#a7a7a7;margin-bottom:10px;font-size:15px;\">");
        bodyHtmlBuffer.append(TimeUtil.formatPHPTime(mNewsItem.getPublishTime()));
        bodyHtmlBuffer.append("</div>");
        bodyHtmlBuffer.append("<div style=\"width:100%;text-align:center;margin-bottom:5px;\">");
        bodyHtmlBuffer.append("<img style=\"max-width:100%;\" src=\"images/news_detail_divider_line.png\"/>");
        bodyHtmlBuffer.append("</div>");
        return bodyHtmlBuffer.toString();
    }

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.news), R.drawable.news_share_icon, false, false);
        rightLayout = (RelativeLayout) findViewById(R.id.common_title_right);

        mWebView = (WebView) findViewById(R.id.news_detail_webview);
        // With false, clearCache does not remove the cache files on disk.
        mWebView.clearCache(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registers the bridge that getHeadHtml's script calls as window.JS; JavaScript must be
        // enabled on the line above for those calls to run.
        mWebView.addJavascriptInterface(new WebviewUtil(), "JS");

        sendCommentLayout = (LinearLayout) findViewById(R.id.news_detail_send_comment_layout);
        sendCommentEditText = (EditText) findViewById(R.id.news_detail_send_comment_edittext);
        sendCommentButton = (Button) findViewById(R.id.news_detail_send_button);
        mRootView = (LinearLayout) findViewById(R.id.news_detail_layout);
        sendCommentPeopleLayout = (LinearLayout) findViewById(R.id.send_comment_people_layout);
        sendCommentPeopleEditText = (EditText) findViewById(R.id.send_comment_people_edittext);
        sendCommentPeopleButton = (Button) findViewById(R.id.send_comment_people_button);
    }

    @Override
    public void bindListener() {
        rightLayout.setOnClickListener(this);
        sendCommentButton.setOnClickListener(this);
        sendCommentPeopleButton.setOnClickListener(this);

        editTextListener();
        mRootViewListener();
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // starts.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        initPushBackView();
    }

    @Override
    public int getActivityLayout() {
        return R.layout.news_detail;
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void getBundle() {
        // 获取上个界面给的参数
        newsId = getIntent().getStringExtra("newsId");
        // Missing extras leave these fields null, and that null is what the request maps then
        // carry.
        newsType = getIntent().getStringExtra("newsType");
        
        getIntentPushFlagValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_title_right:
        {
            Intent intent = new Intent(mContext, WXEntryActivity.class);
            // Share text is added only once the article has loaded; a null title is formatted as
            // an empty string.
            if (mNewsItem != null) {
                String infoTitle = mNewsItem.getTitle() == null ? "" : mNewsItem.getTitle();
                String shareContent = String.format(getString(R.string.share_news_content), infoTitle);
                intent.putExtra("shareContent", shareContent);
            }
            mContext.startActivity(intent);
            break;
        }

        case R.id.news_detail_send_button:// 评论
        {
            String commentContent = sendCommentEditText.getText().toString().trim();
            // The main send button always posts a top-level comment, so any reply target left from
            // an earlier reply is cleared first.
            replyId="";
            if (StringUtil.isEmpty(commentContent)) {
                showToast("请输入评论内容");
                return;
            }
            hideSoftInputFromWindow(sendCommentEditText);

            // When the user is not logged in, the login screen opens and the typed text stays in
            // the box, so it can be sent again after login.
            if(!LoginUtil.isLogin(mContext))
            {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                startActivity(loginIntent);
                return;
            }

            sendCommentRequest(commentContent,replyId);
            break;
        }

        // The second input box posts with whatever replyId currently holds, which is how a reply
        // to a specific comment is sent.
        case R.id.send_comment_people_button:
        {
            String content = sendCommentPeopleEditText.getText().toString().trim();
            if (StringUtil.isEmpty(content)) {
                showToast("请输入评论内容");
                return;
            }
            hideSoftInputFromWindow(sendCommentPeopleEditText);

            if(!LoginUtil.isLogin(mContext))
            {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                startActivity(loginIntent);
                return;
            }

            sendCommentRequest(content, replyId);
            break;
        }
        }
    }

    /**
     * 发布评论
     * 
     * @param content
     */
    private void sendCommentRequest(String content, String replyId) {
        ProgressUtil.showProgressDialog(NewsDetailWebViewActivity.this, "正在发表评论...");
        // Starts from the login parameters and adds the article id and text; to_commid is sent
        // only when a reply target is set.
        Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
        reqMap.put("news_id", newsId);
        reqMap.put("content", content);
        if (!StringUtil.isEmpty(replyId)) {
            reqMap.put("to_commid", replyId);
        }
        HttpRequestUtil.sendHttpPostRequest(this, "news/comment", reqMap, CommonResp.class, sendCommentHandler);
    }

    private void commentListRequest() {
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("news_id", newsId);
        // Asks for the first page of 10 comments, of which commentListHandler renders at most 3.
        reqMap.put("page", 1);
        reqMap.put("ppp", 10);

        HttpRequestUtil.sendHttpPostRequest(this, "news/commentlist", reqMap, CommentResp.class, commentListHandler);
    }

    /**
     * 发送请求
     */
    private void sendRequest() {
        // The progress dialog opened here is closed in newsInfoHandler whatever the result code.
        HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
        paramHashMap.put("news_id", newsId);
        paramHashMap.put("news_type", newsType);
        ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
        HttpRequestUtil.sendHttpPostRequest(mContext, "news/detail", paramHashMap, NewsInfoResp.class, newsInfoHandler);
    }

    /**
     * 结束本页
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // lauchApp from the base class runs after the normal back handling has finished this
        // activity.
        super.lauchApp();
    }

    private String getCommentHtml(ArrayList<CommentItem> list) {
        String commenthtml = "";
        // Without a loaded news item the comment section is an empty string, so the page still
        // renders with no comment block.
        if (mNewsItem != null) {
            String commentCount = JsonUtils.getOtherStringValue(otherJson, mNewsItem.getFatherJsonName(), "comment_count");
            String commentCountStr = String.format(mContext.getString(R.string.comment_counts), commentCount);

            // An empty or null list leaves the earlier comments in commentItemList, and those
            // earlier comments are what gets rendered below.
            if (!ListUtil.isEmpty(list)) {
                commentItemList.clear();
                commentItemList.addAll(list);
            }

            StringBuffer bodyHtmlBuffer = new StringBuffer();
            bodyHtmlBuffer
                    .append("<div onClick='commentList()' style=\"margin-top:5px;margin-bottom:5px;padding-left:10px;padding-right:10px;background:#f6f6f6;height:40px;\">");
            bodyHtmlBuffer
                    .append("<div style=\"width:50%;height:20px;margin-top:10px;float:left;color:#454545;font-size:16px;\">");
            bodyHtmlBuffer.append(commentCountStr);
            bodyHtmlBuffer.append("</div>");
            bodyHtmlBuffer
                    .append("<div style=\"width:50%;height:20px;margin-top:10px;float:right;margin-bottom:5px;text-align:right;\">");
            bodyHtmlBuffer
                    .append("<img style=\"height:20px;width:12px; align=\"middle\" src=\"images/arrow_right.png\">");
            bodyHtmlBuffer.append("</div>");
            bodyHtmlBuffer.append("</div>");
            if (!ListUtil.isEmpty(commentItemList)) {
                for (int i = 0; i < commentItemList.size(); i++) {
                    // The username is passed through gethidePhoneMiddle, then through
                    // subStringBigen8 and escapeHtml before it is shown.
                    String username = Util.gethidePhoneMiddle(commentItemList.get(i).getUsername());
                    String imageUrl = commentItemList.get(i).getImageUrl();
                    String date = TimeUtil.formatPHPTime(commentItemList.get(i).getDate());
                    String content = commentItemList.get(i).getContent();
                    ArrayList<CommentItem> replyList = commentItemList.get(i).getReplyItems();

                    bodyHtmlBuffer.append("<div style=\"height:40px;margin-left:10px;margin-right:10px;\">");
                    // The avatar tap passes the comment's uid to userInfo as a quoted string; when
                    // there is no image URL, the bundled default avatar is used.
                    bodyHtmlBuffer.append("<img onClick='userInfo(\""+commentItemList.get(i).getUid()+"\")' style=\"width:40px;height:40px;border-radius:20px;float:left;margin-top:5px\" src=\"");
                    if (!StringUtil.isEmpty(imageUrl)) {
                        bodyHtmlBuffer.append(escapeHtml(imageUrl));
                    } else {
                        bodyHtmlBuffer.append("images/ysh_default_user_pic.png");
                    }
                    bodyHtmlBuffer.append("\"/>");
                    bodyHtmlBuffer.append("<div style=\"height:40px;float:left;\">");
                    bodyHtmlBuffer
                            .append("<div style=\"height:25px;text-align:left;line-height:25px;padding-left:10px;padding-right:5px;color:#4bb2ed;font-size:15px;\">");
                    bodyHtmlBuffer.append(escapeHtml(Util.subStringBigen8(username)));
                    bodyHtmlBuffer.append("</div>");
                    bodyHtmlBuffer.append("</div>");
                    bodyHtmlBuffer.append("<div style=\"height:40px;float:right;\">");
                    bodyHtmlBuffer
                            .append("<div style=\"height:25px;text-align:right;line-height:25px;padding-left:5px;padding-right:5px;color:a7a7a7;font-size:15px;\">");
                    bodyHtmlBuffer.append(date);
                    bodyHtmlBuffer
                            .append("</div>");
                    bodyHtmlBuffer
                            .append("<div style=\"margin-top:-5px;height:20px;float:right;text-align:right;width:65px;text-align:right;line-height:20px;padding-left:5px;padding-right:5px;color:7dcbec;font-size:15px;\" onclick=\"reply("+i+");\" >");
                    bodyHtmlBuffer
                    .append("<img style=\"height:15px;width:15px;position:relative;top:-5px;margin-right:5px\" align=\"middle\" src=\"images/reply_icon.png\">"); 
                    bodyHtmlBuffer.append("</img>");
                    bodyHtmlBuffer.append("回复");
                    bodyHtmlBuffer.append("</div>");
                    bodyHtmlBuffer.append("</div>");
                    bodyHtmlBuffer.append("</div>");

                    bodyHtmlBuffer.append("<div style=\"margin-left:60px;margin-right:10px;\">");
                    bodyHtmlBuffer.append(escapeHtml(content));
                    bodyHtmlBuffer.append("</div>");
                    // Replies are stacked in a grey block; a <br /> is put between entries but not
                    // after the last, so 3 replies get 2 breaks. Null entries are skipped and add
                    // no break.
                    if(!ListUtil.isEmpty(replyList))
                    {
                        bodyHtmlBuffer.append("<div style=\"margin-left:60px;margin-right:10px;margin-top:4px;\">");
                        bodyHtmlBuffer.append("<div style=\"width:100%;background:#f6f6f6;margin-bottom:10px;float:left;\">"); 
                        CommentItem replyItem = null;
                        for(int j=0,size=replyList.size();j<size;j++)
                        {
                            replyItem = replyList.get(j);
                            if(replyItem != null)
                            {
                                bodyHtmlBuffer.append("<div style=\"width:100%;text-align:left;color:4bb2ed;font-size:15px;padding-left:4px;float:left;line-height:20px;\">");
                                bodyHtmlBuffer.append(escapeHtml(Util.subStringBigen8(replyItem.getUsername()))+"：");
                                bodyHtmlBuffer.append("<font style=\"color:454545;font-size:16px;\">");
                                bodyHtmlBuffer.append(escapeHtml(replyItem.getContent()));
                                bodyHtmlBuffer.append("</font>");
                                bodyHtmlBuffer.append("</div>");
                                
                                if(j<size-1)
                                {
                                    bodyHtmlBuffer.append("<br />");
                                }
                            }
                        }
                        bodyHtmlBuffer.append("</div>");
                        bodyHtmlBuffer.append("</div>");
                    }
                    bodyHtmlBuffer.append("<div style=\"width:100%;text-align:center;margin-top:5px;margin-bottom:5px;\">");
                    bodyHtmlBuffer
                            .append("<img style=\"max-width:100%;\" src=\"images/news_detail_divider_line.png\"/>");
                    bodyHtmlBuffer.append("</div>");
                }
            }

            commenthtml = bodyHtmlBuffer.toString();
        }

        return commenthtml;
    }

    private String escapeHtml(String text) {
        // Null passes through unchanged, and StringBuffer.append then writes the text "null" into
        // the page; any other text is HTML-encoded so comment text is shown as text instead of
        // markup.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
