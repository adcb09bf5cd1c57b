/*
 * Fills each row of a friend list from UserItem objects, in one of three modes chosen by the int
 * passed to the constructor. Mode 1 shows only the avatar, name and intro, mode 2 adds an add
 * button, and mode 3 shows a choose button or a status label depending on the friend status code.
 * Rows reuse recycled views through ViewHolder, so every getView call resets visibility, text and
 * click listeners for the current item. Button clicks are not handled here: they post a Message to
 * the Handler given to the constructor, with what set to the mode and obj set to the clicked
 * UserItem.
 */
package com.syvafen.lhyz.ui.personal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;

/**
 * 功能：我的好友列表Adapter
 *
 */

public class MyFriendListAdapter extends ListViewAdapter<UserItem> {
    /**
     * Avatar display options, built once in the constructor: the default user picture while
     * loading, circular cropping, memory and disk caching, and EXIF orientation honoured.
     */
    private DisplayImageOptions options = null;
    private Handler addFriendHandler = null;//添加好友（邀请好友）的handler
    /**
     * Display mode: 1, 2 or 3 select the button layout in getView, and any other value leaves
     * visibility as the inflated or recycled view had it. The same value is sent as Message.what
     * on clicks.
     */
    private int type = 1;

    public MyFriendListAdapter(Context context, int type, Handler addFriendHandler) {
        super(context);
        this.type = type;
        this.addFriendHandler = addFriendHandler;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ysh_default_user_pic)
                .displayer(new CircleBitmapDisplayer())
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (ListUtil.isEmpty(mList)) return null;
        ViewHolder viewHolder;
        // A fresh row is inflated and its child views are looked up once and stored in the tag;
        // recycled rows fetch them back from the tag, avoiding repeated findViewById calls.
        if (convertView == null) {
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
        final UserItem userItem = mList.get(position);
        //设置邀请和添加按钮是否可见
        switch (type){
            // Plain friend list: no action button and no status label.
            case 1:
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.chooseButton.setVisibility(View.GONE);
                viewHolder.statusTextView.setVisibility(View.GONE);
                break;
            // Adding friends: only the add button is shown.
            case 2:
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.chooseButton.setVisibility(View.GONE);
                viewHolder.statusTextView.setVisibility(View.GONE);
                break;
            // Friend requests: the label or choose button follows the status code, e.g. status
            // "20" hides both buttons and shows the label "已同意".
            case 3:
                viewHolder.addButton.setVisibility(View.GONE);
                String status = userItem == null ? null : userItem.getFriendStatus();
                if("10".equals(status)) {//等待验证中
                    // Status "10" can only match when userItem is non-null, so this dereference
                    // always has an item. When friendid equals the logged-in user's uid, the
                    // choose button is shown instead of the label; otherwise the label reads
                    // "等待验证中".
                    if(userItem.getFriendid().equals(LHYZApplication.getInstance().loginUserItem.getUid())) {//如果是自己
                        viewHolder.chooseButton.setVisibility(View.VISIBLE);
                        viewHolder.statusTextView.setVisibility(View.GONE);
                    }else {
                        viewHolder.chooseButton.setVisibility(View.GONE);
                        viewHolder.statusTextView.setVisibility(View.VISIBLE);
                        viewHolder.statusTextView.setText("等待验证中");
                    }
                }else if("20".equals(status)) {//已同意
                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.chooseButton.setVisibility(View.GONE);
                    viewHolder.statusTextView.setVisibility(View.VISIBLE);
                    viewHolder.statusTextView.setText("已同意");
                }else if("30".equals(status)) {//已拒绝
                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.chooseButton.setVisibility(View.GONE);
                    viewHolder.statusTextView.setVisibility(View.VISIBLE);
                    viewHolder.statusTextView.setText("已拒绝");
                }
                break;
            default:
                break;
        }
        // Listeners are reassigned on every bind so that a recycled row reports the item now at
        // this position, not the one it was first built for; the final userItem is captured for
        // this.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = type;
                msg.obj = userItem;
                addFriendHandler.sendMessage(msg);
            }
        });
        // Sends the same message as the add button. The receiver can tell them apart only by the
        // mode in what, and that works because mode 2 shows only add and mode 3 only choose.
        viewHolder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = type;
                msg.obj = userItem;
                addFriendHandler.sendMessage(msg);
            }
        });
        // Each field below is written in every branch, either the default avatar or empty text, so
        // no value from a recycled row survives the bind.
        if (userItem != null) {
            ImageItem imageItem = userItem.getImageItem();
            if(imageItem != null) {
                String headerUrl = userItem.getImageItem().getImageUrl();
                if (!StringUtil.isEmpty(headerUrl)) {
                    // The loader shows the default picture while fetching and then the circular
                    // avatar.
                    imageLoader.displayImage(headerUrl, viewHolder.headerImageView, options);
                } else {
                    viewHolder.headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
                }
            }else {
                viewHolder.headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
            }

            String nickname = userItem.getUsername();
            if(!StringUtil.isEmpty(nickname)) {
                //如果全用数字表示，就是用电话显示 （中间4位用*显示）
                if(Util.isPhone(nickname)) {
                    viewHolder.nicknameTextView.setText(Util.hidePhoneMiddle4(nickname));
                }else {
                    viewHolder.nicknameTextView.setText(nickname);
                }
            }else {
                viewHolder.nicknameTextView.setText("");
            }

            String intro = userItem.getIntro();
            if(!StringUtil.isEmpty(intro)) {
                viewHolder.introTextView.setText(intro);
            }else {
                // An empty intro shows the placeholder "暂无简介" rather than a blank line.
                viewHolder.introTextView.setText("暂无简介");
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views in the row's tag so rebinding skips the lookups.
     */
    class ViewHolder {
        ImageView headerImageView;
        TextView nicknameTextView;
        TextView introTextView;
        Button addButton;
        Button chooseButton;
        TextView statusTextView;
    }
}
