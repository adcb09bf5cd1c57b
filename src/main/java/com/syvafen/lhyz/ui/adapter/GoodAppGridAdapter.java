/*
 * Shows apps in a grid of icon and name, and shows a delete marker on every cell while in edit
 * mode. setEdit only changes the flag. Cells pick up the new value the next time getView binds
 * them.
 */
package com.syvafen.lhyz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.GoodAppItem;

/**
 * 助手应用展示适配器
 * 
 */
public class GoodAppGridAdapter extends GridViewAdapter<GoodAppItem> {
	
	/**
	 * Read in getView to show or hide each cell's delete marker.
	 */
	private boolean isEdit = false;
	
	public GoodAppGridAdapter(Context context) {
		super(context);
	}
	
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public boolean getIsEdit() {
		return isEdit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Inflates the cell and caches its icon, name and delete marker in a ViewHolder stored
			// as the tag.
			convertView = mInflater.inflate(R.layout.lhyz_good_app_grid_item, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.lhyz_good_app_icon);
			holder.mTextView = (TextView) convertView.findViewById(R.id.lhyz_good_app_name);
			holder.deleteBtn = (RelativeLayout) convertView.findViewById(R.id.lhyz_good_app_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mList != null) {
			// Both visibility states are set on each bind because cells are recycled between
			// positions.
			if (isEdit) {
				holder.deleteBtn.setVisibility(View.VISIBLE);
			} else {
				holder.deleteBtn.setVisibility(View.GONE);
			}
			
			GoodAppItem item = mList.get(position);
			if (item != null) {
				// The icon is a Bitmap held on the item and set directly, with no loader.
				holder.mImageView.setImageBitmap(item.appIcon);
			}
			if (item != null) {
				holder.mTextView.setText(item.appName);
			}
		}
		
		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout deleteBtn;
		private ImageView mImageView;
		private TextView  mTextView;
	}
}
