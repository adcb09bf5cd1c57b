/*
 * Binds each KindItem into a square grid cell showing its image resource and name, with three
 * cells fitting across the screen width. Views are inflated once per recycled cell and their
 * children are cached in a ViewHolder stored as the view's tag. Later calls reuse those children
 * instead of searching the layout again.
 */
package com.syvafen.lhyz.ui.kinds.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.ui.adapter.GridViewAdapter;
import com.syvafen.lhyz.util.Util;

/**
 * 分类GridView的Adapter
 *
 */
public class KindsGridAdapter extends GridViewAdapter<KindItem> {

    public KindsGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the grid has no recycled cell to offer, so a new one is
        // inflated and its holder is attached with setTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.kinds_grid_item_one, null);
            holder.mLayout = (LinearLayout) convertView.findViewById(R.id.kinds_grid_item_one);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.kinds_grid_item_one_img);
            holder.mTextView = (TextView) convertView.findViewById(R.id.kinds_grid_item_one_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            // The screen width, minus 25 dp converted by Util.dpToPixel, is split three ways and
            // used for both sides, so each cell is square. For example, a 1080 px screen with
            // dpToPixel returning 75 gives (1080 - 75) / 3 = 335 px. The params are set on every
            // call, including on recycled cells.
            int width = (GlobalVariable.screenWidth - Util.dpToPixel(mContext, 25)) / 3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            holder.mLayout.setLayoutParams(params);

            KindItem item = mList.get(position);
            // A null entry keeps whatever image and text the recycled cell last showed.
            if (item != null) {
                holder.mImageView.setImageResource(item.getResId());
                holder.mTextView.setText(item.getName());
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout mLayout;
        private ImageView mImageView;
        private TextView mTextView;
    }
}
