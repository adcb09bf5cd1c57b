/*
 * A LinearLayout that inflates a pull-to-refresh list and loads pushed messages page by page from
 * push/push into a NewMessageListAdapter. The constructor does not call sendRequest, so nothing
 * loads until a caller invokes it or the user pulls. Page 1 replaces the list and builds a new
 * adapter, later pages append, and failed requests step the page counter back.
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
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
* 功    能 推送消息
*/

public class PushMessageView extends LinearLayout{
	
	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView messageListView = null;
	private NewMessageListAdapter adapter = null;
	private ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
	/**
	 * Sent as "page" and "ppp" in a plain map without login params.
	 */
	private int page = 1;
	private int pageSize = 10;

	private Context context = null;
	public PushMessageView(Context context) {
		super(context);

		this.context = context;
		// The layout must be inflated before initView looks up its views. Listeners and the
		// adapter are attached after that.
		inflate(context, R.layout.message_listview, this);

		initView();

		bindListener();
		
		initAdapter();
	}

	private void initView(){
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.newmessage_listview);
		messageListView = mPullToRefreshListView.getRefreshableView();
	}

	private void bindListener(){
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				sendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = page + 1;
				sendRequest();
			}
		});
	}

	private void initAdapter(){
		// A new adapter is created on each call; updateView calls this on page 1 so that the
		// replaced list sits in a fresh adapter.
		adapter = new NewMessageListAdapter(this.context, 0);
		messageListView.setAdapter(adapter);
		setAdapter();
	}

	private void setAdapter() {
		adapter.setList(messageItems);
	}
	
	public void sendRequest(){
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("page", page);
		reqMap.put("ppp", pageSize);
		HttpRequestUtil.sendHttpPostRequest(this.context, "push/push", reqMap, MessageResp.class, handler);
	}

	/**
	 * The handler is built on the application context, while the toasts below use the view's own
	 * context.
	 */
	private NetHandler handler = new NetHandler(LHYZApplication.getInstance().getApplicationContext()) {

		@Override
		public void handleMessage(Message msg) {
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			MessageResp resp = (MessageResp) msg.obj;
			updateView(resp);
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			// Error code "1024" on a later page shows the no-more-data string, and any other error
			// shows the server message. On later pages the response is still passed to updateView,
			// which appends any items it carries, and then the page is stepped back.
			if (page > 1 && errCode.equals("1024")) {
				Toast.makeText(context, context.getString(R.string.ysh_no_more_data), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}

			if (page > 1) {
				MessageResp resp = (MessageResp) msg.obj;
				updateView(resp);
			}
			repairPage();
		}

		@Override
		public void netTimeout() {
			// Timeouts and network or other errors only roll the page back; the base NetHandler
			// methods are not called.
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

	private void updateView(MessageResp resp) {

		// A null list counts as empty. For example, page 1 with 10 items rebuilds the adapter with
		// those 10, and page 2 with 4 items extends the list to 14.
		ArrayList<MessageItem> items = resp.getMessageItems();
		if (items == null) {
			items = new ArrayList<MessageItem>();
		}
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

	/**
	 * Undoes a pull-up increment and never drops below page 1.
	 */
	private void repairPage(){
		if (page > 1) {
			page--;
		}
		if (page < 1) {
			page = 1;
		}
	}
}
