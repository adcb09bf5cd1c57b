/*
 * Binds each ActivitiesItem to a row showing an image, a score and a status badge, reusing
 * inflated rows through a ViewHolder kept in the view tag. Images load through the inherited
 * imageLoader, with options that cache in memory and on disk and show a transparent placeholder
 * while loading.
 */
package com.syvafen.lhyz.ui.activities.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ActivitiesItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;

/**
 * 活动列表适配器
 * 
 */
public class ActivitiesListAdapter extends ListViewAdapter<ActivitiesItem> {
	/** 显示图片设置项 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ysh_transparent_img)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();

	/**
	 * 初始化适配器
	 * 
	 * @param context
	 *            上下文对象
	 */
	public ActivitiesListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setListView(ListView listView) {
		// Only delegates to the base class.
		super.setListView(listView);
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and looked up once; recycled rows take their holder from the tag.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.activities_list_item, null);
			holder.mImageView = (ImageView) contentView
					.findViewById(R.id.activities_list_item_imageview);
			holder.mStatusView = (TextView) contentView
					.findViewById(R.id.activities_list_item_status_textview);
			holder.mScoreView = (TextView) contentView
					.findViewById(R.id.activities_list_item_score_textview);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		if (mList != null && mList.get(position) != null) {
			ActivitiesItem item = mList.get(position);
			if (item != null) {
				String[] imageArray = item.getImages();
				// Only the first image is used. With a null or empty array the ImageView is
				// cleared.
				if (imageArray != null && imageArray.length > 0) {
					imageLoader.displayImage(imageArray[0], holder.mImageView, options);
				} else {
					imageLoader.displayImage(null, holder.mImageView, options);
				}
				// Shows the item's score.
				holder.mScoreView.setText(item.getScore());
				// Type "1" shows the in-progress badge, and any other value, including null, shows
				// the finished one. Each branch sets both the text and the background, so a
				// recycled row never keeps the other state.
				if ("1".equals(item.getType())) {
					holder.mStatusView.setText("进行中");
					holder.mStatusView.setBackgroundResource(R.drawable.activities_not_finished);
				} else {
					holder.mStatusView.setText("已结束");
					holder.mStatusView.setBackgroundResource(R.drawable.activities_has_finished);
				}
			}	
		}

		return contentView;
	}

	/**
	 * Caches the three child views of a row so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		/** 活动图片 */
		private ImageView mImageView;
		/** 活动是否结束标识 */
		private TextView mStatusView;
		/** 积分 */
		private TextView mScoreView;
	}
}
