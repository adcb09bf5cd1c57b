/*
 * Builds each row of a news list from NewsItem data, choosing one of two layouts that sit inside
 * the same inflated row view. getView inflates the row once, keeps its child views in a ViewHolder
 * stored as the view's tag, and reads them back from that tag when a row is reused. For each item
 * it hides both layouts, then shows either the image-set layout (type "3") or the text-and-image
 * layout (any other type). It fills in the title, the formatted publish time, and view and comment
 * counts looked up in the inherited otherJson. Images go through the inherited imageLoader with
 * the shared display options.
 */
package com.syvafen.lhyz.ui.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.NewsItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.TimeUtil;

/**
 * @ClassName: NewsListAdapter
 * @Description: 新闻列表适配器
 */
public class NewsListAdapter extends ListViewAdapter<NewsItem> {

    /**
     * Shared by every image request: it shows a transparent drawable while loading, caches images
     * in memory and on disk, and takes EXIF orientation into account when decoding.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysh_transparent_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).
            build();

    public NewsListAdapter(Context context) {
        super(context);
    }

    /**
     * Adds no behaviour of its own and only forwards the list view to the parent.
     */
    @Override
    public void setListView(ListView listView) {
        super.setListView(listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // each child is looked up once and kept in the holder; a recycled row skips findViewById
        // by reading the holder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.news_list_item, null);
            holder.mTextImageLayout = convertView.findViewById(R.id.news_item_text_image_layout);
            holder.mTextImageImg = (ImageView) convertView.findViewById(R.id.news_item_text_image_img);
            holder.mTextImageTitle = (TextView) convertView.findViewById(R.id.news_item_text_image_title);
            holder.mTextImageIntro = (TextView) convertView.findViewById(R.id.news_item_text_image_intro);
            holder.mNewsTime = (TextView) convertView.findViewById(R.id.news_item_time_textview);
            holder.mViewCountView = (TextView) convertView.findViewById(R.id.news_item_view_count_textview);
            holder.mCommentCountView = (TextView) convertView.findViewById(R.id.news_item_comment_count_textview);

            holder.mImagesLayout = convertView.findViewById(R.id.news_item_images_layout);
            holder.mImagesTitleView = (TextView) convertView.findViewById(R.id.news_item_images_title_textview);
            holder.mImagesChildLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
            holder.mImagesViewOne = (ImageView) convertView.findViewById(R.id.image_one);
            holder.mImagesViewTwo = (ImageView) convertView.findViewById(R.id.image_two);
            holder.mImagesViewThree = (ImageView) convertView.findViewById(R.id.image_three);
            holder.mImagesTimeView = (TextView) convertView.findViewById(R.id.news_item_images_time_textview);
            holder.mImagesViewCountView = (TextView) convertView.findViewById(R.id.news_item_images_view_count_textview);
            holder.mImagesCommentCountView = (TextView) convertView.findViewById(R.id.news_item_images_comment_count_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the list or the item at this position is null, the row is returned without being
        // filled.
        if (mList != null && mList.get(position) != null) {
            NewsItem newsItem = mList.get(position);
            if (newsItem != null) {
                // Both layouts are hidden first because a recycled row keeps the visibility left
                // by the item it showed before; only one of the branches below turns a layout back
                // on.
                holder.mTextImageLayout.setVisibility(View.GONE);
                holder.mImagesLayout.setVisibility(View.GONE);
                // Calling equals on the literal means a null type does not throw and falls through
                // to the text-and-image branch.
                if (("3").equals(newsItem.getType())) {
                    holder.mImagesLayout.setVisibility(View.VISIBLE);
                    holder.mImagesTitleView.setText(newsItem.getTitle());
                    holder.mImagesTimeView.setText(TimeUtil.formatPHPTime(newsItem.getPublishTime()));
                    holder.mImagesViewCountView.setText(JsonUtils.getOtherStringValue(otherJson, newsItem.getFatherJsonName(), "view_count"));
                    holder.mImagesCommentCountView.setText(JsonUtils.getOtherStringValue(otherJson, newsItem.getFatherJsonName(), "comment_count"));
                    String[] imageUrls = newsItem.getImageArray();
                    // The image strip is removed entirely when there are no URLs; otherwise all
                    // three slots are made visible again, since an earlier item may have left some
                    // of them hidden.
                    if (imageUrls != null && imageUrls.length > 0) {
                        holder.mImagesChildLayout.setVisibility(View.VISIBLE);
                        holder.mImagesViewOne.setVisibility(View.VISIBLE);
                        holder.mImagesViewTwo.setVisibility(View.VISIBLE);
                        holder.mImagesViewThree.setVisibility(View.VISIBLE);
                        int len = imageUrls.length;
                        // Unused slots become INVISIBLE rather than GONE, so they still take up
                        // their space and the filled slots keep their size and position; for
                        // example, two URLs fill slots one and two and leave the third blank.
                        if (len == 1) {
                            holder.mImagesViewTwo.setVisibility(View.INVISIBLE);
                            holder.mImagesViewThree.setVisibility(View.INVISIBLE);
                            imageLoader.displayImage(imageUrls[0], holder.mImagesViewOne, options);
                        }
                        if (len == 2) {
                            holder.mImagesViewThree.setVisibility(View.INVISIBLE);
                            imageLoader.displayImage(imageUrls[0], holder.mImagesViewOne, options);
                            imageLoader.displayImage(imageUrls[1], holder.mImagesViewTwo, options);
                        }
                        // Only the first three URLs are shown; with five URLs, indexes 3 and 4 are
                        // ignored.
                        if (len >= 3) {
                            imageLoader.displayImage(imageUrls[0], holder.mImagesViewOne, options);
                            imageLoader.displayImage(imageUrls[1], holder.mImagesViewTwo, options);
                            imageLoader.displayImage(imageUrls[2], holder.mImagesViewThree, options);
                        }
                    } else {
                        holder.mImagesChildLayout.setVisibility(View.GONE);
                    }

                } else {
                    holder.mTextImageLayout.setVisibility(View.VISIBLE);
                    // The cover image is hidden by default and is shown only for type "2", which
                    // loads getCoverImageUrl into it; every other type shows text only.
                    holder.mTextImageImg.setVisibility(View.GONE);
                    holder.mTextImageTitle.setText(newsItem.getTitle());
                    holder.mTextImageIntro.setText(newsItem.getIntro());
                    holder.mNewsTime.setText(TimeUtil.formatPHPTime(newsItem.getPublishTime()));
                    holder.mViewCountView.setText(JsonUtils.getOtherStringValue(otherJson, newsItem.getFatherJsonName(), "view_count"));
                    holder.mCommentCountView.setText(JsonUtils.getOtherStringValue(otherJson, newsItem.getFatherJsonName(), "comment_count"));
                    if (("2").equals(newsItem.getType())) {
                        holder.mTextImageImg.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(newsItem.getCoverImageUrl(), holder.mTextImageImg, options);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row so getView can refill a recycled row without
     * looking them up again; the first group belongs to the text-and-image layout and the second
     * to the image-set layout.
     */
    private class ViewHolder {
        /**
         * 图文
         */
        private View mTextImageLayout;
        private ImageView mTextImageImg;
        private TextView mTextImageTitle;
        private TextView mTextImageIntro;
        private TextView mNewsTime;
        private TextView mViewCountView;
        private TextView mCommentCountView;
        /**
         * 图集
         */
        private View mImagesLayout;
        private TextView mImagesTitleView;
        private TextView mImagesTimeView;
        private TextView mImagesViewCountView;
        private TextView mImagesCommentCountView;
        private LinearLayout mImagesChildLayout;
        private ImageView mImagesViewOne;
        private ImageView mImagesViewTwo;
        private ImageView mImagesViewThree;
    }
}
