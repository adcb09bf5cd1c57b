/*
 * Shows a grid of picture file paths as thumbnails loaded through KJBitmap, using a default square
 * while a picture decodes and for any empty path. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.syvafen.lhyz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.util.StringUtil;

import org.kymjs.aframe.bitmap.KJBitmap;
import org.kymjs.aframe.bitmap.utils.BitmapCreate;

public class UploadPictureGridAdapter extends GridViewAdapter<String> {

    /**
     * A public limit of six pictures for callers; nothing in this adapter enforces it.
     */
    public static final int UPLOAD_PICTURE_MAXSIZE = 6;

    private LayoutInflater inflater;

    private KJBitmap kjb;

    public UploadPictureGridAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        kjb = KJBitmap.create();
        // The loading placeholder is decoded once here and reused for every cell while its real
        // picture is being decoded.
        kjb.config.loadingBitmap = BitmapCreate.bitmapFromResource(context.getResources(),
                R.drawable.lhyz_default_square, -2, -2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The path is read before the recycling check, so position must be a valid index into
        // mList.
        String path = mList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null root, so the item's root layout params are not resolved against
            // the grid.
            convertView = inflater.inflate(R.layout.upload_picture_item, null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.upload_picture_item_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 路径为空时显示默认的图片
        if (!StringUtil.isEmpty(path)) {
            // An empty path never reaches KJBitmap; the else branch sets the default square
            // directly.
            kjb.display(holder.imageView, path);
        } else {
            holder.imageView.setImageResource(R.drawable.lhyz_default_square);
        }
        return convertView;
    }

    class ViewHolder {

        ImageView imageView;
    }
}
