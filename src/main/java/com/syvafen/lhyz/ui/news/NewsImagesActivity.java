/*
 * Shows one news item's photos as a swipeable gallery with a caption bar, and lets the user share
 * it, open its comment list or post a comment. onCreate sends a "news/detail" request built from
 * newsId and newsType. newsInfoHandler stores the item and the response's other JSON. showInfo
 * then creates one PhotoView per photo and installs MyPageAdapter and MyPageChangeListener. Page 0
 * gets its image when it is instantiated, and other pages get theirs when selected. A global
 * layout listener switches the comment bar between its list form and its send form as the keyboard
 * opens or closes, and tapping any photo toggles the title and bottom bars together.
 */
package com.syvafen.lhyz.ui.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.component.HackyViewPager;
import com.syvafen.lhyz.album.component.PhotoView;
import com.syvafen.lhyz.album.component.PhotoViewAttacher;
import com.syvafen.lhyz.logic.model.NewsItem;
import com.syvafen.lhyz.logic.model.NewsPhotoItem;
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
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: NewsImagesActivity
 * @Description: 新闻具体内容页面
 */
public class NewsImagesActivity extends BaseActivity implements View.OnClickListener {

    //头部的标题
    private LinearLayout mTitleLayout;

    //底部的文字内容
    private LinearLayout mBottomLayout;

    /**
     * Caption under the pager: a page counter such as 1/5, followed by the current photo's intro.
     */
    private TextView mContentView;

    /**
     * Built in initViews: a transparent placeholder while loading, memory and disk caching, and
     * EXIF orientation applied.
     */
    private DisplayImageOptions mOptions;

    // 新闻的id
    private String newsId = "";

    // 新闻的类型
    private String newsType = "";

    // 标题栏和底部内容当前是否显示
    private boolean isShowing = true;

    //评论列表布局
    private View mCommentListLayout;

    //发表评论布局
    private View mCommentSendLayout;

    //根View
    private View mRootView;

    //发表评论内容框
    private EditText commentEditText;

    //发表评论按钮
    private TextView commentBt;

    /**
     * One PhotoView per entry in photoItemList, at the same index; the adapter and the page
     * listener both index into it, so the two lists must keep the same length.
     */
    private ArrayList<PhotoView> mViewList;

    /**
     * Has no adapter until a detail response with at least one photo reaches showInfo.
     */
    private HackyViewPager mViewPager;

    /**
     * Clicking opens CommentListActivity for this news item.
     */
    private LinearLayout mCommentLayout;

    /**
     * Clicking switches the bar to the send form and opens the keyboard.
     */
    private TextView mCommentTextView;

    /**
     * Shows the comment_count value read from the detail response's other JSON.
     */
    private TextView mCommentNumTextView;

    /**
     * Photos of the loaded item; showInfo clears and refills it rather than replacing it, so it is
     * never null.
     */
    private ArrayList<NewsPhotoItem> photoItemList = new ArrayList<NewsPhotoItem>();

    /**
     * Right-hand title button, used for sharing.
     */
    private View mRightLayout;

    /**
     * Denominator of the caption counter; it is updated only when a non-empty photo list arrives
     * and otherwise keeps its previous value.
     */
    private int size = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sendRequest reads newsId and newsType, so getBundle must already have filled them by
        // this point.
        sendRequest();
    }

    @SuppressLint("HandlerLeak")
    private Handler newsInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressUtil.dismissProgressDialog();
            switch (msg.what) {
                case 1000:
                    // A payload of any other type is ignored, and nothing is shown.
                    if (msg.obj != null && msg.obj instanceof NewsInfoResp) {
                        NewsInfoResp resp = (NewsInfoResp) msg.obj;
                        newsItem = resp.getNewsItem();
                        // Kept for showInfo, which reads the comment count from it.
                        otherJson = resp.other;
                        showInfo();
                    }
                    break;
                case -1:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                    Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing while newsItem is null. With an empty photo list the pager is left as it was,
     * but the comment count is still set.
     */
    private void showInfo() {
        if (newsItem != null) {
            photoItemList.clear();
            if (!ListUtil.isEmpty(newsItem.getPhotoList())) {
                photoItemList.addAll(newsItem.getPhotoList());
                size = photoItemList.size();

                // The list is reused and cleared instead of replaced, so the adapter and the
                // listener, which read the field, see the new views.
                if (mViewList == null)
                    mViewList = new ArrayList<PhotoView>();
                else {
                    mViewList.clear();
                }
                // Each page starts with the placeholder drawable; the real image is loaded when
                // the page is instantiated or selected.
                for (int i = 0; i < size; ++i) {
                    PhotoView iv = new PhotoView(mContext);
                    iv.setImageResource(R.drawable.lhyz_default_square);
                    mViewList.add(iv);
                }

                // A fresh adapter is set on each call because getItemPosition never reports
                // changed pages, so the new count and views are picked up this way.
                mViewPager.setAdapter(new MyPageAdapter());
                mViewPager.setOnPageChangeListener(new MyPageChangeListener());
                mViewPager.setCurrentItem(0);

                String intro = photoItemList.get(0).getIntro();
                if (StringUtil.isEmpty(intro)) {
                    intro = "";
                }
                // For five photos where the first intro is missing, this shows the counter 1/5
                // followed by an empty intro.
                mContentView.setText("	1/" + size + "		" + intro);
            }

            // JsonUtils looks the value up in otherJson under the item's father JSON name and the
            // comment_count key, and the result is shown as given.
            String commentCount = JsonUtils.getOtherStringValue(otherJson, newsItem.getFatherJsonName(), "comment_count");
            mCommentNumTextView.setText(commentCount);

        }

    }

    /**
     * Loads the selected page's image and rewrites the caption counter and intro.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // position is 0-based and the counter is 1-based: position 2 of 5 shows 3/5.
            int currentPage = position + 1;
            // Keeps get() within range if the photo list is shorter than the pager.
            if (photoItemList != null && photoItemList.size() > position) {
                String url = photoItemList.get(position).getPhotoUrl();
                // Runs on every selection, so revisiting a page relies on mOptions' memory and
                // disk caches rather than a new download.
                imageLoader.displayImage(url, mViewList.get(position), mOptions);
                String intro = photoItemList.get(position).getIntro();
                if (StringUtil.isEmpty(intro)) {
                    intro = "";
                }
                mContentView.setText("	" + currentPage + "/" + size + "		" + intro);
            }

        }

    }


    /**
     * Pages are the prebuilt views in mViewList: they are added and removed but never recreated.
     */
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so plain identity is enough
            // here.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default reports every page as unchanged, which is why showInfo
            // installs a new adapter instead of notifying this one.
            return super.getItemPosition(object);
        }

        /**
         * Container-typed overload; it removes the view stored at that position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }

        public View instantiateItem(ViewGroup container, int position) {
            try {

                // Only page 0 loads its image here because it is shown first; every other page
                // gets its image from onPageSelected.
                if (position == 0 && photoItemList.size() > position) {
                    imageLoader.displayImage(photoItemList.get(position).getPhotoUrl(), mViewList.get(position), mOptions);
                }

                // The page fills the pager in both directions.
                container.addView(mViewList.get(position), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ((PhotoView) mViewList.get(position)).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                    // A tap anywhere on the photo toggles the title and bottom bars.
                    public void onPhotoTap(final View view, final float x, final float y) {
                        hideOrShowView();
                    }
                });

            } catch (final Exception e) {
            }

            // The view doubles as the key object used by isViewFromObject and destroyItem.
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view, so it can be removed directly.
            container.removeView((View) object);
        }
    }

    /**
     * Posts news_id and news_type to news/detail. The progress dialog shown here is closed by
     * newsInfoHandler.
     */
    private void sendRequest() {
        HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
        paramHashMap.put("news_id", newsId);
        paramHashMap.put("news_type", newsType);
        ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
        HttpRequestUtil.sendHttpPostRequest(mContext, "news/detail", paramHashMap, NewsInfoResp.class, newsInfoHandler);
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void getBundle() {
        // getStringExtra returns null when an extra is absent, so the empty-string defaults are
        // replaced by null in that case.
        newsId = getIntent().getStringExtra("newsId");
        newsType = getIntent().getStringExtra("newsType");
        getIntentPushFlagValue();
    }

    @Override
    public void initViews() {
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysh_transparent_img)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Title bar with the share icon as its right-hand button.
        CommonTitleUtil.initCommonTitle(this, getString(R.string.news), R.drawable.news_share_icon, false, false);
        mRootView = findViewById(R.id.news_images_layout);
        mRightLayout = findViewById(R.id.common_title_right);
        mViewPager = (HackyViewPager) findViewById(R.id.images_viewpager);
        mTitleLayout = (LinearLayout) findViewById(R.id.news_images_title_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.news_images_bottom_layout);
        mContentView = (TextView) findViewById(R.id.news_images_content_textview);
        mCommentListLayout = findViewById(R.id.news_images_comment_list_layout);

        mCommentLayout = (LinearLayout) findViewById(R.id.news_images_comment_layout);
        mCommentTextView = (TextView) findViewById(R.id.news_images_comment_textview);
        mCommentNumTextView = (TextView) findViewById(R.id.news_images_comment_num_textview);

        mCommentSendLayout = findViewById(R.id.news_images_comment_send_layout);
        commentEditText = (EditText) findViewById(R.id.news_images_send_comment_edittext);
        commentBt = (TextView) findViewById(R.id.news_images_send_button);
    }

    @Override
    public void bindListener() {
        mRightLayout.setOnClickListener(this);
        commentBt.setOnClickListener(this);
        mCommentLayout.setOnClickListener(this);
        mCommentTextView.setOnClickListener(this);
        //当键盘弹出隐藏的时候会 目标view重新刷layout  主要对这个事件监听
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //获取窗口可见区域，顶部即状态栏高度
                Rect r = new Rect();
                NewsImagesActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int stateHeight = r.top;

                //根布局加状态栏占满整个窗口时，键盘处于隐藏状态
                if (mRootView.getRootView().getHeight() == mRootView.getHeight() + stateHeight) {
                    // Example: window 1920 px, r.top 72, root layout 1848 px; 1848 + 72 = 1920, so
                    // the keyboard counts as hidden and the comment-list bar shows. Once the
                    // keyboard opens and the layout shrinks, the sum no longer matches and the
                    // send bar shows instead.
                    mCommentListLayout.setVisibility(View.VISIBLE);
                    mCommentSendLayout.setVisibility(View.GONE);
                } else {
                    mCommentListLayout.setVisibility(View.GONE);
                    mCommentSendLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        initPushBackView();
    }

    @Override
    public int getActivityLayout() {
        return R.layout.news_images;
    }

    /**
     * Flips isShowing; the title and bottom bars always change together, so they never fall out of
     * step.
     */
    private void hideOrShowView() {
        if (isShowing) {
            mTitleLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            isShowing = false;
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            isShowing = true;
        }
    }

    /**
     * Filled by newsInfoHandler from the detail response.
     */
    private JSONObject otherJson;

    /**
     * Null until the detail response arrives; showInfo and the share branch both check it.
     */
    private NewsItem newsItem;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_right:
                // The share screen opens even before the item loads, just without a shareContent
                // extra; a null title is formatted as an empty string.
                Intent intent = new Intent(mContext, WXEntryActivity.class);
                if (newsItem != null) {
                    String title = newsItem.getTitle() == null ? "" : newsItem.getTitle();
                    String content = String.format(getString(R.string.share_news_content), title);
                    intent.putExtra("shareContent", content);
                }
                mContext.startActivity(intent);
                break;
            case R.id.news_images_send_button://发送按钮
                // The text is trimmed, so a comment made only of whitespace is rejected.
                String commentContent = commentEditText.getText().toString().trim();
                if (StringUtil.isEmpty(commentContent)) {
                    showToast("请输入评论内容");
                    return;
                } else {
                    hideSoftInputFromWindow(commentEditText);
                }
                // A user who is not logged in is sent to the login screen; the typed text stays in
                // the box so it can be sent afterwards.
                if (!LoginUtil.isLogin(mContext)) {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    return;
                }
                sendCommentRequest(commentContent);
                break;
            case R.id.news_images_comment_textview:
                // Switches to the send form directly, without waiting for the layout listener,
                // then focuses the input field.
                mCommentListLayout.setVisibility(View.GONE);
                mCommentSendLayout.setVisibility(View.VISIBLE);
                showSoftInputFromWindow();
                commentEditText.requestFocus();
                break;
            case R.id.news_images_comment_layout:
                // Opens the comments of this news item, passing newsId as eventId with the comment
                // type "news".
                Intent intent1 = new Intent(this, CommentListActivity.class);
                intent1.putExtra("eventId", newsId);
                intent1.putExtra("comment_type", "news");
                startActivity(intent1);

                break;
        }
    }

    /**
     * Starts from LoginUtil's login parameters and adds news_id and content; the reply goes to
     * sendCommentHandler.
     */
    private void sendCommentRequest(String content) {
        ProgressUtil.showProgressDialog(this, "正在发表评论...");
        Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
        reqMap.put("news_id", newsId);
        reqMap.put("content", content);
        HttpRequestUtil.sendHttpPostRequest(this, "news/comment", reqMap, CommonResp.class, sendCommentHandler);
    }

    private NetHandler sendCommentHandler = new NetHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before NetHandler's own handling runs, so it closes on both
            // success and failure.
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(Message msg) {
            showToast("回复成功");
            // On success the input is cleared and the bar returns to its comment-list form.
            commentEditText.getEditableText().clear();
            mCommentListLayout.setVisibility(View.VISIBLE);
            mCommentSendLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            // Shows the server's error message as is.
            showToast(errMsg);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.lauchApp();
    }

}
