/*
 * Shows the detail of one life post. onCreate sends a POST to liveshow/detail with the id and type
 * from the intent, and lifeInfoHandler stores the returned item and its extra JSON before showInfo
 * fills the avatar, name, time, text, media preview, comment count and comments. Tapping the media
 * opens the video player or the image album, depending on type. The two send buttons post a
 * comment or a reply through sendCommentRequest, and a successful post calls commentListRequest,
 * which puts at most the first three comments into the adapter. The click handlers read fields set
 * by showInfo, so they do nothing useful until the detail response has arrived.
 */
package com.syvafen.lhyz.ui.life;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.LifeItem;
import com.syvafen.lhyz.logic.model.response.CommentResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.LifeInfoResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.CommentListAdapter;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.ui.video.VideoActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.MyListView;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 生活详情页面
 * 
 */
public class LifeInfoActivity extends BaseActivity implements
		View.OnClickListener{

	private View imageLayout;
	private ImageView imageView;
	private ImageView headImageView;
	private TextView timeTextView;
	private TextView usernameTextView;
	private TextView contentTextView;
	private View commentLayout;
	private TextView commentTextView;
	private MyListView commentListview;
	private CommentListAdapter mAdapter;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsCircle;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView videoPlayIcon;
	
	private String id = "";
	private String type = "";
 	/**
 	 * Sent as ctype by both comment requests and passed to CommentListActivity, so the posting,
 	 * the short list and the full list all use the same comment type.
 	 */
 	private String commentType = "live_show";
 	/**
 	 * Only the value "20" lets a video post open the player; any other value shows the
 	 * pending-review toast.
 	 */
 	private String videoStatus = "";
	private LifeItem lifeItem;
	private JSONObject otherJson;
	
	private String[] imageArray;
	/**
	 * Holds a copy of imageArray that is handed to ViewPagerAlbumActivity; it stays empty for
	 * video posts, so the album can't be opened for them.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	
	private String tag = "";
	private String friendName = "";
	/**
	 * 按钮是否可以点击
	 */
	private boolean click = true;
	
	/**
	 * Re-enables image clicks when the delayed message sent in onClick arrives 500 ms later, so a
	 * quick double tap opens the album only once.
	 */
	private Handler clickHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			click = true;
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detail request is sent right after setup; the views are filled later, when
		// lifeInfoHandler receives the response.
		sendRequest();
	}

	@Override
	public void initViews() {
		// tag selects the title: "me" shows the user's own title, "friend" shows friendName, and
		// anything else shows the generic life title.
		if(tag.equals("me"))
		{
			CommonTitleUtil.initCommonTitle(this, "我的生活秀", 0, false, true);
		}
		else if(tag.equals("friend"))
		{
			// A friend name that looks like a phone number has its middle four digits masked
			// before it goes into the title.
			if (Util.isPhone(friendName)) {
				friendName = Util.hidePhoneMiddle4(friendName);
			}
			CommonTitleUtil.initCommonTitle(this, friendName+"的生活秀", 0, false, true);
		}else
		{
			CommonTitleUtil.initCommonTitle(this, getString(R.string.life), 0,
					false, true);
		}
		headImageView = (ImageView) findViewById(R.id.life_info_head_imageview);
		usernameTextView = (TextView) findViewById(R.id.life_info_username_textview);
		timeTextView = (TextView) findViewById(R.id.life_info_time_textview);
		imageLayout = findViewById(R.id.life_info_image_layout);
		imageView = (ImageView) findViewById(R.id.life_info_image_view);
		videoPlayIcon = (ImageView) findViewById(R.id.life_info_video_play_icon);
		contentTextView = (TextView) findViewById(R.id.life_info_content_textview);
		commentLayout = findViewById(R.id.comment_layout);
		commentTextView = (TextView) findViewById(R.id.comment_textview);
		commentListview = (MyListView) findViewById(R.id.comment_listview);

		mRootView = (LinearLayout) findViewById(R.id.life_info_layout);
		sendCommentLayout = (LinearLayout) findViewById(R.id.life_info_send_layout);
		sendCommentEditText = (EditText) findViewById(R.id.life_info_send_comment_edittext);
		sendCommentButton = (Button) findViewById(R.id.life_info_send_button);
		sendCommentPeopleLayout = (LinearLayout) findViewById(R.id.send_comment_people_layout);
		sendCommentPeopleEditText = (EditText) findViewById(R.id.send_comment_people_edittext);
		sendCommentPeopleButton = (Button) findViewById(R.id.send_comment_people_button);

		// 图片显示配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ysh_transparent_img)
				// 内存缓存
				.cacheInMemory(true)
				// 磁盘缓存
				.cacheOnDisk(true)
				.considerExifParams(true).build();

		// 圆形头像显示配置
		optionsCircle = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ysh_transparent_img)
				.displayer(new CircleBitmapDisplayer())
				// 内存缓存
				.cacheInMemory(true)
				// 磁盘缓存
				.cacheOnDisk(true)
				.considerExifParams(true).build();

	}

	@Override
	public void bindListener() {
		imageLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		sendCommentButton.setOnClickListener(this);
		sendCommentPeopleButton.setOnClickListener(this);
		editTextListener();
		mRootViewListener();
	}

	@Override
	public int getActivityLayout() {
		return R.layout.life_info;
	}
	
	@Override
	public void initAdapter()
	{
		// Replies picked in the comment list are forwarded to replyClick, which handles starting a
		// reply.
		mAdapter = new CommentListAdapter(mContext, new CommentListAdapter.ReplyComment()
		{

			@Override
			public void reply(CommentItem commentItem) {
				replyClick(commentItem);
			}
			
		});
		commentListview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void getBundle() {
		// These extras feed sendRequest and the click logic: id becomes the post id and the
		// comment event_id, and type decides whether the post is treated as video or images.
		tag = getIntent().getStringExtra("tag");
		friendName = getIntent().getStringExtra("friendName");
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		videoStatus = getIntent().getStringExtra("videoStatus");
	}

	@SuppressLint("HandlerLeak")
	private Handler lifeInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog shown by sendRequest is dismissed first, for every result code, including
			// ones the switch does not handle.
			ProgressUtil.dismissProgressDialog();
			switch (msg.what) {
			// lifeItem and otherJson must be assigned before showInfo, because showInfo reads both
			// fields. onClick also reads lifeItem afterwards.
			case 1000:
				if (msg.obj != null && msg.obj instanceof LifeInfoResp) {
					LifeInfoResp resp = (LifeInfoResp) msg.obj;
					lifeItem = resp.getLifeItem();
					otherJson = resp.other;
					showInfo();
				}
				break;
			// The other codes only show a toast: 500 shows the network error, -1 the system error
			// and 2000 the timeout message. The view stays empty.
			case 500:
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(mContext, R.string.system_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 2000:
				Toast.makeText(mContext, R.string.network_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Reads id and type, so getBundle must have filled them before onCreate reaches this call.
	 */
	private void sendRequest()
	{
		// 网络请求
		HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
		paramHashMap.put("id", id);
		paramHashMap.put("type", type);
		ProgressUtil.showProgressDialog(mContext,
				getString(R.string.loading));
		HttpRequestUtil.sendHttpPostRequest(mContext, "liveshow/detail", paramHashMap,
				LifeInfoResp.class, lifeInfoHandler);
	}

	private void showInfo() {
		if (lifeItem != null) {

			// 头像
			imageLoader.displayImage(lifeItem.getUserImageUrl(), headImageView,
					optionsCircle);
			// The listener is set here and not in bindListener because it needs the uid from
			// lifeItem.
			headImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginUtil.jumpUserInfoPage(mContext,lifeItem.getUid());
				}
			});
			
			// 用户名
			String username = lifeItem.getUserName();
			if (!StringUtil.isEmpty(username)) {
				// Phone-number usernames are shown with the middle four digits hidden. An empty
				// name leaves the text view unchanged.
				if(!Util.isPhone(username)){
					usernameTextView.setText(username);
				}else{
					usernameTextView.setText(Util.hidePhoneMiddle4(username));
				}
			}

			// 时间
			timeTextView.setText(TimeUtil.formatPHPTime(lifeItem.getTime()));

			// 内容
			contentTextView.setText(lifeItem.getContent());

			// 图片
			if ("0".equals(type)) {
				imageLayout.setVisibility(View.VISIBLE);
				videoPlayIcon.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lifeItem.getThumbUrl(), imageView,
						options);
			} else if ("1".equals(type)) {
				imageLayout.setVisibility(View.VISIBLE);
				imageArray = lifeItem.getImageArray();
				if (imageArray != null && imageArray.length > 0) { 
					imageLoader.displayImage(imageArray[0], imageView, options);
					// The list is cleared before refilling, so a second call does not append
					// duplicate URLs.
					imageUrlList.clear();
					for(int j = 0;j<imageArray.length;j++)
					{
						imageUrlList.add(imageArray[j]);
					}
				}
			}

			// 评论数量
			String commentCount = JsonUtils.getOtherStringValue(otherJson,
					lifeItem.getFatherJsonName(), "comment_count");
			commentTextView.setText(String.format(
					getString(R.string.comment_counts), commentCount));

			// 评论列表
			ArrayList<CommentItem> commentItemList = lifeItem.getCommentList();
			// An empty comment list leaves the adapter's current contents in place instead of
			// clearing them.
			if (!ListUtil.isEmpty(commentItemList)) {
				mAdapter.setList(commentItemList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private NetHandler sendCommentHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before NetHandler dispatches to onSuccess or onFailed, so it
			// closes whatever the outcome.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			showToast("评论成功");
			// After a successful post, the input is reset and the short comment list is fetched
			// again so the new comment can appear.
			reSetEditText();
			commentListRequest();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}
	};

	/**
	 * 评论上传 回复评论
	 * 
	 * @param content
	 */
	private void sendCommentRequest(String content, String replyId) {

		ProgressUtil.showProgressDialog(this, "正在发表评论...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("event_id", id);
		reqMap.put("content", content);
		reqMap.put("ctype", commentType);
		// to_commid is added only for a non-empty replyId. Without it, the request posts a
		// top-level comment on the post.
		if (!StringUtil.isEmpty(replyId)) {
			reqMap.put("to_commid", replyId);
		}
		HttpRequestUtil.sendHttpPostRequest(this, "tcomment/comment",
				reqMap, CommonResp.class, sendCommentHandler);
	}

	@SuppressLint("HandlerLeak")
	private NetHandler commentListHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			if (msg.obj != null && msg.obj instanceof CommentResp) {
				CommentResp resp = (CommentResp) msg.obj;
				ArrayList<CommentItem> commentItemList = new ArrayList<CommentItem>();
				ArrayList<CommentItem> list = resp.getCommentItems();
				if (!ListUtil.isEmpty(list)) {
					// Only the first three comments go into the adapter. For example, 10 returned
					// items show items 0 to 2, and 2 returned items are both shown. An empty
					// result keeps the old list.
					if (list.size() > 3) {
						for (int i = 0; i < 3; i++) {
							commentItemList.add(list.get(i));
						}
					}else
					{
						commentItemList.addAll(list);
					}
					mAdapter.setList(commentItemList);
					mAdapter.notifyDataSetChanged();
				}
			}

		}

		// A failed list refresh is ignored, and the comments already shown remain.
		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {

		}
	};

	/**
	 * 获取评论列表
	 */
	private void commentListRequest() {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("event_id", id);
		reqMap.put("ctype", commentType);
		// Asks for the first page only, with ppp set to 10. The success handler then shows at most
		// three of the returned comments.
		reqMap.put("page", 1);
		reqMap.put("ppp", 10);
		HttpRequestUtil.sendHttpPostRequest(this, "tcomment/commentlist",
				reqMap, CommentResp.class, commentListHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.life_info_image_layout:
			if ("0".equals(type)) {
				// Without a loaded lifeItem or a video URL, a tap on a video post does nothing.
				if (lifeItem != null && !StringUtil.isEmpty(lifeItem.getVideoUrl())) {
					if("20".equals(videoStatus)){
						Intent intent = new Intent(mContext, VideoActivity.class);
						intent.putExtra("path", lifeItem.getVideoUrl());
						mContext.startActivity(intent);
					}else{
						Toast.makeText(mContext, "视频审核中,请等待...", Toast.LENGTH_SHORT).show();
					}
				}
			}else if("1".equals(type))
			{
				if(!ListUtil.isEmpty(imageUrlList))
				{
					// click is cleared before the album starts and is restored by clickHandler
					// after 500 ms. Taps in between are dropped.
					if(click)
					{
						click = false;
						clickHandler.sendMessageDelayed(new Message(), 500);
						Intent intent = new Intent();
						intent.setClass(mContext, ViewPagerAlbumActivity.class);
						// The album opens at index 0 with the full URL list, matching the first
						// image shown in the preview.
						intent.putExtra("index", 0);
						intent.putStringArrayListExtra("imageUrlList", imageUrlList);
						startActivity(intent);
					}
				}
			}
			break;
		case R.id.send_comment_people_button:
			// This button sends the reply text with the current replyId, which, unlike the main
			// send button, is not reset here.
			String content = sendCommentPeopleEditText.getText().toString();
			if (StringUtil.isEmpty(content)) {
				showToast("请输入评论内容");
				return;
			}
			hideSoftInputFromWindow(sendCommentPeopleEditText);
			// A user who is not logged in is sent to LoginActivity, and the typed text is not
			// posted. The keyboard has already been hidden at this point.
			if (!LoginUtil.isLogin(mContext)) {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			sendCommentRequest(content, replyId);
			break;
		case R.id.comment_layout:
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("eventId", id);
			intent.putExtra("comment_type", commentType);
			startActivity(intent);
			break;
		case R.id.life_info_send_button:
			String commentContent = sendCommentEditText.getText().toString()
					.trim();
			// replyId is cleared before the emptiness check, so this button always posts a
			// top-level comment and any pending reply target is dropped.
			replyId = "";
			if (StringUtil.isEmpty(commentContent)) {
				showToast("请输入评论内容");
				return;
			}
			hideSoftInputFromWindow(sendCommentEditText);
			if (!LoginUtil.isLogin(mContext)) {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			sendCommentRequest(commentContent, replyId);
			break;
		}
		
	}
}
