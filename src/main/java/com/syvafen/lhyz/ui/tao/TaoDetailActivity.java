/*
 * Loads one listing by the id and type passed in the intent, and fills a detail screen from the
 * server response. sendRequest posts both values to "taobao/detail" behind a progress dialog.
 * taoInfoHandler dismisses the dialog, then shows a toast for error codes or, on code 1000, stores
 * the TaoItem and calls showInfo. showInfo fills the views and the shared imageUrlList, which the
 * image click then passes to the album screen. A tap on the phone row confirms through a dialog
 * before dialling, and a tap on the message row opens the comment list for this listing.
 */
package com.syvafen.lhyz.ui.tao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.TaoItem;
import com.syvafen.lhyz.logic.model.response.TaoInfoResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class TaoDetailActivity extends BaseActivity implements View.OnClickListener{
	private String taoId = "";
	private String taoType = "";
	private ImageView taoImageView;
	private TextView titleTextView;
	private View dateLayout;
	private TextView dateTextView;
	private TextView priceTextView;
	private LinearLayout addressLayout;
	private TextView addressTextView;
	private View contentLayout;
	private TextView contentTextView;
	private TextView nameTextView;  //名字
	private TextView phoneTextView; //电话
	private View phoneLayout;
	private View messageLayout;
	
	private TaoItem taoItem;
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	private View rightView = null;
	private DisplayImageOptions options = null;
	/**
	 * Debounce flag for the image tap: it is cleared on a tap and set back by clickHandler 500 ms
	 * later, so a second tap within that window starts no second album screen.
	 */
	private boolean click = true; //防止多次点击
	private Handler clickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			click = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is sent once per creation; taoId and taoType must already hold the intent
		// extras from getBundle, otherwise the empty defaults are posted.
		sendRequest();
	}
	
	private void showInfo() {
		if (taoItem != null) {
			String[] images = taoItem.getImages();
			// With no images, the image view is left as it was and imageUrlList keeps its earlier
			// content; with images, the first one is shown and the list is rebuilt in server
			// order, e.g. three URLs give a list of three with index 0 on screen.
			if (images != null && images.length > 0) {
				imageLoader.displayImage(images[0], taoImageView, options);
				taoImageView.setVisibility(View.VISIBLE);
				imageUrlList.clear();
				for (int i = 0; i < images.length; i++) {
					imageUrlList.add(images[i]);
				}
			}
			titleTextView.setText(taoItem.getTitle());
			
			// The date, address and content rows are made visible only when their value is
			// non-empty and are never hidden here, so an empty field leaves its row as the layout
			// defines it.
			if (!StringUtil.isEmpty(taoItem.getPublishTime())) {
				dateLayout.setVisibility(View.VISIBLE);
				dateTextView.setText(TimeUtil.formatPHPTime(taoItem.getPublishTime()));
			}
			
			priceTextView.setText(taoItem.getPrice());
			if (!StringUtil.isEmpty(taoItem.getAddress())) {
				addressLayout.setVisibility(View.VISIBLE);
				addressTextView.setText(taoItem.getAddress());
			}
			if (!StringUtil.isEmpty(taoItem.getContent())) {
				contentLayout.setVisibility(View.VISIBLE);
				contentTextView.setText(taoItem.getContent());
			}
			// Only the exact string "20" from getIsPrivate picks the first suffix; any other
			// value, null included, gets the second.
			if ("20".equals(taoItem.getIsPrivate())) {
				nameTextView.setText(taoItem.getContact() + "(中介)");
			} else {
				nameTextView.setText(taoItem.getContact() + "(个人)");
			}
			
			phoneTextView.setText(taoItem.getPhone());
		}
	}
	
	@Override
	public void initViews() {

		// Images are cached in memory and on disk, with a transparent drawable shown until the
		// picture loads.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysh_transparent_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		CommonTitleUtil.initCommonTitle(this, getString(R.string.tao), 0, false, true);
		rightView = (RelativeLayout) findViewById(R.id.common_title_right);
		
		taoImageView = (ImageView) findViewById(R.id.tao_detail_imageview);
		titleTextView = (TextView) findViewById(R.id.tao_detail_title_textview);
		dateLayout = (View) findViewById(R.id.tao_detail_time_layout);
		dateTextView = (TextView) findViewById(R.id.tao_detail_time_textview);
		priceTextView = (TextView) findViewById(R.id.tao_detail_price_textview);
		addressLayout = (LinearLayout) findViewById(R.id.tao_detail_address_layout);
		addressTextView = (TextView) findViewById(R.id.tao_detail_address_textview);
		contentLayout = (View) findViewById(R.id.tao_detail_content_layout);
		contentTextView = (TextView) findViewById(R.id.tao_detail_content_textview);
		nameTextView = (TextView) findViewById(R.id.tao_detail_contact_name_textview);
		phoneTextView = (TextView) findViewById(R.id.tao_detail_phone_textview);
		phoneLayout = findViewById(R.id.tao_detail_phone_layout);
		messageLayout = findViewById(R.id.tao_detail_message_layout);
	}

	@Override
	public void bindListener() {
		rightView.setOnClickListener(this);
		taoImageView.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.tao_detail_activity;
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void getBundle() {
		// Both may be null if the extras are absent, and then null is what sendRequest puts in the
		// parameter map.
		taoId = getIntent().getStringExtra("taoId");
		taoType = getIntent().getStringExtra("taoType");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tao_detail_imageview:   //点击图片
			// Does nothing until showInfo has filled imageUrlList from a response with images; the
			// album always opens at index 0.
			if (!ListUtil.isEmpty(imageUrlList) && click) {
				click = false;
				clickHandler.sendMessageDelayed(new Message(), 500);
				Intent intent = new Intent();
				intent.setClass(mContext, ViewPagerAlbumActivity.class);
				intent.putExtra("index", 0);
				intent.putStringArrayListExtra("imageUrlList", imageUrlList);
				startActivity(intent);
			}
			break;
		case R.id.tao_detail_phone_layout:  //拨打电话
			// A new dialog is built on each tap; its cancel button does nothing, and its OK button
			// dials only when a listing has loaded with a non-empty phone, reading the number at
			// the moment of the press.
			CommonDialog dialog = new CommonDialog(mContext, new CommonDialog.CancelButton() {

				@Override
				public void click() {
				}
			}, new CommonDialog.OkButton() {

				@Override
				public void click() {
					if (taoItem != null && !StringUtil.isEmpty(taoItem.getPhone())) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + taoItem.getPhone()));
						startActivity(intent);
					}
				}
			});
			dialog.showDialog();
			break;
		case R.id.tao_detail_message_layout:  //留言
			if (taoItem != null) {
				Intent intent = new Intent(this, CommentListActivity.class);
				// The listing's own id from the response is passed as eventId, not the taoId
				// extra, so this row does nothing before the response arrives.
				intent.putExtra("eventId", taoItem.getId());
				intent.putExtra("comment_type", "taobao");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler taoInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog opened in sendRequest is dismissed for every message, including codes the
			// switch does not handle.
			ProgressUtil.dismissProgressDialog();
			switch (msg.what) {
				case -1:  //系统内部错误
					Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
					break;
				case 500:   //没有网络
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					break;
				case 2000:  //操作超时
					Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
					break;
				case 1000:
					// A success message whose object is missing or of another type is ignored,
					// which leaves the screen unfilled.
					if (msg.obj != null && msg.obj instanceof TaoInfoResp) {
						TaoInfoResp response = (TaoInfoResp) msg.obj;
						taoItem = response.getTaoItem();
						showInfo();
					}
					break;
				default:
					break;
			}
		}
	};
	
	private void sendRequest() {
		HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
		paramHashMap.put("id", taoId);
		paramHashMap.put("taobao_type", taoType);
		ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
		// The response is parsed into TaoInfoResp and delivered to taoInfoHandler, which is where
		// the result is used.
		HttpRequestUtil.sendHttpPostRequest(mContext, "taobao/detail", paramHashMap, TaoInfoResp.class, taoInfoHandler);
	}
}
