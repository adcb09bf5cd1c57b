/*
 * Binds merchant comment rows from the inherited mList into the merchant_comment_item layout,
 * showing avatar, display name, date, score and text for each entry. Avatars load through the
 * inherited imageLoader using options built once in the constructor. Taps on a row's reply view go
 * to the CommentReply callback passed in at construction, together with that row's item.
 */
package com.syvafen.lhyz.ui.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.MerchantCommentItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.util.Util;

public class MerchantCommentAdapter extends ListViewAdapter<MerchantCommentItem> {
	private DisplayImageOptions options = null;
	private CommentReply commentReply = null;

	public MerchantCommentAdapter(Context context, CommentReply commentReply) {
		super(context);
		this.commentReply = commentReply;
		// One options object is shared by every row: avatars are cropped round, a transparent
		// image shows while loading, results are cached in memory and on disk, and EXIF
		// orientation is applied.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysh_transparent_img).displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are bound only when mList has entries; otherwise getView returns null instead of a
		// view.
		if (!ListUtil.isEmpty(mList)) {
			// Child views are looked up once per inflated view and kept in a ViewHolder in its
			// tag, so a recycled convertView skips the findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.merchant_comment_item, null);
				viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.user_head_icon);
				viewHolder.usernameTextView = (TextView) convertView.findViewById(R.id.comment_user_name);
				viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.comment_time);
				viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.shop_rating_bar);
				viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.detail_comments);
				viewHolder.replyTextView = (TextView) convertView.findViewById(R.id.reply_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The item is final so the click listener below can capture this row's entry.
			final MerchantCommentItem item = mList.get(position);
			String headimg = item.getHeadimg();
			String username = item.getNickname();
			String date = item.getDateline();
			int level = item.getScore();
			String content = item.getContent();
			if (!StringUtil.isEmpty(headimg)) {
				imageLoader.displayImage(headimg, viewHolder.headerImageView, options);
			} else {
				// Because views are recycled, the default picture must be set explicitly, or the
				// previous row's avatar would stay.
				viewHolder.headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
			}
			if (!StringUtil.isEmpty(username)) {
				// A username that Util.isPhone accepts goes through Util.hidePhoneMiddle4 before
				// display, while other names are shown unchanged.
				if (Util.isPhone(username)) {
					viewHolder.usernameTextView.setText(Util.hidePhoneMiddle4(username));
				} else {
					viewHolder.usernameTextView.setText(username);
				}
			} else {
				// Empty fields are cleared explicitly so a recycled row does not keep the previous
				// row's text.
				viewHolder.usernameTextView.setText("");
			}

			if (!StringUtil.isEmpty(date)) {
				viewHolder.dateTextView.setText(TimeUtil.formatPHPTime(date));
			} else {
				viewHolder.dateTextView.setText("");
			}

			// A score below 0 skips setRating, so the bar keeps whatever rating it already held.
			if (level > -1) {
				viewHolder.ratingBar.setRating(level);
			}

			if (!StringUtil.isEmpty(content)) {
				viewHolder.contentTextView.setText(content);
			} else {
				viewHolder.contentTextView.setText("");
			}
			
			// A new listener is set on every bind and replaces the old one, so a tap always
			// reports the item now shown in this row.
			viewHolder.replyTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commentReply.reply(item);
				}
			});
		} else {
			return null;
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView headerImageView;
		TextView usernameTextView;
		TextView dateTextView;
		RatingBar ratingBar;
		TextView contentTextView;
		TextView replyTextView;
	}
	
	/**
	 * Callback the hosting screen implements to handle a reply request for the comment that was
	 * tapped.
	 */
	public interface CommentReply {
		void reply(MerchantCommentItem item);
	}
}
