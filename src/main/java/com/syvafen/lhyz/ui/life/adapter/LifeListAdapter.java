/*
 * Builds each row of the life-show list from a LifeItem and shows one of three content blocks,
 * chosen by the item's type: images for "1", a video thumbnail for "0", plain text otherwise.
 * Comment and view counts are not taken from the item as received but looked up in otherJson,
 * which the activity sets from each response before it passes the rows. Rows are recycled through
 * a ViewHolder, so each call first hides all the blocks and then turns on the one it needs. The
 * flag given at construction decides whether the review status label is shown.
 */
package com.syvafen.lhyz.ui.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.LifeItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.ui.video.VideoActivity;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.util.Util;

/**
 * 生活秀列表adapter
 */
public class LifeListAdapter extends ListViewAdapter<LifeItem> {
    /**
     * Plain options for post pictures and the video thumbnail; both option sets show a transparent
     * placeholder while loading and cache in memory and on disk.
     */
    private DisplayImageOptions options;
    /**
     * Same caching, but the bitmap is drawn as a circle; used for the author avatar.
     */
    private DisplayImageOptions optionsCircle;
    /**
     * Only "me" shows the review status label.
     */
    private String flag = "";//标识显示自己的生活秀还是显示好友的生活秀
    /**
     * Caches a row's child views on first inflation so recycled rows skip findViewById.
     */
    private class ViewHolder{
        private ImageView mHeadImageView;
        private TextView mUsernameView;
        private TextView mTimeTextView;
        private TextView mViewCountTextView;
        private TextView mCommentCountTextView;
        private View mTextLayout;
        private TextView mTextContentView;
        private View mImageLayout;
        private TextView mImageContentView;
        private LinearLayout mImageChildLayout;
        private ImageView mImageViewOne;
        private ImageView mImageViewTwo;
        private ImageView mImageViewThree;
        private View mVideoLayout;
        private TextView mVideoContentView;
        private RelativeLayout mVideoChildLayout;
        private ImageView mVideoImageView;
        private TextView statusTextView;
    }
    
    public LifeListAdapter(Context context, String flag) {
        super(context);
        this.flag = flag;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ysh_transparent_img)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        optionsCircle = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ysh_transparent_img)
                .displayer(new CircleBitmapDisplayer()).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }
    
    /**
     * Only delegates to the base adapter.
     */
    @Override
    public void setListView(ListView listView) {
        super.setListView(listView);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        // A new row is inflated and its views cached in the tag; a recycled row reuses the holder
        // stored there.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.life_list_item, null);
            holder.mHeadImageView = (ImageView) convertView.findViewById(R.id.life_list_item_user_head_imageview);
            holder.mUsernameView = (TextView) convertView.findViewById(R.id.life_list_item_user_name_textview);
            holder.mTimeTextView = (TextView) convertView.findViewById(R.id.life_list_item_time_textview);
            holder.mViewCountTextView = (TextView) convertView.findViewById(R.id.life_list_item_view_count_textview);
            holder.mCommentCountTextView = (TextView) convertView.findViewById(R.id.life_list_item_comment_count_textview);
            holder.mTextLayout = convertView.findViewById(R.id.life_list_item_text_layout);
            holder.mTextContentView = (TextView) convertView.findViewById(R.id.life_list_item_text_content_textview);
            holder.mImageLayout = convertView.findViewById(R.id.life_list_item_image_layout);
            holder.mImageContentView = (TextView) convertView.findViewById(R.id.life_list_item_image_content_textview);
            holder.mImageChildLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
            holder.mImageViewOne = (ImageView) convertView.findViewById(R.id.image_one);
            holder.mImageViewTwo = (ImageView) convertView.findViewById(R.id.image_two);
            holder.mImageViewThree = (ImageView) convertView.findViewById(R.id.image_three);
            holder.mVideoLayout = convertView.findViewById(R.id.life_list_item_video_layout);
            holder.mVideoContentView = (TextView) convertView.findViewById(R.id.life_list_item_video_content_textview);
            holder.mVideoChildLayout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
            holder.mVideoImageView = (ImageView) convertView.findViewById(R.id.video_thumb_imageview);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.status_textview);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        // With no list or a null entry the row is returned untouched, so a recycled view keeps
        // whatever it showed before.
        if(mList == null || mList.get(position) == null){
            return convertView;
        }
        
        LifeItem item = mList.get(position);
        if(item != null){
            // Counts are looked up in otherJson under the item's parent JSON name and stored back
            // on the item, which then supplies the texts set below.
            item.setCommentCount(JsonUtils.getOtherStringValue(otherJson, item.getFatherJsonName(), "comment_count"));
            item.setViewCount(JsonUtils.getOtherStringValue(otherJson, item.getFatherJsonName(), "view_count"));
            // All three blocks are hidden first because a recycled row may still show another
            // type's block.
            holder.mTextLayout.setVisibility(View.GONE);
            holder.mImageLayout.setVisibility(View.GONE);
            holder.mVideoLayout.setVisibility(View.GONE);
            imageLoader.displayImage(item.getUserImageUrl(), holder.mHeadImageView, optionsCircle);
            String username = item.getUserName();
            if(!StringUtil.isEmpty(username)){
            	// Phone-number user names are masked by Util.hidePhoneMiddle4; an empty name
            	// clears the text so a recycled row doesn't keep the old name.
            	if(!Util.isPhone(username)){
            		holder.mUsernameView.setText(username);
            	}else{
            		//隐藏手机号
            		holder.mUsernameView.setText(Util.hidePhoneMiddle4(username));
            	}
            }else{
            	holder.mUsernameView.setText("");
            }
            holder.mTimeTextView.setText(TimeUtil.formatPHPTime(item.getTime()));
            holder.mViewCountTextView.setText(item.getViewCount());
            holder.mCommentCountTextView.setText(item.getCommentCount());
            // Tapping the avatar opens the author's profile by uid.
            holder.mHeadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginUtil.jumpUserInfoPage(mContext, item.getUid());
                }
            });
            if ("1".equals(item.getType())) {
                //图片
            	holder.mImageLayout.setVisibility(View.VISIBLE);
            	holder.mImageContentView.setText(item.getContent());
                String[] imageUrls = item.getImageArray();
                // Up to three thumbnails are shown. Unused slots become INVISIBLE rather than
                // GONE, so the used ones keep their width: with 2 URLs only slot three is hidden,
                // and with 5 URLs only the first three load. With no URLs the whole image row is
                // gone.
                if(imageUrls != null && imageUrls.length > 0){
                    holder.mImageChildLayout.setVisibility(View.VISIBLE);
                    // Reset to visible first, since a recycled row may have hidden some slots.
                    holder.mImageViewOne.setVisibility(View.VISIBLE);
                    holder.mImageViewTwo.setVisibility(View.VISIBLE);
                    holder.mImageViewThree.setVisibility(View.VISIBLE);
                    int len = imageUrls.length;
                    if(len == 1){
                        holder.mImageViewTwo.setVisibility(View.INVISIBLE);
                        holder.mImageViewThree.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(imageUrls[0], holder.mImageViewOne, options);
                    }
                    if(len == 2){
                        holder.mImageViewThree.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(imageUrls[0], holder.mImageViewOne, options);
                        imageLoader.displayImage(imageUrls[1], holder.mImageViewTwo, options);
                    }
                    if(len >= 3){
                        imageLoader.displayImage(imageUrls[0], holder.mImageViewOne, options);
                        imageLoader.displayImage(imageUrls[1], holder.mImageViewTwo, options);
                        imageLoader.displayImage(imageUrls[2], holder.mImageViewThree, options);
                    }
                }else{
                	holder.mImageChildLayout.setVisibility(View.GONE);
                }
            } else if ("0".equals(item.getType())){
                //视频
            	holder.mVideoLayout.setVisibility(View.VISIBLE);
            	holder.mVideoContentView.setText(item.getContent());
                imageLoader.displayImage(item.getThumbUrl(), holder.mVideoImageView, options);
                holder.mVideoChildLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(item != null){
                            // Playback starts only when the item has a video URL and a video
                            // status of "20"; otherwise the tap does nothing.
                            if(!StringUtil.isEmpty(item.getVideoUrl()) && "20".equals(item.getVideoStatus())){
                                Intent intent = new Intent(mContext, VideoActivity.class);
                                intent.putExtra("path", item.getVideoUrl());
                                mContext.startActivity(intent);
                            }
                        }
                    }
                });
            } else {
            	holder.mTextLayout.setVisibility(View.VISIBLE);
                holder.mTextContentView.setText(item.getContent());
            }
            //隐藏好友LifeMainActivity页面的审核状态
            if(flag.equals("me")){
            	//显示审核状态
            	String checkStatus = item.getCheckStatus();
            	// In "me" mode the label reads awaiting review for 10, approved for 20 and
            	// rejected for 30, and is blank for other values; an empty status hides the label.
            	if(!StringUtil.isEmpty(checkStatus)){
            		holder.statusTextView.setVisibility(View.VISIBLE);
            		if(checkStatus.equals("10")){
            			holder.statusTextView.setText("等待审核");
            		}else if(checkStatus.equals("20")){
            			holder.statusTextView.setText("审核通过");
            		}else if(checkStatus.equals("30")){
            			holder.statusTextView.setText("审核未通过");
            		}else{
            			holder.statusTextView.setText("");
            		}
            	}else{
            		holder.statusTextView.setVisibility(View.GONE);
            	}
            	

            }else{
            	// Other modes hide the status label.
            	holder.statusTextView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    
}
