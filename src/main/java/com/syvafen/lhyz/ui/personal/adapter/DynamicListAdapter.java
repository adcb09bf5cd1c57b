/*
 * Renders each DynamicItem of the inherited list as a comment_item row: avatar, nickname,
 * formatted time, text, first image, up to two comments and an address. Rows are recycled through
 * a ViewHolder kept in the view's tag, so each field is set or hidden on every call to overwrite
 * the previous item's state. Taps on the avatar, a comment author's name, the reply text and
 * delete are sent as Messages to the Handler given to the constructor. A tap on the comment view
 * instead opens DynamicDetailActivity with the item under "dynamicItem".
 */
package com.syvafen.lhyz.ui.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.DynamicItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.ui.personal.dynamic.DynamicDetailActivity;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.util.Util;

import java.util.ArrayList;

public class DynamicListAdapter extends ListViewAdapter<DynamicItem>
{

	/**
	 * 图片加载器配置
	 */
	private DisplayImageOptions optionsPic = null;

	/**
	 * 用户头像配置
	 */
	private DisplayImageOptions optionsUser = null;

	/**
	 * 接收列表项点击事件
	 */
	private Handler handler = null;

	/**
	 * Kept to start DynamicDetailActivity from a row tap.
	 */
	private Context context = null;

	public DynamicListAdapter(Context context, Handler handler)
	{
		super(context);
		this.context = context;
		this.handler = handler;
		optionsPic = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lhyz_default_rect).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		optionsUser = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysh_default_user_pic)
				.displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated and then reused through
	 * the row's tag.
	 */
	class ViewHolder {
		ImageView headerImageView;
		TextView nikenameTextView;
		TextView dateTextView;
		TextView contentTextView;
		ImageView commentImageView;
		RelativeLayout commentImageLayout;
		TextView commentReplyTextView;
		TextView addressTextView;
		LinearLayout replyViewOne;
		TextView replyNameTextViewOne;
		TextView replyContentTextViewOne;
		LinearLayout replyViewTwo;
		TextView replyNameTextViewTwo;
		TextView replyContentTextViewTwo;
		TextView replyMoreTextView;
		TextView deleteTextView;
		LinearLayout commentView = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// With an empty list the method returns null instead of a view.
		if (ListUtil.isEmpty(mList))
			return null;
		final DynamicItem model = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_item, null);
			viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.header_imageview);
			viewHolder.nikenameTextView = (TextView) convertView.findViewById(R.id.nickname_textview);
			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.date_textview);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
			viewHolder.commentImageView = (ImageView) convertView.findViewById(R.id.comment_imageview);
			viewHolder.commentReplyTextView = (TextView) convertView.findViewById(R.id.comment_reply_textview);
			viewHolder.replyViewOne = (LinearLayout) convertView.findViewById(R.id.reply_view_one);
			viewHolder.replyNameTextViewOne = (TextView) convertView.findViewById(R.id.reply_nickname_textview_one);
			viewHolder.replyContentTextViewOne = (TextView) convertView.findViewById(R.id.reply_content_textview_one);
			viewHolder.replyViewTwo = (LinearLayout) convertView.findViewById(R.id.reply_view_two);
			viewHolder.replyNameTextViewTwo = (TextView) convertView.findViewById(R.id.reply_nickname_textview_two);
			viewHolder.replyContentTextViewTwo = (TextView) convertView.findViewById(R.id.reply_content_textview_two);
			viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.address_textview);
			viewHolder.commentImageLayout = (RelativeLayout) convertView.findViewById(R.id.comment_image_layout);
			viewHolder.deleteTextView = (TextView) convertView.findViewById(R.id.delete_textview);
			viewHolder.commentView = (LinearLayout) convertView.findViewById(R.id.comment_view);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String headerUrl = model.getHeaderUrl();

		String nikename = model.getUsername();

		String dateline = model.getDateline();

		String content = model.getContent();

		String address = model.getAddress();

		final String[] imageUrls = model.getImageUrl();
		// Delete is shown only when the item's uid equals the logged-in user's uid; both branches
		// set visibility because a recycled row may last have shown the user's own item.
		if (model.getUid().equals(LHYZApplication.getInstance().loginUserItem.getUid())) {
			viewHolder.deleteTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteTextView.setVisibility(View.GONE);
		}
		final ArrayList<CommentItem> commentItems = model.getCommentItems();

		if (!StringUtil.isEmpty(headerUrl))
		{
			imageLoader.displayImage(headerUrl, viewHolder.headerImageView, optionsUser);
		} else {
			viewHolder.headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
		}
		if (!StringUtil.isEmpty(nikename))
		{
			// A nickname that Util.isPhone accepts is shown through Util.hidePhoneMiddle4 rather
			// than as stored.
			if (Util.isPhone(nikename))
				viewHolder.nikenameTextView.setText(Util.hidePhoneMiddle4(nikename));
			else
				viewHolder.nikenameTextView.setText(nikename);
		} else {
			viewHolder.nikenameTextView.setText("");
		}
		if (!StringUtil.isEmpty(dateline))
		{
			// The stored dateline is formatted by TimeUtil.formatPHPTime before display.
			viewHolder.dateTextView.setText(TimeUtil.formatPHPTime(dateline));
		} else {
			viewHolder.dateTextView.setText("");
		}
		if (!StringUtil.isEmpty(content))
		{
			viewHolder.contentTextView.setText(content);
		} else {
			viewHolder.contentTextView.setText("");
		}

		// Only imageUrls[0] is loaded, so an item with three URLs still shows one image; a null or
		// empty array hides both the image and its layout.
		if (imageUrls != null && imageUrls.length > 0)
		{
			viewHolder.commentImageLayout.setVisibility(View.VISIBLE);
			final ArrayList<String> imageList = new ArrayList<String>();
			for (int i = 0; i < imageUrls.length; i++) {
				imageList.add(imageUrls[i]);
			}
			viewHolder.commentImageLayout.setVisibility(View.VISIBLE);
			viewHolder.commentImageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imageUrls[0], viewHolder.commentImageView, optionsPic);

		} else {
			viewHolder.commentImageLayout.setVisibility(View.GONE);
			viewHolder.commentImageView.setVisibility(View.GONE);

		}

		// At most two comments are shown; since size 1 is caught by the first test, the else-if
		// runs only for two or more, so five comments show items 0 and 1 and leave the other three
		// out.
		if (!ListUtil.isEmpty(commentItems))
		{
			if (commentItems.size() == 1) {
				viewHolder.replyViewOne.setVisibility(View.VISIBLE);
				viewHolder.replyViewTwo.setVisibility(View.GONE);
				// Commenter names are passed through Util.subStringBigen8 before display.
				viewHolder.replyNameTextViewOne.setText(Util.subStringBigen8(commentItems.get(0).getUsername()));
				viewHolder.replyContentTextViewOne.setText(commentItems.get(0).getContent());
			} else if (commentItems.size() >= 1) {
				viewHolder.replyViewOne.setVisibility(View.VISIBLE);
				viewHolder.replyViewTwo.setVisibility(View.VISIBLE);
				viewHolder.replyNameTextViewOne.setText(Util.subStringBigen8(commentItems.get(0).getUsername()));
				viewHolder.replyContentTextViewOne.setText(commentItems.get(0).getContent());
				viewHolder.replyNameTextViewTwo.setText(Util.subStringBigen8(commentItems.get(1).getUsername()));
				viewHolder.replyContentTextViewTwo.setText(commentItems.get(1).getContent());
			}
		} else {
			viewHolder.replyViewOne.setVisibility(View.GONE);
			viewHolder.replyViewTwo.setVisibility(View.GONE);
		}

		// This test and the next cover both cases, so the address line is either shown with text
		// or hidden.
		if (!StringUtil.isEmpty(address))
		{
			viewHolder.addressTextView.setVisibility(View.VISIBLE);
			viewHolder.addressTextView.setText(address);
		}
		if (StringUtil.isEmpty(address))
		{
			viewHolder.addressTextView.setVisibility(View.GONE);
		}
		// Listeners are attached again on every call so they capture this position's model rather
		// than the item a recycled row showed before.
		viewHolder.headerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				handler.sendMessage(msg);
			}
		});

		viewHolder.replyNameTextViewOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				// The comment list is read again at tap time and its first entry sent.
				msg.obj = model.getCommentItems().get(0);
				handler.sendMessage(msg);
			}
		});
		viewHolder.replyNameTextViewTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				// Sends the second comment from the list as read at tap time.
				msg.obj = model.getCommentItems().get(1);
				handler.sendMessage(msg);
			}
		});

		viewHolder.commentReplyTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = model;
				handler.sendMessage(msg);
			}
		});
		viewHolder.deleteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = model;
				handler.sendMessage(msg);
			}
		});

		viewHolder.commentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// DynamicItem travels as an Intent extra under "dynamicItem", so the detail screen
				// reads it under that key.
				Intent intent = new Intent(context, DynamicDetailActivity.class);
				intent.putExtra("dynamicItem", model);
				context.startActivity(intent);

			}
		});

		return convertView;
	}
}
