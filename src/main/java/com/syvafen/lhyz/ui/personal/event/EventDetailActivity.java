/*
 * Shows one event's details and a preview of its comments, and lets the user comment, reply, join,
 * quit or close the event. Two requests start in onCreate: detailRequest fills the header views
 * through detailHandler, and commentListRequest fills the list through commentListHandler. The
 * eventType extra ("me" or "friend") decides the title icon, the arrow, and what the title's right
 * button and the join row do. Sending a comment, quitting and closing each post a request and
 * handle the reply in their own NetHandler, which then reloads the comment preview, reloads the
 * details, or finishes the activity.
 */
package com.syvafen.lhyz.ui.personal.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.EventItem;
import com.syvafen.lhyz.logic.model.FriendItem;
import com.syvafen.lhyz.logic.model.response.CommentResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.EventDetailResp;
import com.syvafen.lhyz.ui.adapter.CommentListAdapter;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.CommonDialog;
import com.syvafen.lhyz.widget.EventPopupWindow;
import com.syvafen.lhyz.widget.MyListView;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EventDetailActivity extends AbsListViewBaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullToRefreshListView = null;
	private CommentListAdapter adapter = null;
	private ArrayList<CommentItem> commentItems = new ArrayList<CommentItem>();
	private MyListView mListView = null;

	private View headerView = null;
	private ImageView eventImageView = null;
	private TextView eventTitleTextView = null;
	private TextView callNumTextView = null;
	private TextView joinNumTextView = null;
	private TextView publishDateTextView = null;
	private TextView startDateTextView = null;
	private android.webkit.WebView eventContentWebView = null;
	private TextView eventContentTextView = null;
	private TextView eventCommentTextview = null;
	private ImageView arrowImageView = null;
	private LinearLayout joinView = null;

	private View rightView = null;

	private EventItem eventItem = null;
	private DisplayImageOptions options = null;
	private EventPopupWindow eventPopupWindow = null;

	private int page = 1;
	private int ppp = 10;

	private String eventType = "";

	/**
	 * 0 or 1, from the server's "hasjoin" value; it chooses the popup label and whether the popup
	 * opens the join screen or quits.
	 */
	private int hasJoin = 0;
	private String commentCount = "";


	/**
	 * Guard against double taps on the image: it is set false on tap and set back to true by
	 * clickHandler 500 ms later.
	 */
	private boolean click = true;

	private Handler clickHandler = new Handler() {
		public void handleMessage(Message msg) {
			click = true;
		}

	};

	private NetHandler detailHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			EventDetailResp resp = (EventDetailResp) msg.obj;
			eventItem = resp.getEventItem();
			if (eventItem != null) {
				initData(eventItem);
				JSONObject other = resp.other;
				// The extra values sit under a key built from the event id, e.g. id 42 gives
				// "event42".
				String isJoin = JsonUtils.getOtherStringValue(other, "event"+eventItem.getId(), "hasjoin");

				if (!StringUtil.isEmpty(isJoin)) {
					hasJoin = Integer.parseInt(isJoin);
				}

				// Runs after initData, so a non-empty total here replaces the total that initData
				// wrote from the event item.
				String total = JsonUtils.getOtherStringValue(other, "event"+eventItem.getId(), "total");
				if (!StringUtil.isEmpty(total)) {
					joinNumTextView.setText(total);
				}
				
				commentCount = JsonUtils.getOtherStringValue(other,
						"event" + eventItem.getId(), "comment_count");
				
				if(!StringUtil.isEmpty(commentCount)){
					eventCommentTextview.setText("评论("+commentCount+")");
				}
				
			}
		}

		@Override
		public void onFailed(String errorCode, String errorInfo, Message msg) {

		}
	};

	private NetHandler commentListHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			CommentResp resp = (CommentResp) msg.obj;
			ArrayList<CommentItem> items = resp.getCommentItems();
			// A null list is treated as empty, so the page-1 branch below clears the preview.
			if (items == null) {
				items = new ArrayList<CommentItem>();
			}

			// Only the first page is handled, since this screen shows only a preview; the full
			// list is in CommentListActivity.
			if (page == 1) {
				commentItems.clear();
				// Keeps at most three comments: for example, 10 returned items leave items 0 to 2,
				// while 2 items are used as they are by taking over the returned list itself.
				if (items.size() > 3) {
					for (int i = 0; i < 3; i++) {
						commentItems.add(items.get(i));
					}
				} else {
					commentItems = items;
				}
				adapter.setList(commentItems);
			}	

		}

		@Override
		public void onFailed(String errorCode, String errorInfo, Message msg) {

		}
	};

	private NetHandler sendCommentHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before super.handleMessage so it closes on both
			// success and failure.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			showToast("评论成功");
			reSetEditText();
			// Resets to page 1 so the new comment shows up in the three-comment preview that
			// commentListRequest reloads.
			page = 1;
			commentListRequest();
		}

		@Override
		public void onFailed(String errorCode, String errorInfo, Message msg) {
			showToast(errorInfo);
		}

	};

	private NetHandler quitHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			showToast("退出成功");
			// Reloads the details so hasJoin and the join total reflect the quit.
			detailRequest();
		}

		@Override
		public void onFailed(String errorCode, String errorInfo, Message msg) {
			showToast(errorInfo);
		}

	};

	private NetHandler deleteHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			showToast("关闭成功");
			// Writes the static eventType of EventListActivity to "me" before closing this screen.
			EventListActivity.eventType = "me";
			finish();
		}

		@Override
		public void onFailed(String errorCode, String errorInfo, Message msg) {
			showToast(errorInfo);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both requests read eventItem.getId(), so eventItem must be non-null once super.onCreate
		// returns.
		detailRequest();
		commentListRequest();
	}

	@Override
	public void initViews() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lhyz_default_rect)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		// Only "me" and "friend" set up the title; "me" gets the delete icon and "friend" the more
		// icon.
		if (eventType.equals("me")) {
			CommonTitleUtil
					.initCommonTitle(this, "召集详情", R.drawable.delete_icon, false,false);
		} else if (eventType.equals("friend")) {
			CommonTitleUtil.initCommonTitle(this, "召集详情", R.drawable.event_more,
					false,false);
		}
		rightView = (RelativeLayout) findViewById(R.id.common_title_right);

		mListView = (MyListView) findViewById(R.id.event_comment_listview);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.event_detail_header, null);
		// The header holds the event details and is added as a non-selectable row above the
		// comments.
		mListView.addHeaderView(headerView, null, false);

		eventImageView = (ImageView) headerView
				.findViewById(R.id.event_imageview);
		eventTitleTextView = (TextView) headerView
				.findViewById(R.id.event_title_textview);
		callNumTextView = (TextView) headerView
				.findViewById(R.id.event_call_num_textview);
		joinNumTextView = (TextView) headerView
				.findViewById(R.id.event_join_num_textview);
		publishDateTextView = (TextView) headerView
				.findViewById(R.id.event_publishtime_textview);
		startDateTextView = (TextView) headerView
				.findViewById(R.id.event_starttime_textview);

		eventContentTextView = (TextView) headerView
				.findViewById(R.id.event_content_textview);
		eventContentWebView = (WebView) headerView
				.findViewById(R.id.event_content_webview);
		eventCommentTextview = (TextView) headerView
				.findViewById(R.id.event_comment_textview);
		// The arrow and the join row are looked up in the activity layout, not in the header.
		arrowImageView = (ImageView) findViewById(R.id.arrow_imageview);

		joinView = (LinearLayout) findViewById(R.id.join_view);

		// listView, mRootView and the send-comment fields are inherited and are assigned here from
		// this layout.
		listView = mListView;

		mRootView = (LinearLayout) findViewById(R.id.event_detail_layout);
		sendCommentLayout = (LinearLayout) findViewById(R.id.send_comment_layout);
		sendCommentEditText = (EditText) findViewById(R.id.send_comment_edittext);
		sendCommentButton = (Button) findViewById(R.id.send_button);

		sendCommentPeopleLayout = (LinearLayout) findViewById(R.id.send_comment_people_layout);
		sendCommentPeopleEditText = (EditText) findViewById(R.id.send_comment_people_edittext);
		sendCommentPeopleButton = (Button) findViewById(R.id.send_comment_people_button);
	}

	private void initData(EventItem eventItem) {
		if (eventItem != null) {
			// The arrow is shown only when the event is the user's own, matching onClick, where
			// the join row acts only for "me".
			if (eventType.equals("me")) {
				arrowImageView.setVisibility(View.VISIBLE);
			} else if (eventType.equals("friend")) {
				arrowImageView.setVisibility(View.GONE);
			}

			String[] images = eventItem.getImages();
			if (images != null && images.length > 0) {
				eventImageView.setVisibility(View.VISIBLE);
				// Only the first image is shown in the header; a tap opens the album with every
				// image URL, starting at index 0.
				imageLoader.displayImage(images[0], eventImageView, options);
				
				final ArrayList<String> imageList = new ArrayList<String>();
				for(int i=0;i<images.length;i++){
					imageList.add(images[i]);
				}
				
				eventImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (click) {
							click = false;
							clickHandler.sendMessageDelayed(new Message(), 500);
							Intent intent = new Intent(EventDetailActivity.this,
									ViewPagerAlbumActivity.class);
							intent.putExtra("imageUrlList", imageList);
							intent.putExtra("index", 0);
							EventDetailActivity.this.startActivity(intent);
						}
					}
				});
				
			} else {
				eventImageView.setVisibility(View.GONE);
			}

			String title = eventItem.getTitle();
			if (!StringUtil.isEmpty(title)) {
				eventTitleTextView.setText(Html.fromHtml(title));
			}

			// A limit of zero or less is shown as the "no limit" text instead of a number.
			int callNum = Integer.valueOf(eventItem.getLimitnum());
			
			if(callNum>0){
				callNumTextView.setText(callNum+"");
			}else{
				callNumTextView.setText("不限");
			}

			String jionNum = eventItem.getTotal();
			if (!StringUtil.isEmpty(jionNum)) {
				joinNumTextView.setText(jionNum);
			}

			String publishDate = eventItem.getPublishTime();
			if (!StringUtil.isEmpty(publishDate)) {
				publishDateTextView.setText(TimeUtil.formatTime(publishDate));
			}

			String startDate = eventItem.getStartTime();
			if (!StringUtil.isEmpty(startDate)) {
				startDateTextView.setText(TimeUtil.formatTime(startDate));
			}

			String eventContent = eventItem.getContent();
			// Content with an img tag goes to the WebView so its images load; other content goes
			// to the TextView as HTML. Empty content leaves both views as they are.
			if (!StringUtil.isEmpty(eventContent) && eventContent.contains("<img")) {
				// The assets folder is the base URL and the wrapping div caps width at 100% so
				// text and images fit the screen.
				eventContentWebView
						.loadDataWithBaseURL(
								"file:///android_asset/",
								"<div style=\"color:#585858;font-size:16px;max-width:100%;\">"
										+ dealImgStr(eventContent) + "</div></body>",
								"text/html", "UTF-8", "");
				eventContentTextView.setVisibility(View.GONE);
				eventContentWebView.setVisibility(View.VISIBLE);
			} else if (!StringUtil.isEmpty(eventContent)) {
				eventContentTextView.setText(Html.fromHtml(eventContent));
				eventContentTextView.setVisibility(View.VISIBLE);
				eventContentWebView.setVisibility(View.GONE);
			}

		}
	}
	
	
	/**
	 * 修改img  src
	 * 
	 * @param imgStr
	 */
	private String dealImgStr(String imgStr) {

		if(imgStr.contains("<img")){
			// Maps each matched tag to its replacement, so identical tags are stored once; if a
			// tag has several src matches, the last one wins.
			HashMap<String, String> map = new HashMap<String, String>();
			
			Pattern p = Pattern.compile("<[Ii]mg([^>]+?)/>"); // 图片标签
			Matcher m = p.matcher(imgStr);
			while (m.find()) {
				String s = m.group();
	
				Pattern p1 = Pattern.compile("[Ss]rc=\"(.+?)\"");
				Matcher m1 = p1.matcher(s);
				while (m1.find()) {
					String replaceStr = "<img style=\"max-width:100%;\" " + m1.group() + "/>";
					map.put(s, replaceStr);
				}
			}
			
			Set<String> set = map.keySet();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// String.replace swaps every occurrence of the tag, not just the first.
				imgStr = imgStr.replace(key, map.get(key));
			}
		}
		return imgStr;
	}

	@Override
	public void bindListener() {
		eventCommentTextview.setOnClickListener(this);
		rightView.setOnClickListener(this);
		joinView.setOnClickListener(this);
		sendCommentButton.setOnClickListener(this);
		sendCommentPeopleButton.setOnClickListener(this);
		editTextListener();
		mRootViewListener();
		initPushBackView();
	}

	@Override
	public int getActivityLayout() {
		return R.layout.event_detail_activity;
	}

	@Override
	public void initAdapter() {
		adapter = new CommentListAdapter(this, new CommentListAdapter.ReplyComment() {

			@Override
			public void reply(CommentItem commentItem) {
				replyClick(commentItem);
			}
		});

		mListView.setAdapter(adapter);
		// Binds the preview list to the adapter; commentListHandler replaces it once the first
		// page arrives.
		setAdapter();
	}

	public void setAdapter() {
		adapter.setList(commentItems);
	}

	@Override
	public void getBundle() {
		eventItem = (EventItem) getIntent().getSerializableExtra("eventItem");
		eventType = getIntent().getStringExtra("event_type");
		getIntentPushFlagValue();
	}

	@Override
	public void onClick(View v) {
		if (v == rightView) {
			// For "me" this button closes the event after confirmation; for "friend" it opens a
			// popup to join or quit, chosen by hasJoin.
			if (eventType.equals("me")) {
				deleteEvent();
			} else if (eventType.equals("friend")) {
				String content = "";
				if(hasJoin==0){
					content = "参加";
				}else if(hasJoin==1){
					content = "退出";
				}
				eventPopupWindow = new EventPopupWindow(
						this,R.layout.joinorcancel_event_dialog,content, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(hasJoin==0){
									Intent intent = new Intent(EventDetailActivity.this,JoinEventActivity.class);
									intent.putExtra("eventId", eventItem.getId());
									// Request code 1000 is matched in onActivityResult to reload
									// the details after joining.
									startActivityForResult(intent, 1000);
								}else if(hasJoin==1){
									quitEvent();
								}
								eventPopupWindow.dismissWindow();
							}
						});

				eventPopupWindow.showAsDropDown(findViewById(R.id.common_title_right));
			}
		} else if (v == joinView) {
			// The join row opens the list of joined friends only for the user's own event; the
			// friend list is passed only when it is non-null.
			if (eventType.equals("me")) {
				Intent intent = new Intent(this, EventFriendsActivity.class);
				ArrayList<FriendItem> friendItems = eventItem.getFriendUserItems();
				if(friendItems!=null){
					intent.putExtra("friendItems", friendItems);
				}
				startActivity(intent);
			}
		} else if (v == sendCommentButton) {
			String commentContent = sendCommentEditText.getText().toString();
			// Clearing replyId makes the main send button post a top-level comment; the people
			// button below keeps whatever replyId holds.
			replyId = "";
			if (StringUtil.isEmpty(commentContent)) {
				showToast("请输入评论内容");
			} else {
				hideSoftInputFromWindow(sendCommentEditText);
				sendCommentRequest(commentContent, replyId);
			}

		} else if (v == sendCommentPeopleButton) {
			String commentContent = sendCommentPeopleEditText.getText()
					.toString();
			if (StringUtil.isEmpty(commentContent)) {
				showToast("请输入评论内容");
			} else {
				hideSoftInputFromWindow(sendCommentPeopleEditText);
				sendCommentRequest(commentContent, replyId);
			}

		} else if (v == eventCommentTextview) {
			Intent intent = new Intent(EventDetailActivity.this, CommentListActivity.class);
			if(eventItem!=null){
				intent.putExtra("eventId", eventItem.getId());
				intent.putExtra("comment_type", "event");
			}
			startActivity(intent);
		}
	}

	/**
	 * 评论列表请求
	 */
	private void commentListRequest() {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("event_id", eventItem.getId());
		reqMap.put("ctype", "event");
		reqMap.put("page", page);
		reqMap.put("ppp", ppp);
		HttpRequestUtil.sendHttpPostRequest(this, "tcomment/commentlist",
				reqMap, CommentResp.class, commentListHandler);
	}
	
	/**
	 * 
	 * @param content  评论内容
	 * @param replyId  回复id
	 */
	private void sendCommentRequest(String content, String replyId) {
		ProgressUtil.showProgressDialog(this, "正在发布评论...");
		// The login parameters form the request map; nothing is sent when eventItem is null.
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		if (eventItem != null) {
			reqMap.put("event_id", eventItem.getId());
			reqMap.put("content", content);
			reqMap.put("ctype", "event");
			// to_commid is added only when replying, so an empty replyId posts a plain comment.
			if (!StringUtil.isEmpty(replyId)) {
				reqMap.put("to_commid", replyId);
			}
			HttpRequestUtil.sendHttpPostRequest(this, "tcomment/comment",
					reqMap, CommonResp.class, sendCommentHandler);
		}
	}

	private void quitEvent() {
		CommonDialog dialog = new CommonDialog(EventDetailActivity.this, "提示",
				"确定要退出本次召集吗？", new CommonDialog.CancelButton() {

					@Override
					public void click() {

					}
				}, new CommonDialog.OkButton() {

					@Override
					public void click() {
						// Runs only after the user confirms; quitHandler dismisses this dialog and
						// reloads the details on success.
						ProgressUtil.showProgressDialog(EventDetailActivity.this,"正在发送请求...");
						Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
						reqMap.put("event_id", eventItem.getId());
						HttpRequestUtil.sendHttpPostRequest(EventDetailActivity.this,
								"zhaoji/quit", reqMap, CommonResp.class,
								quitHandler);
					}
				});
		dialog.showDialog();
	}

	private void deleteEvent() {
		CommonDialog dialog = new CommonDialog(EventDetailActivity.this, "提示",
				"确定要取消本次召集吗？", new CommonDialog.CancelButton() {

					@Override
					public void click() {

					}
				}, new CommonDialog.OkButton() {

					@Override
					public void click() {
						ProgressUtil.showProgressDialog(EventDetailActivity.this,
								"正在发送请求...");
						Map<String, Object> reqMap = LoginUtil
								.getCheckLoginParams();
						reqMap.put("event_id", eventItem.getId());
						HttpRequestUtil.sendHttpPostRequest(
								EventDetailActivity.this, "zhaoji/close",
								reqMap, CommonResp.class, deleteHandler);
					}

				});

		dialog.showDialog();
	}
	
	
	private void detailRequest() {
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("event_id", eventItem.getId());
		HttpRequestUtil.sendHttpPostRequest(this,"together/detail", reqMap,
				EventDetailResp.class, detailHandler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1000){
			if(data!=null){
				String eventId = data.getExtras().getString("eventId");
				Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
				reqMap.put("event_id", eventId);
				HttpRequestUtil.sendHttpPostRequest(this,"together/detail", reqMap,
						EventDetailResp.class, detailHandler);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// lauchApp is called after the normal back handling.
		super.lauchApp();
	}
}
