/*
 * Binds WeiboQuanItem entries into list rows showing an icon, a name and an intro. Rows are
 * recycled through a ViewHolder kept in the view's tag, and icons load asynchronously through the
 * shared ImageLoader with options built once in the constructor.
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
import com.syvafen.lhyz.logic.model.WeiboQuanItem;

public class WeiboQuanListAdapter extends ListViewAdapter<WeiboQuanItem> {

    /**
     * The process-wide ImageLoader singleton, shared with the other adapters that call
     * getInstance.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public WeiboQuanListAdapter(Context context) {
        super(context);
        // Shows the default square while loading, caches icons in memory and on disk, and rotates
        // images by their EXIF data.
        options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.lhyz_default_square).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflation happens only when no recycled view is offered; parent supplies layout
            // params, and attachToRoot is false because the ListView attaches the row.
            convertView = mInflater.inflate(R.layout.lhyz_weibo_quan_list_item, parent, false);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.lhyz_weibo_quan_icon);
            holder.txtName = (TextView) convertView.findViewById(R.id.lhyz_weibo_quan_name);
            holder.txtIntro = (TextView) convertView.findViewById(R.id.lhyz_weibo_quan_intr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null mList skips binding, so a recycled row keeps its previous icon and text.
        if (mList != null) {
            WeiboQuanItem item = mList.get(position);
            if (item != null) {
                // An empty iconUrl starts no request; the row shows the default square instead.
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    imageLoader.displayImage(item.iconUrl, holder.mImageView, options);
                } else {
                    // Cancelling first stops an earlier load that was started for this recycled
                    // ImageView from overwriting the default square when it finishes.
                    imageLoader.cancelDisplayTask(holder.mImageView);
                    holder.mImageView.setImageResource(R.drawable.lhyz_default_square);
                }
            }
            // Text fields are set only for a non-null item; a null entry leaves the recycled row's
            // old text in place.
            if (item != null) {
                holder.txtName.setText(item.weiboName);
            }
            if (item != null) {
                holder.txtIntro.setText(item.weiboIntro);
            }
        }
        return convertView;
    }

    private class ViewHolder {

        private ImageView mImageView;
        private TextView txtName;
        private TextView txtIntro;
    }
}
