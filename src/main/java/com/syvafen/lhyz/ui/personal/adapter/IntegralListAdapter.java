/*
 * Fills list rows for IntegralItem entries with an image, a status label, a score with the 积分
 * suffix, and a name. Before a row is bound, the item's status and exnum are overwritten from the
 * inherited otherJson. The lookup key is "creditgood" followed by the item's id, so the row shows
 * that data rather than the values the item arrived with. Row views are reused through a
 * ViewHolder kept in the row's tag.
 */
package com.syvafen.lhyz.ui.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.IntegralItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;

public class IntegralListAdapter extends ListViewAdapter<IntegralItem> {

	/**
	 * Placeholder while loading, memory and disk caching, and EXIF orientation, used for every row
	 * image.
	 */
	private DisplayImageOptions optionsPic = null;

	public IntegralListAdapter(Context context) {
		super(context);
		optionsPic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lhyz_default_rect)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With an empty list no row is built and null is returned.
		if (!ListUtil.isEmpty(mList)) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.integral_listview_item,
						null);
				viewHolder.eventImageView = (ImageView) convertView
						.findViewById(R.id.event_imageview);
				viewHolder.statusTextView = (TextView) convertView
						.findViewById(R.id.status_textview);
				viewHolder.scoreTextView = (TextView) convertView
						.findViewById(R.id.score_textview);
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.title_textview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			IntegralItem item = mList.get(position);
			String imageUrl = item.getImageUrl();
			if (!StringUtil.isEmpty(imageUrl)) {
				imageLoader.displayImage(imageUrl, viewHolder.eventImageView,
						optionsPic);
			} else {
				// When there is no URL, any pending load for this recycled view is cancelled
				// first, so it cannot finish later and replace the placeholder set next.
				imageLoader.cancelDisplayTask(viewHolder.eventImageView);
				viewHolder.eventImageView.setImageResource(R.drawable.lhyz_default_rect);
			}
			// The model itself is updated on every bind. For example, item id 7 reads its status
			// and exnum under the key "creditgood7".
			item.setStatus(JsonUtils.getOtherStringValue(otherJson,"creditgood"+item.getId(), "status"));
			item.setExnum(JsonUtils.getOtherIntValue(otherJson,"creditgood"+item.getId(), "exnum"));
			item.getLimitnum();
			item.getExnum();
			// Status "1" and status "3" show the same in-progress label and background. Status "2"
			// shows the sold-out label on that same background. Status "4" shows the ended label
			// on the finished background.
			if ("1".equals(item.getStatus())) {
				viewHolder.statusTextView.setText("进行中");
				viewHolder.statusTextView
						.setBackgroundResource(R.drawable.activities_not_finished);
			}else if ("2".equals(item.getStatus())) {
				viewHolder.statusTextView.setText("已兑完");
				viewHolder.statusTextView
						.setBackgroundResource(R.drawable.activities_not_finished);
			} else if ("3".equals(item.getStatus())) {
				viewHolder.statusTextView.setText("进行中");
				viewHolder.statusTextView
						.setBackgroundResource(R.drawable.activities_not_finished);
			} else if ("4".equals(item.getStatus())) {
				viewHolder.statusTextView.setText("已结束");
				viewHolder.statusTextView
						.setBackgroundResource(R.drawable.activities_has_finished);
			}

			String str = item.getScore();
			if (!StringUtil.isEmpty(str)) {
				// For example, a score of "500" is shown as "500积分"; an empty score clears the
				// field.
				viewHolder.scoreTextView.setText(str + "积分");
			} else {
				viewHolder.scoreTextView.setText("");
			}

			str = item.getName();
			if (!StringUtil.isEmpty(str)) {
				viewHolder.titleTextView.setText(str);
			} else {
				viewHolder.titleTextView.setText("");
			}

		} else {
			convertView = null;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView eventImageView;
		TextView statusTextView;
		TextView scoreTextView;
		TextView titleTextView;

	}
}
