/*
 * Loads the signed-in user's site messages into a pull-to-refresh list, ten per page. Both pull
 * gestures change the shared page counter and then call sendRequest. The handler stops the refresh
 * animation and passes each response to updateView, which replaces the list on page 1 and appends
 * to it on later pages; it rolls the counter back through repairPage when a request fails.
 */
package com.syvafen.lhyz.ui.personal;

import android.content.Context;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.MessageItem;
import com.syvafen.lhyz.logic.model.response.MessageResp;
import com.syvafen.lhyz.ui.setting.adapter.NewMessageListAdapter;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 站内消息视图
 */
public class InstationMessageView extends LinearLayout {
	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView messageListView = null;
	private NewMessageListAdapter adapter = null;
	private ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
	private int page = 1;
	private int pageSize = 10;
	private Context context = null;

	public InstationMessageView(Context context) {
		super(context);
		this.context = context;
		// The layout must be inflated before initView looks up the list, and initView must run
		// before the listener and adapter setup, since both use the views it finds.
		inflate(context, R.layout.message_listview, this);
		initView();
		bindListener();
		initAdapter();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.newmessage_listview);
		messageListView = mPullToRefreshListView.getRefreshableView();
	}

	private void bindListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				sendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request so that sendRequest asks for the next
				// page; a refused or failed request undoes the raise through repairPage.
				page++;
				sendRequest();
			}
		});
	}

	private void initAdapter() {
		adapter = new NewMessageListAdapter(context, 1);
		messageListView.setAdapter(adapter);
		setAdapter();
	}

	private void setAdapter() {
		adapter.setList(messageItems);
	}

	public void sendRequest() {
		if (LoginUtil.isLogin(context)) {
			Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(page, pageSize);
			HttpRequestUtil.sendHttpPostRequest(context, "msg/sitemsgs", reqMap,
					MessageResp.class, handler);
		} else {
			Toast.makeText(context, "请登录后查看站内消息", Toast.LENGTH_SHORT).show();
			// Ends the pull animation here, since no response will arrive to end it.
			mPullToRefreshListView.onRefreshComplete();
			repairPage();
		}
	}

	private void updateView(MessageResp resp) {
		ArrayList<MessageItem> items = resp.getMessageItems();
		if (items == null) {
			items = new ArrayList<MessageItem>();
		}
		// On page 1 the old items are dropped, the response list becomes the backing list and a
		// fresh adapter is built for it; later pages append, so ten rows from page 1 plus ten from
		// page 2 give twenty.
		if (page == 1) {
			messageItems.clear();
			messageItems = items;
			initAdapter();
		}
		if (page > 1) {
			messageItems.addAll(items);
			setAdapter();
		}
	}

	private NetHandler handler = new NetHandler(LHYZApplication.getInstance().getApplicationContext()) {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the dispatch in super, so the refresh indicator stops for each message
			// routed through this handler.
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			MessageResp resp = (MessageResp) msg.obj;
			updateView(resp);
		}

		// Code 1024 is shown as the no-more-data string only on a later page; on page 1 the
		// server's message is shown. The response still goes through updateView, and then the
		// counter is rolled back, so a failed pull-up from page 2 to page 3 leaves the page at 2.
		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			// 1024：没有更多数据
			if (page > 1 && errCode.equals("1024")) {
				Toast.makeText(context, context.getString(R.string.ysh_no_more_data), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}
			MessageResp resp = (MessageResp) msg.obj;
			updateView(resp);
			repairPage();
		}

		@Override
		public void netTimeout() {
			repairPage();
		}

		@Override
		public void networkErr() {
			repairPage();
		}

		@Override
		public void otherErr() {
			repairPage();
		}
	};

	/**
	 * Steps a raised page back by one and clamps it at 1, so page 1 stays 1 after a failed
	 * refresh.
	 */
	private void repairPage() {
		if (page > 1) {
			page--;
		}

		if (page < 1) {
			page = 1;
		}
	}
}
