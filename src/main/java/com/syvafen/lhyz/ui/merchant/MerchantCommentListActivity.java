/*
 * Shows a shop's comments in a pull-to-refresh list and lets a logged-in user post a rated
 * comment. Each list request sends the shop id with the current page number and page size. The
 * list handler replaces the list when the page is 1 and appends to it for later pages. On failure
 * it winds the page back through repairPage. A successful post resets the form, sets the page back
 * to 1 and reloads, so the new comment appears in a fresh first page.
 */
package com.syvafen.lhyz.ui.merchant;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CommentCountItem;
import com.syvafen.lhyz.logic.model.MerchantCommentItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.MerchantCommentListResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.merchant.adapter.MerchantCommentAdapter;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MerchantCommentListActivity extends BaseActivity implements View.OnClickListener
{
    
    private PullToRefreshListView mPullToRefreshListView = null;
    
    private ListView mListView = null;
    
    private MerchantCommentAdapter adapter = null;
    
    /**
     * Page number sent as "page". It is 1-based, set back to 1 on pull-down and after a successful
     * post, and raised by one on each pull-up.
     */
    private int page = 1;
    
    /**
     * Page size sent to the server as "ppp"; each pull-up asks for the next 10 comments.
     */
    private int ppp = 10;
    
    private EditText sendCommentEditText = null;
    
    private RatingBar ratingBar = null;
    
    private Button sendButton = null;
    
    private View bodyView = null;
    
    /**
     * Comments loaded so far, in server order. Page 1 replaces the list and later pages append to
     * it.
     */
    private ArrayList<MerchantCommentItem> commentItems = new ArrayList<MerchantCommentItem>();
    
    /**
     * Shop id from the "shopId" intent extra. It stays 0 if the extra is missing, and is sent as
     * "bid" in both requests.
     */
    private int shopId = 0;
    
    /**
     * Star score of the comment being posted, taken as the rating bar value cut to an int (3.5
     * stars gives 3).
     */
    private int level = 0;
    
    /**
     * Id of the comment being replied to. It is sent as "to_commid" only when it is non-empty, and
     * is cleared after a successful post.
     */
    private String replyId = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //初次调用接口
        commentListRequest();
    }
    
    @Override
    public void initViews()
    {
        CommonTitleUtil.initCommonTitle(this, "评论列表", null, false, true);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.event_comment_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        
        sendCommentEditText = (EditText) findViewById(R.id.send_comment_edittext);
        sendButton = (Button) findViewById(R.id.send_comment_button);
        
        ratingBar = (RatingBar) findViewById(R.id.lhyz_comment_rating_bar);
        // Default of 4 stars. The send handler restores the same value after a successful post.
        ratingBar.setRating(4);
        bodyView = findViewById(R.id.lhyz_shop_comments_layout);
    }
    
    @Override
    public void bindListener()
    {
        sendButton.setOnClickListener(this);
        
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                page = 1;
                commentListRequest();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                page++;
                commentListRequest();
            }
        });
        
        /**
         * 监听键盘的打开与关闭事件
         */
        bodyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Window frame top gives the status bar height. If the body plus the status bar
                // fills the whole root view, the body has not been shrunk.
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                // With a root height of 1920, a status bar of 72 and a body of 1848, the heights
                // match and the rating bar is hidden. Any smaller body, such as one squeezed by
                // the keyboard, shows it again.
                if (bodyView.getRootView().getHeight() == (bodyView.getHeight() + statusBarHeight))
                {
                    //隐藏评星
                    ratingBar.setVisibility(View.GONE);
                }
                else
                {
                    //显示评星
                    ratingBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    public int getActivityLayout()
    {
        return R.layout.comment_list_activity;
    }
    
    @Override
    public void initAdapter()
    {
        adapter = new MerchantCommentAdapter(this, new MerchantCommentAdapter.CommentReply()
        {
            @Override
            public void reply(MerchantCommentItem commentItem)
            {
            }
        });
        mListView.setAdapter(adapter);
        setAdapter();
    }
    
    public void setAdapter()
    {
        adapter.setList(commentItems);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void getBundle()
    {
        shopId = getIntent().getIntExtra("shopId", 0);
    }
    
    /**
     * 商家评论列表
     */
    private void commentListRequest()
    {
        // The request carries only the shop, page and page size, with no login parameters, so the
        // list can load without a login.
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("bid", shopId);
        reqMap.put("page", page);
        reqMap.put("ppp", ppp);
        HttpRequestUtil.sendHttpPostRequest(this,
                "comment/commentlist",
                reqMap,
                MerchantCommentListResp.class,
                commentListHandler);
    }
    
    private NetHandler commentListHandler = new NetHandler(this)
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Stops the pull indicator before delegating to super, so the indicator is cleared
            // whatever kind of reply arrives.
            mPullToRefreshListView.onRefreshComplete();
            super.handleMessage(msg);
        }
        
        @Override
        public void onSuccess(Message msg)
        {
            MerchantCommentListResp resp = (MerchantCommentListResp) msg.obj;
            CommentCountItem item = resp.getItem();
            if (item != null)
            {
                ArrayList<MerchantCommentItem> items = item.getCommentItemList();
                // A null list from the server is treated as empty. On page 1 this still clears the
                // displayed comments, and on later pages it appends nothing.
                if (items == null)
                {
                    items = new ArrayList<MerchantCommentItem>();
                }
                // Decides replace versus append from the page value at reply time. Page 1 comes
                // from first load, pull-down or a fresh post; higher pages come from pull-ups.
                if (page == 1)
                {
                    commentItems.clear();
                    commentItems = items;
                }
                else if (page > 1)
                {
                    commentItems.addAll(items);
                }
                adapter.setList(commentItems);
            }
        }
        
        @Override
        public void onFailed(String errCode, String errMsg, Message msg)
        {
            showToast(errMsg);
            // Each failure path below also rolls the page back, so a failed pull-up does not skip
            // a page.
            repairPage();
        }
        
        @Override
        public void netTimeout()
        {
            super.netTimeout();
            repairPage();
        }
        
        @Override
        public void networkErr()
        {
            super.networkErr();
            repairPage();
        }
        
        @Override
        public void otherErr()
        {
            super.otherErr();
            repairPage();
        }
        
    };
    
    /**
     * Undoes the page++ from a pull-up after a timeout, network error or server failure so the next pull-up asks
     * for the same page again, e.g. failed page 3 goes back to 2. Page never drops below 1.
     */
    private void repairPage()
    {
        if (page > 1)
        {
            page--;
        }
        if (page < 1)
        {
            page = 1;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        if (v == sendButton)
        {
            String commentContent = sendCommentEditText.getText().toString();
            // Casts the float rating to int, dropping any fraction before it is sent as "score".
            level = (int) ratingBar.getRating();
            if (StringUtil.isEmpty(commentContent))
            {
                showToast("请输入评论内容");
            }
            else
            {
                sendCommentRequest(commentContent, level, replyId);
            }
        }
    }
    
    private void sendCommentRequest(String content, int level, String replyId)
    {
        // When not logged in, the login screen opens and nothing is sent. The typed text stays in
        // the box for a later tap.
        if (LoginUtil.isLogin(MerchantCommentListActivity.this))
        {
            ProgressUtil.showProgressDialog(MerchantCommentListActivity.this, "正在发送评论...");
            // Starts from the login check parameters and adds the shop, score and content to them.
            Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
            reqMap.put("bid", shopId);
            reqMap.put("score", level);
            reqMap.put("content", content);
            if (!StringUtil.isEmpty(replyId))
            {
                reqMap.put("to_commid", replyId);
            }
            HttpRequestUtil.sendHttpPostRequest(MerchantCommentListActivity.this, "comment/addcomment", reqMap, CommonResp.class, sendCommentHandler);
        }
        else
        {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
    
    private NetHandler sendCommentHandler = new NetHandler(this)
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            // Dismisses the progress dialog opened in sendCommentRequest before the result is
            // dispatched, whatever the result is.
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        }
        
        @Override
        public void onSuccess(Message msg)
        {
            showToast("评论成功");
            // Page goes back to 1 before the reload, so the list handler replaces the whole list
            // instead of appending to it.
            page = 1;
            ratingBar.setRating(4);
            replyId = "";
            sendCommentEditText.setText("");
            sendCommentEditText.setHint("发表评论");
            hideSoftInputFromWindow(sendCommentEditText);
            commentListRequest();
        }
        
        @Override
        public void onFailed(String errCode, String errMsg, Message msg)
        {
            // Only the server message is shown. The text, rating and replyId stay as they were so
            // the user can send again.
            showToast(errMsg);
        }
        
    };
}
