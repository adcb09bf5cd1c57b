/*
 * Shows traffic category entries as rows of an icon and a name, each backed by a TrafficItem.
 * getView inflates the traffic_item layout for new rows and caches the icon and name views in a
 * ViewHolder stored in the tag. It then rebinds the row from the item at the given position. A
 * download callback can be attached through setIDownloadApp and is kept in a field.
 */
package com.syvafen.lhyz.ui.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.TrafficItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.ui.kinds.IDownloadApp;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;

public class TrafficListViewAdapter extends ListViewAdapter<TrafficItem> {
    /** 下载应用回调 */
    private IDownloadApp downloadAppCallback;

    public TrafficListViewAdapter(Context context) {
        super(context);
    }

    public void setIDownloadApp(IDownloadApp downloadApp) {
        this.downloadAppCallback = downloadApp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No row view is built when ListUtil reports the backing list empty; none of the binding
        // below runs in that case.
        if (ListUtil.isEmpty(mList)) {
            return null;
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.traffic_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.traffic_imageview);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.traffic_name_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TrafficItem trafficItem = mList.get(position);
        if (trafficItem != null) {
            // 小图标

            int imgRes = trafficItem.getImageRes();
            // Only a positive resource id is applied, so an item with no image keeps the
            // background the recycled view already had.
            if (imgRes > 0) {
                viewHolder.imageView.setBackgroundResource(imgRes);
            }

            // 名称
            String typeName = trafficItem.getName();
            // An empty name clears the recycled row's previous text.
            if (!StringUtil.isEmpty(typeName)) {
                viewHolder.nameTextView.setText(typeName);
            } else {
                viewHolder.nameTextView.setText("");
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView nameTextView = null;
    }
}
