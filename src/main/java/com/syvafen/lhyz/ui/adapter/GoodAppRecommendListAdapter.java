/*
 * Binds GoodAppItem rows into a recycled list row showing an icon, name, version, intro and a
 * download text button. Each row keeps its child views in a ViewHolder stored as the view's tag,
 * so findViewById runs only when a new row is inflated. Icons load through the shared ImageLoader
 * with one options object built in the constructor. The download button carries its row's item as
 * a tag and passes taps to whatever listener setListener last stored.
 */
package com.syvafen.lhyz.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.GoodAppItem;
import com.syvafen.lhyz.ui.app.LHYZOnClickInterface;

/**
 * apk推荐列表适配器
 */
public class GoodAppRecommendListAdapter extends ListViewAdapter<GoodAppItem> {

    private LHYZOnClickInterface listener;
    /**
     * One process-wide ImageLoader instance, shared with every other screen that calls
     * getInstance.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public GoodAppRecommendListAdapter(Context context) {
        super(context);
        // The default square is shown while an icon loads, and icons are cached in memory and on
        // disk. EXIF orientation is honoured so rotated images display upright.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lhyz_default_square).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    public void setListener(LHYZOnClickInterface listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated; attachToRoot is false because the ListView adds the row
        // itself, and parent is passed only so the row's layout params are resolved.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lhyz_good_app_recommend_list_item, parent, false);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.lhyz_good_app_recommed_icon);
            holder.txtAppName = (TextView) convertView.findViewById(R.id.lhyz_good_app_recommed_name);
            holder.txtVersion = (TextView) convertView.findViewById(R.id.lhyz_good_app_recommed_version);
            holder.txtIntro = (TextView) convertView.findViewById(R.id.lhyz_good_app_recommed_intr);
            holder.addBtn = (TextView) convertView.findViewById(R.id.lhyz_good_app_recommed_download);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When mList is null the row is returned without binding, keeping whatever a recycled view
        // last showed.
        if (mList != null) {
            GoodAppItem item = mList.get(position);
            if (item != null) {
                // When iconUrl is empty no request is made; any pending load is cancelled and the
                // default square is shown instead.
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    imageLoader.displayImage(item.iconUrl, holder.mImageView, options);
                } else {
                    imageLoader.cancelDisplayTask(holder.mImageView);
                    holder.mImageView.setImageResource(R.drawable.lhyz_default_square);
                }
            }
            if (item != null) {
                holder.txtAppName.setText(item.appName);
                holder.txtVersion.setText(item.version);
            }
            if (item != null) {
                holder.txtIntro.setText(item.appIntro);
            }
            // The tag is reset on every bind, so a recycled button reports the item now at this
            // position rather than the one it was first built for. A null item leaves a null tag,
            // and the click handler then does nothing.
            holder.addBtn.setTag(item);
            // A new click listener replaces the previous one on each bind and reads the item from
            // the view's tag at click time, not from a captured variable.
            holder.addBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    if (obj != null) {
                        listener.onSelfClick((GoodAppItem) obj);
                    }

                }
            });
        }
        return convertView;
    }

    private class ViewHolder {

        private ImageView mImageView;
        private TextView txtAppName;
        private TextView txtVersion;
        private TextView txtIntro;
        private TextView addBtn;
    }
}
