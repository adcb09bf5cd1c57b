/*
 * Shows one event's details, its first three comments and a menu for joining, quitting, following
 * and sharing, and lets the user post comments or replies. On creation it fills the menu labels
 * and posts the event id to "together/detail"; activitiesInfoHandler stores the reply in
 * activitiesItem and otherJson, and showInfo then draws the page and rewrites the menu labels.
 * Each resume reloads the comment list. Join, quit, follow and comment actions each post their own
 * request, and their handlers reload the detail or the comment list so the page matches the
 * server. The NetHandler fields and the clickHandler run on the main thread and share this
 * activity's fields without locking.
 */
package com.syvafen.lhyz.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.ActivitiesItem;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.ActivitiesInfoResp;
import com.syvafen.lhyz.logic.model.response.CommentResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.CommentListAdapter;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.ui.personal.event.JoinEventActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.widget.CommonDialog;
import com.syvafen.lhyz.widget.MyListView;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.TopRightPopupWindow;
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
 * 文件描述:活动详情
 */
public class ActivitiesDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView activitiesImageView = null;
    private TextView joinCountView = null;
    private TextView attentionView = null;
    private TextView dateTextView = null;
    private TextView contentTextView = null;
    private WebView contentWebView = null;
    private TextView commentTextview = null;
    private MyListView commentListView = null;
    /**
     * Starts empty, is replaced by the "eventId" intent extra in getBundle, and is replaced again
     * by a successful join result in onActivityResult. It may be null if the extra is missing.
     */
    private String eventId = "";
    /**
     * Holds at most three comments, which commentListHandler copies from the newest comment
     * response. The adapter is given this list.
     */
    private ArrayList<CommentItem> commentItemList = new ArrayList<CommentItem>();
    /**
     * Every image URL of the loaded event, in server order. showInfo fills it and the header image
     * tap passes it to the album screen.
     */
    private ArrayList<String> imageUrlList = new ArrayList<String>();
    private ActivitiesItem activitiesItem;
    /**
     * The response's "other" JSON object. showInfo reads the join flag, follow flag, join total
     * and follow count from it under the event item's parent name.
     */
    private JSONObject otherJson;
    private View rightView = null;
    private DisplayImageOptions options = null;
    private CommentListAdapter mAadapter;

    /**
     * The comment request always sends these two values because nothing in this class changes
     * them, so the server is asked for the first page of ten.
     */
    private int page = 1;
    private int ppp = 10;

    /**
     * Popup menu labels by position: index 0 is join or quit, index 1 is follow, index 2 is share.
     * showInfo rewrites them once the detail arrives.
     */
    private ArrayList<String> typeList = new ArrayList<String>();
    private TopRightPopupWindow typePopupWindow;

    private String hasJoin;// 1为已参与
    private String hasAttention;// 1为已关注
    private String type;// 2为资讯

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labels must exist before showInfo runs, because showInfo overwrites indexes 0 and 1
        // in place with set.
        initTypeList();
        // Sends eventId as it stands at this point. The progress dialog shown here is dismissed by
        // activitiesInfoHandler.
        sendRequest();
    }

    /**
     * 获取活动详情
     */
    private void sendRequest() {
        // Adds uid and token only when a user is logged in with both values non-empty, so guests
        // still load the detail without them.
        HashMap<String, Object> paramHashMap = getCheckLoginParams();
        paramHashMap.put("event_id", eventId);
        ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
        HttpRequestUtil.sendHttpPostRequest(mContext,
                "together/detail",
                paramHashMap, ActivitiesInfoResp.class, activitiesInfoHandler);
    }

    /**
     * 获取uid,token
     */
    private HashMap<String, Object> getCheckLoginParams() {
        HashMap<String, Object> map = new HashMap<>();
        UserItem userItem = LHYZApplication.getInstance().loginUserItem;
        // A user who has a uid but an empty token is treated like a guest, and the map stays
        // empty.
        if (userItem != null && !StringUtil.isEmpty(userItem.getUid()) && !StringUtil.isEmpty(userItem.getToken())) {
            map.put("uid", userItem.getUid());
            map.put("token", userItem.getToken());
        }
        return map;
    }

    private void initTypeList() {
        typeList.add("参与");
        typeList.add("关注");
        typeList.add("分享");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground as well as on first start, so comments posted
        // from the comment list screen show up here.
        commentListRequest();
    }

    /**
     * Does nothing until activitiesItem is set. It must run after otherJson is assigned, because
     * every count and flag below is read from it.
     */
    private void showInfo() {
        if (activitiesItem != null) {
            String[] images = activitiesItem.getImages();
            // With no images, the header image keeps its layout visibility and imageUrlList keeps
            // its earlier contents, so tapping it can still open earlier URLs.
            if (images != null && images.length > 0) {
                imageLoader
                        .displayImage(images[0], activitiesImageView, options);
                activitiesImageView.setVisibility(View.VISIBLE);
                imageUrlList.clear();
                for (int i = 0; i < images.length; i++) {
                    imageUrlList.add(images[i]);
                }
            }
            // 获取多层json中的数据
            hasJoin = JsonUtils.getOtherStringValue(otherJson,
                    activitiesItem.getFatherJsonName(), "hasjoin");
            hasAttention = JsonUtils.getOtherStringValue(otherJson,
                    activitiesItem.getFatherJsonName(), "hasattention");
            type = activitiesItem.getType();

            // Any value other than "1", including null when the key is absent, counts as not
            // joined and shows "参与".
            if ("1".equals(hasJoin)) {
                typeList.set(0, "退出");
            } else {
                typeList.set(0, "参与");
            }

            if ("1".equals(hasAttention)) {
                typeList.set(1, "已关注");
            } else {
                typeList.set(1, "关注");
            }

            // 资讯状态下只显示分享
            if ("2".equals(type)) {
                typeList.clear();
                typeList.add("分享");
            }

            joinCountView.setText(JsonUtils.getOtherStringValue(otherJson,
                    activitiesItem.getFatherJsonName(), "total"));

            attentionView.setText(JsonUtils.getOtherStringValue(otherJson,
                    activitiesItem.getFatherJsonName(), "attention_count"));

            String startDate = activitiesItem.getStartTime();
            String endDate = activitiesItem.getEndTime();

            // The date range is written only when both ends are present. Otherwise the view keeps
            // its layout text.
            if (!StringUtil.isEmpty(startDate) && !StringUtil.isEmpty(endDate)) {
                dateTextView.setText(TimeUtil.formatTime(startDate) + " 至 "
                        + TimeUtil.formatTime(endDate));
            }
            String eventContent = activitiesItem.getContent();
            // Content containing an image tag goes to the WebView so the images render, after
            // dealImgStr caps their width. Other non-empty content is rendered as simple HTML in
            // the TextView. Empty content changes neither view.
            if (!StringUtil.isEmpty(eventContent) && eventContent.contains("<img")) {
                // Relative URLs in the content resolve against the app's assets folder. The
                // wrapper div applies the text color and size and keeps blocks within the screen
                // width.
                contentWebView.loadDataWithBaseURL("file:///android_asset/",
                        "<div style=\"color:#585858;font-size:16px;max-width:100%;\">" + dealImgStr(eventContent) + "</div></body>",
                        "text/html", "UTF-8", "");
                contentTextView.setVisibility(View.GONE);
                contentWebView.setVisibility(View.VISIBLE);
            } else if (!StringUtil.isEmpty(eventContent)) {
                contentTextView.setText(Html.fromHtml(eventContent));
                contentTextView.setVisibility(View.VISIBLE);
                contentWebView.setVisibility(View.GONE);
            }

            String commentCount = activitiesItem.getCommentCount();
            if (!StringUtil.isEmpty(commentCount)) {
                commentTextview.setText("评论(" + commentCount + ")");
            }
        }
    }

    /**
     * <p/>
     * Description: 处理详情中的图片,让其适应手机分辨率,以百分比的形式展示
     * </p>
     *
     * @param imgStr
     * @return String
     */

    private String dealImgStr(String imgStr) {

        if (imgStr.contains("<img")) {

            // Maps each original tag text to its replacement. Identical tags share one entry, and
            // String.replace then swaps every occurrence at once.
            HashMap<String, String> map = new HashMap<String, String>();

            // Only tags closed with "/>" match, and the group stops at the tag's own end. A tag
            // ending in a bare ">" is therefore not rewritten.
            Pattern pattern = Pattern.compile("<[Ii]mg([^>]+?)/>");

            Matcher matcher = pattern.matcher(imgStr);

            while (matcher.find()) {
                String imgTag = matcher.group();
                Pattern srcPattern = Pattern.compile("[Ss]rc=\"(.+?)\"");
                Matcher srcMatcher = srcPattern.matcher(imgTag);

                // A tag with no src attribute never enters the map and stays unchanged. If a tag
                // holds several src attributes, each put overwrites the last, so the final one
                // wins.
                while (srcMatcher.find()) {
                    String replaceStr = "<img style=\"max-width:100%;\" "
                            + srcMatcher.group() + "/>";
                    map.put(imgTag, replaceStr);
                }

            }

            Set<String> set = map.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                // Replacements are applied one after another to the updated string. This works
                // because each key is a complete original tag.
                imgStr = imgStr.replace(key, map.get(key));
            }

            return imgStr;
        } else {
            return imgStr;
        }
    }

    @Override
    public void initViews() {
        // Image loader settings for the header image: a transparent placeholder while loading,
        // memory and disk caching, and rotation taken from JPEG EXIF data.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ysh_transparent_img) // 在ImageView设置成图片之前,给它一张预览图
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑jpeg图像EXIF参数（旋转，翻转）
                .build();
        CommonTitleUtil.initCommonTitle(ActivitiesDetailActivity.this,
                getString(R.string.activites), R.drawable.event_more, false,
                false);
        // The title bar's right button opens the popup menu, and onClick matches it by the
        // common_title_right id.
        rightView = (RelativeLayout) findViewById(R.id.common_title_right);

        activitiesImageView = (ImageView) findViewById(R.id.activities_detail_imageview);

        joinCountView = (TextView) findViewById(R.id.activities_detail_join_count_view);
        attentionView = (TextView) findViewById(R.id.activities_detail_attention_view);

        dateTextView = (TextView) findViewById(R.id.activities_detail_time_textview);
        contentTextView = (TextView) findViewById(R.id.activities_detail_content_textview);
        contentWebView = (WebView) findViewById(R.id.activities_detail_content_webview);
        commentTextview = (TextView) findViewById(R.id.activities_detail_comment_textview);
        commentListView = (MyListView) findViewById(R.id.activities_detail_comment_listview);

        // These comment-input fields and mRootView are not declared in this class, so they belong
        // to the superclass. The superclass listeners set up in bindListener use them.
        mRootView = (LinearLayout) findViewById(R.id.activities_detail_layout);
        sendCommentLayout = (LinearLayout) findViewById(R.id.activities_detail_send_layout);
        sendCommentEditText = (EditText) findViewById(R.id.activities_detail_send_comment_edittext);
        sendCommentButton = (Button) findViewById(R.id.activities_detail_send_button);
        sendCommentPeopleLayout = (LinearLayout) findViewById(R.id.send_comment_people_layout);
        sendCommentPeopleEditText = (EditText) findViewById(R.id.send_comment_people_edittext);
        sendCommentPeopleButton = (Button) findViewById(R.id.send_comment_people_button);

    }

    @Override
    public void bindListener() {
        commentTextview.setOnClickListener(this);
        rightView.setOnClickListener(this);
        activitiesImageView.setOnClickListener(this);
        sendCommentButton.setOnClickListener(this);
        sendCommentPeopleButton.setOnClickListener(this);
        // These superclass helpers run after the click listeners are attached and rely on the
        // views that initViews found.
        editTextListener();
        mRootViewListener();
        initPushBackView();
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activities_detail_activity;
    }

    @Override
    public void initAdapter() {
        // When a comment row asks for a reply, the tapped comment goes to the superclass's
        // replyClick.
        mAadapter = new CommentListAdapter(mContext, new CommentListAdapter.ReplyComment() {
            @Override
            public void reply(CommentItem commentItem) {
                replyClick(commentItem);
            }
        });
        commentListView.setAdapter(mAadapter);
        mAadapter.notifyDataSetChanged();
    }

    @Override
    public void getBundle() {
        // 获取传过来的eventId
        eventId = getIntent().getStringExtra("eventId");
        //获取是否是push跳启动项目
        getIntentPushFlagValue();
    }

    private boolean click = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activities_detail_imageview:// 点击图片
                if (!ListUtil.isEmpty(imageUrlList)) {
                    // A second tap within 500 ms is ignored, so only one album screen opens. The
                    // handler message re-enables tapping.
                    if (click) {
                        click = false; // 500毫秒内防止重复点击
                        clickHandler.sendMessageDelayed(new Message(), 500);
                        Intent intent = new Intent();
                        intent.setClass(mContext,
                                ViewPagerAlbumActivity.class);
                        // The album always opens at the first image, because that is the one shown
                        // in the header.
                        intent.putExtra("index", 0);
                        intent.putStringArrayListExtra("imageUrlList",
                                imageUrlList);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.activities_detail_comment_textview:// 点击评论按钮,跳转到评论列表
                // The full comment list screen gets the event id and "event" as the comment type,
                // the same ctype this screen sends.
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("eventId", eventId);
                intent.putExtra("comment_type", "event");
                startActivity(intent);
                break;
            case R.id.common_title_right:
                // A new popup is built on every tap so it shows the current typeList labels, which
                // may have changed since the last load.
                typePopupWindow = new TopRightPopupWindow(this,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        R.layout.tao_select_type_popwindow, typeList,
                        selectPopWindowOnClick);
                typePopupWindow.showAsDropDown(findViewById(R.id.common_title_right));
                break;
            case R.id.activities_detail_send_button:
                String commentContent = sendCommentEditText.getText().toString();
                // The main send button always posts a top-level comment. Clearing replyId means a
                // reply target picked earlier does not carry over.
                replyId = "";//首先清除原replyId,以便正常发布评论
                if (StringUtil.isEmpty(commentContent)) {
                    showToast("请输入评论内容");
                    return;
                }
                hideSoftInputFromWindow(sendCommentEditText);
                // A guest is sent to the login screen, and the typed text stays in the box and is
                // not posted.
                if (!LoginUtil.isLogin(mContext)) {
                    Intent intent1 = new Intent(mContext, LoginActivity.class);
                    startActivity(intent1);
                } else {
                    // 点击发送按钮,发布评论
                    sendCommentRequest(commentContent, replyId);
                }
                break;
            // The reply box keeps replyId as it stands, so the comment is posted as a reply to
            // that comment. If replyId is empty, sendCommentRequest sends no to_commid.
            case R.id.send_comment_people_button:
                String content = sendCommentPeopleEditText.getText().toString();
                if (StringUtil.isEmpty(content)) {
                    showToast("请输入评论内容");
                    return;
                }
                hideSoftInputFromWindow(sendCommentPeopleEditText);
                if (!LoginUtil.isLogin(mContext)) {
                    Intent intent2 = new Intent(mContext, LoginActivity.class);
                    startActivity(intent2);
                } else {
                    // 点击发送按钮,发布评论
                    sendCommentRequest(content, replyId);
                }
                break;
        }
    }

    private View.OnClickListener selectPopWindowOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed before the action, so the menu closes even when the action
            // leads to login or a dialog.
            typePopupWindow.dismissWindow();
            switch (v.getId()) {
                case R.id.one_view:
                    // For information items the first row is the only entry, "分享", so it shares
                    // the same way as the third row.
                    if ("2".equals(type)) {//资讯分享
                        Intent intent2 = new Intent(mContext,
                                WXEntryActivity.class);
                        if (activitiesItem != null) {
                            String title = activitiesItem.getTitle() == null ? "" : activitiesItem.getTitle();
                            String str = String.format(getString(R.string.share_activities_content),
                                    title);
                            intent2.putExtra("shareContent", str);
                        }
                        mContext.startActivity(intent2);
                    } else {
                        // A joined user (hasJoin "1") sees "退出" in this row and gets a
                        // confirmation dialog. Otherwise the join screen opens.
                        if ("1".equals(hasJoin)) {
                            quitActivities();
                        } else {
                            Intent intent = new Intent(mContext,
                                    JoinEventActivity.class);
                            intent.putExtra("eventId", eventId);
                            // 表明从活动详情传递到参与活动界面
                            intent.putExtra("isFromActivities", true);
                            // The join screen's result is handled in onActivityResult, which
                            // reloads the detail only when the result code is 1000.
                            startActivityForResult(intent, 0);
                        }
                    }
                    break;
                case R.id.two_view:
                    if (!LoginUtil.isLogin(mContext)) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // The follow request is sent whatever hasAttention holds. attentionHandler
                        // then reloads the detail, which refreshes the label and the count.
                        attentionActivities();
                    }
                    break;
                case R.id.three_view:// 分享
                    Intent intent3 = new Intent(mContext, WXEntryActivity.class);
                    if (activitiesItem != null) {
                        // A missing title is formatted as an empty string, so the share text is
                        // built without a null title. With no loaded item, no share text is put in
                        // the intent.
                        String title = activitiesItem.getTitle() == null ? "" : activitiesItem.getTitle();
                        String str = String.format(getString(R.string.share_activities_content),
                                title);
                        intent3.putExtra("shareContent", str);
                    }
                    mContext.startActivity(intent3);
                    break;
            }
        }
    };

    /**
     * Only receives the delayed message from the image tap and re-enables the click flag. The
     * message content is ignored.
     */
    private Handler clickHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            click = true;
        }
    };

    /**
     * 发送评论
     */
    private void sendCommentRequest(String content, String replyId) {
        Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
        if (activitiesItem != null) {
            ProgressUtil.showProgressDialog(this, "正在发表评论...");
            // The id sent comes from the loaded item, not from the eventId field.
            reqMap.put("event_id", activitiesItem.getId());
            reqMap.put("content", content);
            reqMap.put("ctype", "event");
            // to_commid is added only when a reply target is set. Without it the server receives a
            // plain comment.
            if (!StringUtil.isEmpty(replyId)) {
                reqMap.put("to_commid", replyId);
            }
            HttpRequestUtil.sendHttpPostRequest(this, "tcomment/comment", reqMap,
                    CommonResp.class, sendCommentHandler);
        }
    }

    /**
     * 获取评论列表
     */
    private void commentListRequest() {
        // Sent without login parameters and without a progress dialog, so commentListHandler does
        // not need to dismiss one.
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("event_id", eventId);
        reqMap.put("ctype", "event");
        reqMap.put("page", page);
        reqMap.put("ppp", ppp);
        HttpRequestUtil.sendHttpPostRequest(this, "tcomment/commentlist", reqMap,
                CommentResp.class, commentListHandler);
    }

    /**
     * 关注活动
     */
    private void attentionActivities() {
        ProgressUtil.showProgressDialog(this, mContext.getString(R.string.loading));
        Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
        reqMap.put("event_id", eventId);
        HttpRequestUtil.sendHttpPostRequest(this, "together/attention", reqMap,
                CommonResp.class, attentionHandler);
    }

    private void quitActivities() {
        // Cancel does nothing. The request is sent only after the user confirms the
        // points-deduction warning.
        final CommonDialog dialog = new CommonDialog(this, "提示",
                "退出本次活动将扣掉对应的积分,确定退出吗？",
                new CommonDialog.CancelButton() {

                    @Override
                    public void click() {
                    }
                }, new CommonDialog.OkButton() {

            @Override
            public void click() {
                // Login is checked again at confirmation time. A guest is sent to login and no
                // quit request goes out.
                if (!LoginUtil.isLogin(mContext)) {
                    Intent intent = new Intent(mContext,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    ProgressUtil.showProgressDialog(mContext, "正在发送请求...");
                    Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
                    reqMap.put("event_id", eventId);
                    HttpRequestUtil.sendHttpPostRequest(mContext,
                            "zhaoji/quit", reqMap, CommonResp.class,
                            quitHandler);
                }
            }
        });

        dialog.showDialog();
    }

    @SuppressLint("HandlerLeak")
    private NetHandler activitiesInfoHandler = new NetHandler(this) {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(final Message msg) {
            // The progress dialog from sendRequest is dismissed after the base handler has
            // processed the message.
            super.handleMessage(msg);
            ProgressUtil.dismissProgressDialog();
        }

        @Override
        public void onSuccess(final Message msg) {
            if (msg.obj != null && msg.obj instanceof ActivitiesInfoResp) {
                ActivitiesInfoResp resp = (ActivitiesInfoResp) msg.obj;
                // activitiesItem and otherJson are both replaced before showInfo runs, because
                // showInfo reads both of them.
                activitiesItem = resp.getActivitiesItem();
                otherJson = resp.other;
                showInfo();
            }
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            showToast(errMsg);
        }
    };
    /**
     * Refreshes the comment preview. It shows no progress dialog and ignores failures without a
     * toast.
     */
    private NetHandler commentListHandler = new NetHandler(this) {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(final Message msg) {
            if (msg.obj != null && msg.obj instanceof CommentResp) {
                // The old preview is cleared first, so a reload replaces the comments instead of
                // adding to them.
                commentItemList.clear();
                CommentResp resp = (CommentResp) msg.obj;
                ArrayList<CommentItem> list = resp.getCommentItems();
                // With an empty response the cleared list is not passed to the adapter and no
                // refresh is requested.
                if (!ListUtil.isEmpty(list)) {
                    // Keeps at most three comments. For example, a full page of 10 keeps items 0
                    // to 2, and a page of 2 keeps both.
                    if (list.size() > 3) {// 表示取出数据大于三条,只取前三条
                        for (int i = 0; i < 3; i++) {
                            commentItemList.add(list.get(i));
                        }
                    } else {
                        commentItemList.addAll(list);
                    }
                    mAadapter.setList(commentItemList);
                    mAadapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
        }

    };
    private NetHandler sendCommentHandler = new NetHandler(this) {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(final Message msg) {
            // The "正在发表评论..." dialog shown by sendCommentRequest is dismissed before the base
            // handler runs, whatever the outcome.
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(final Message msg) {
            showToast("评论成功");
            // On success the input is reset and the preview is reloaded, so the new comment can
            // appear among the first three.
            reSetEditText();
            commentListRequest();
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            showToast(errMsg);
        }

    };
    private NetHandler quitHandler = new NetHandler(this) {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(final Message msg) {
            // Dismisses the dialog shown by the quit confirmation before the result is handled.
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(final Message msg) {
            showToast("退出成功");
            // Reloading the detail refreshes hasJoin, so showInfo sets the first menu row back to
            // "参与" once the server no longer reports the user as joined.
            sendRequest();
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            showToast(errMsg);
        }

    };
    private NetHandler attentionHandler = new NetHandler(this) {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(final Message msg) {
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(final Message msg) {
            showToast("关注成功");
            // Reloading the detail brings back the new follow flag and follow count, so the menu
            // label and the count view update.
            sendRequest();
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            showToast(errMsg);
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any result of 1000 that carries data replaces eventId
        // with its "eventId" extra and reloads the page for that id.
        if (resultCode == 1000) {
            if (data != null) {
                eventId = data.getStringExtra("eventId");
                sendRequest();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The superclass's lauchApp is called after the normal back handling has run.
        super.lauchApp();
    }

}
