/*
 * Lists FriendItem entries from the inherited list as myfriend_listview_item rows, each showing a
 * circular avatar, a nickname and the friend's phone number. Row views are looked up once, kept in
 * a ViewHolder stored in the row's tag and reused when the list recycles a row. Each call to
 * getView rebinds all three views from the item at that position.
 */
package com.syvafen.lhyz.ui.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.FriendItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;

public class EventFriendListAdapter extends ListViewAdapter<FriendItem>
{

	/**
	 * Avatars are drawn as circles with the default user picture while loading, and are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions options = null;

	public EventFriendListAdapter(Context context)
	{
		super(context);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysh_default_user_pic)
				.displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	class ViewHolder {
		ImageView headerImageView;
		TextView nicknameTextView;
		TextView introTextView;
		Button addButton;
		Button chooseButton;
		TextView statusTextView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// With an empty list the method returns null instead of a view.
		if (ListUtil.isEmpty(mList))
			return null;

		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.myfriend_listview_item, null);
			viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.header_imageview);
			viewHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.nickname_textview);
			viewHolder.introTextView = (TextView) convertView.findViewById(R.id.intro_textview);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.add_friend_button);
			viewHolder.chooseButton = (Button) convertView.findViewById(R.id.choose_friend_button);
			viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.friend_status_textview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FriendItem userItem = mList.get(position);
		// A null entry skips all binding, so a recycled row keeps whatever it showed last.
		if (userItem != null)
		{
			String headerUrl = userItem.getHeadimg();
			if (!StringUtil.isEmpty(headerUrl))
			{
				imageLoader.displayImage(headerUrl, viewHolder.headerImageView, options);
			} else {
				// Without an avatar URL the default picture is set explicitly, so a recycled row
				// does not keep the previous friend's avatar.
				viewHolder.headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
			}
			String nickname = userItem.getUsername();
			if (!StringUtil.isEmpty(nickname))
			{
				// A nickname that Util.isPhone accepts is shown through Util.hidePhoneMiddle4
				// instead of as stored.
				if (Util.isPhone(nickname))
					viewHolder.nicknameTextView.setText(Util.hidePhoneMiddle4(nickname));
				else
					viewHolder.nicknameTextView.setText(nickname);
			} else {
				viewHolder.nicknameTextView.setText("");
			}
			// The intro line shows the friend's phone number after the prefix "电话："; an empty
			// number shows "没有联系方式" instead.
			String intro = userItem.getTelphone();
			if (!StringUtil.isEmpty(intro))
			{
				viewHolder.introTextView.setText("电话：" + intro);
			} else {
				viewHolder.introTextView.setText("没有联系方式");
			}

		}

		return convertView;
	}
}
