/*
 * Binds each CommentItem to a row with avatar, display name, time, content and a block of replies
 * rendered from HTML. Tapping the avatar opens the commenter's user page by uid. Tapping the reply
 * button hands the item to the ReplyComment callback given to the constructor. Avatars use options
 * that crop them to a circle and cache them in memory and on disk.
 */
package com.syvafen.lhyz.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.util.Util;

import java.util.ArrayList;

/**
 * 生活一族评论列表适配器
 * 
 */
public class CommentListAdapter extends ListViewAdapter<CommentItem> {
	private DisplayImageOptions options;
	/**
	 * Receives the CommentItem whose reply button was tapped; set once in the constructor.
	 */
	private ReplyComment replyComment;
	private Context context;

	/**
	 * 初始化适配器
	 * 
	 * @param context
	 *            上下文对象
	 */
	public CommentListAdapter(Context context, ReplyComment com) {
		super(context);
		this.context = context;
		replyComment = com;
		// CircleBitmapDisplayer draws each loaded avatar as a circle.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ysh_transparent_img)
				.displayer(new CircleBitmapDisplayer())
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.comment_list_item, null);
			holder.mHeadImageView = (ImageView) contentView
					.findViewById(R.id.comment_list_item_head_imageview);
			holder.mUsernameView = (TextView) contentView
					.findViewById(R.id.comment_list_item_username_textview);
			holder.mTimeTextView = (TextView) contentView
					.findViewById(R.id.comment_list_item_time_textview);
			holder.mContentTextView = (TextView) contentView
					.findViewById(R.id.comment_list_item_content_textview);
			holder.replyTextView = (TextView) contentView
					.findViewById(R.id.reply_textview);
			holder.replyContentTextView = (TextView) contentView
					.findViewById(R.id.reply_content_textview);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		if (mList != null && mList.get(position) != null) {
			final CommentItem item = mList.get(position);
			if (item != null) {
				String username = item.getUsername();
				// An empty username clears the name view.
				if (!StringUtil.isEmpty(username)) {
					// Names that Util.isPhone accepts go through hidePhoneMiddle4, and all other
					// names go through subStringBigen8.
					if (!Util.isPhone(username)) {
						holder.mUsernameView.setText(Util
								.subStringBigen8(username));
					} else {
						holder.mUsernameView.setText(Util
								.hidePhoneMiddle4(username));
					}
				} else {
					holder.mUsernameView.setText("");
				}
				// The item's date is formatted by TimeUtil.formatPHPTime.
				holder.mTimeTextView
						.setText(TimeUtil.formatPHPTime(item.getDate()));
				holder.mContentTextView.setText(item.getContent());
				String headerUrl = item.getImageUrl();
				// With no URL the default picture is set directly, so a recycled row does not keep
				// the previous avatar.
				if (!StringUtil.isEmpty(headerUrl)) {
					imageLoader.displayImage(item.getImageUrl(),
							holder.mHeadImageView, options);
				} else {
					holder.mHeadImageView
							.setImageResource(R.drawable.ysh_default_user_pic);
				}
				ArrayList<CommentItem> items = item.getReplyItems();
				if (!ListUtil.isEmpty(items)) {
					// Each reply becomes a name plus a full-width colon in one colour, followed by
					// its content in another, with <br /> between replies but not after the last.
					// For two replies by A and B, the result reads "A：" then A's text, a line
					// break, then "B：" then B's text. htmlEncode escapes the user text, so a "<"
					// in it stays literal when Html.fromHtml parses the markup.
					StringBuffer buffer = new StringBuffer();
					int size = items.size();
					for (int i = 0; i < size; i++) {
						CommentItem commentItem = items.get(i);
						if (commentItem != null) {
							buffer.append("<font color=\"#4bb2ed\">");
							buffer.append(TextUtils.htmlEncode(Util.subStringBigen8(commentItem
									.getUsername()) + "："));
							buffer.append("</font>");
							buffer.append("<font color=\"#454545\">");
							buffer.append(TextUtils.htmlEncode(commentItem.getContent() + ""));
							buffer.append("</font>");
							if (i < size - 1) {
								buffer.append("<br />");
							}
						}
					}
					holder.replyContentTextView.setText(Html.fromHtml(buffer.toString()));
					holder.replyContentTextView.setVisibility(View.VISIBLE);//复用View时需重新设置回复内容的可见性
				} else {
					// Rows without replies hide the block, so a recycled row does not show another
					// comment's replies.
					holder.replyContentTextView.setVisibility(View.GONE);
				}
			}
			// Both listeners are set again on every bind so that each one captures this row's
			// current item.
			holder.mHeadImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginUtil
							.jumpUserInfoPage(context, item.getUid());
				}
			});
			/**
			 * 回复评论
			 */
			holder.replyTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					replyComment.reply(item);
				}
			});
		}

		return contentView;
	}

	private class ViewHolder {
		/** 用户头像图片 */
		private ImageView mHeadImageView;
		/** 用户昵称控件 */
		private TextView mUsernameView;
		/** 评论时间 */
		private TextView mTimeTextView;
		/** 评论内容 */
		private TextView mContentTextView;
		/** 回复按钮 */
		private TextView replyTextView;
		/** 回复内容 */
		private TextView replyContentTextView;
	}

	/**
	 * Implemented by the screen hosting the list; it is called with the comment whose reply button
	 * was tapped.
	 */
	public interface ReplyComment {

		/**
		 * 回复
		 */
		public void reply(CommentItem item);
	}
}
