/*
 * Lists apps with their icon, name and version, and shows either an Add button or an "已添加" label.
 * The choice depends on whether GoodAppManager finds the package name in its database. Tapping Add
 * passes that row's GoodAppItem to the LHYZOnClickInterface set through setListener.
 */
package com.syvafen.lhyz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.GoodAppItem;
import com.syvafen.lhyz.ui.app.GoodAppManager;
import com.syvafen.lhyz.ui.app.LHYZOnClickInterface;

/**
 * 助手应用展示适配器
 * 
 */
public class GoodAppInstalledListAdapter extends ListViewAdapter<GoodAppItem> {
	/**
	 * Taken from GoodAppManager.getInstance when the adapter is created; used to check which
	 * packages are already stored.
	 */
	private GoodAppManager goodAppManager = GoodAppManager.getInstance();
	/**
	 * Receives the GoodAppItem when its Add button is tapped; set by setListener.
	 */
	private LHYZOnClickInterface listener;
	
	public GoodAppInstalledListAdapter(Context context) {
		super(context);
	}
	
	public void setListener(LHYZOnClickInterface listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates the row against the parent without attaching it and caches its five child
			// views in the tag.
			convertView = mInflater.inflate(R.layout.lhyz_good_app_installed_list_item, parent, false);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.lhyz_good_app_installed_icon);
			holder.txtAppName = (TextView) convertView.findViewById(R.id.lhyz_good_app_installed_name);
			holder.txtVersion = (TextView) convertView.findViewById(R.id.lhyz_good_app_installed_version);
			holder.addBtn = (TextView) convertView.findViewById(R.id.lhyz_good_app_installed_add);
			holder.addedStatus = (TextView) convertView.findViewById(R.id.lhyz_good_app_installed_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (mList != null) {
			GoodAppItem item = mList.get(position);
			// The icon is only set when the item has one.
			if (item != null && item.appIcon != null) {
				holder.mImageView.setImageBitmap(item.appIcon);
			}
			if (item != null) {
				holder.txtAppName.setText(item.appName);
			}
			if (item != null) {
				holder.txtVersion.setText(item.version);
			}
			// The database is checked on every bind, so a row switches to the added state once its
			// package is stored and the list is redrawn. A null item counts as not added.
			boolean isExist = item != null && goodAppManager.isExistInDbByPName(item.packageName);
			if (isExist) {
				holder.addedStatus.setText("已添加");
				holder.addedStatus.setVisibility(View.VISIBLE);
				holder.addBtn.setVisibility(View.GONE);
			} else {
				holder.addedStatus.setVisibility(View.GONE);
				holder.addBtn.setVisibility(View.VISIBLE);
				// The item is stored as the button's tag, and the click reads it back. A null tag,
				// from a null item, sends no callback.
				holder.addBtn.setTag(item);
				holder.addBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object obj = v.getTag();
						if (obj != null) {
							listener.onSelfClick((GoodAppItem)obj);
						}
					}
				});
			}
			
		}
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView mImageView;
		private TextView  txtAppName;
		private TextView  txtVersion;
		private TextView  addBtn;
		private TextView addedStatus;
	}
}
