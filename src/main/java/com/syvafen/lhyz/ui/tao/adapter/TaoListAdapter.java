/*
 * Binds each TaoItem to a row inflated from news_list_item, reusing rows through a ViewHolder kept
 * as the view's tag. Every bind fills the title, content, formatted publish time and the view and
 * comment counts. The counts are read from otherJson under the item's father JSON name, not from
 * the item itself. Both image areas are hidden first, and the single image is shown and loaded
 * through imageLoader only for type "2" items that have a non-empty image URL.
 */
package com.syvafen.lhyz.ui.tao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.TaoItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;

public class TaoListAdapter extends ListViewAdapter<TaoItem> {

    /**
     * Shared by every row: a transparent placeholder shows while loading, and images are cached in
     * memory and on disk with EXIF orientation applied.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ysh_transparent_img).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .build();
    /**
     * 构造器
     * @param context
     */
    public TaoListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setListView(ListView listView) {
        super.setListView(listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.news_list_item, null);
            holder.mImagesLayout = convertView.findViewById(R.id.news_item_images_layout);

            holder.mTextImageImg = (ImageView) convertView
                    .findViewById(R.id.news_item_text_image_img);
            holder.mTextImageTitle = (TextView) convertView
                    .findViewById(R.id.news_item_text_image_title);
            holder.mTextImageIntro = (TextView) convertView
                    .findViewById(R.id.news_item_text_image_intro);

            holder.mNewsTime = (TextView) convertView.findViewById(R.id.news_item_time_textview);
            holder.mViewCountView = (TextView) convertView.findViewById(R.id.news_item_view_count_textview);
            holder.mCommentCountView = (TextView) convertView.findViewById(R.id.news_item_comment_count_textview);

            // Storing the holder as the tag lets a recycled convertView skip all the findViewById
            // lookups in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null list or a null entry at this position leaves the view's widgets as they were.
        if (mList != null && mList.get(position) != null) {
            TaoItem item = (TaoItem) mList.get(position);
            if (item != null) {
                // Visibility is reset on every bind because a recycled row may last have shown a
                // type "2" item with its image visible.
                holder.mImagesLayout.setVisibility(View.GONE);
                holder.mTextImageImg.setVisibility(View.GONE);
                holder.mTextImageTitle.setText(item.getTitle());
                holder.mTextImageIntro.setText(item.getContent());
                holder.mNewsTime.setText(TimeUtil.formatPHPTime(item.getPublishTime()));
                // The counts are looked up in the adapter's otherJson by the item's father JSON
                // name and the keys "views" and "comments".
                holder.mViewCountView.setText(JsonUtils.getOtherStringValue(otherJson, item.getFatherJsonName(), "views"));
                holder.mCommentCountView.setText(JsonUtils.getOtherStringValue(otherJson, item.getFatherJsonName(), "comments"));
                //文字加图片样式
                if ("2".equals(item.getType()) && !StringUtil.isEmpty(item.getImageUrl())) {
                    // For example, type "2" with a URL shows and loads the image, while type "2"
                    // with an empty URL, or any other type, keeps it GONE.
                    holder.mTextImageImg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(item.getImageUrl(),
                            holder.mTextImageImg, options);
                }
            }
        }
        return convertView;
    }

    /**
     * View holder.
     */
    private class ViewHolder {
        /** 图片布局 */
        private View mImagesLayout;

        /** 带有图片 */
        private ImageView mTextImageImg;
        private TextView mTextImageTitle;
        private TextView mTextImageIntro;

        private TextView mNewsTime;
        private TextView mViewCountView;
        private TextView mCommentCountView;
    }

}
