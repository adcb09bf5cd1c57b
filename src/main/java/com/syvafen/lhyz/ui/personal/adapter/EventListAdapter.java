/*
 * Binds EventItem entries to list rows and opens EventDetailActivity when a row is tapped. getView
 * inflates a row once and caches its child views in a ViewHolder stored as the view's tag. It then
 * fills the image, title, convener name and start time from the item at that position. The
 * eventType given at construction applies to every row: it decides whether the name comes from the
 * logged-in user or from the item, and it is passed to the detail screen along with the item.
 */
package com.syvafen.lhyz.ui.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.EventItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.ui.personal.event.EventDetailActivity;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.util.Util;

public class EventListAdapter extends ListViewAdapter<EventItem> {
    /**
     * Shared by every image load: a placeholder drawable while loading, memory and disk caching,
     * and EXIF orientation honored.
     */
    private DisplayImageOptions options = null;
    /**
     * Compared with "me" when choosing the convener name, and sent to the detail screen as the
     * "event_type" extra.
     */
    private String eventType = "";
    /**
     * Kept so the click listener can build the Intent and start the detail activity from it.
     */
    private Context context = null;

    public EventListAdapter(Context context, String eventType) {
        super(context);
        this.eventType = eventType;
        this.context = context;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lhyz_default_rect)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With an empty list no row is built and null is returned.
        if (!ListUtil.isEmpty(mList)) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.event_listview_item, null);
                viewHolder.eventImageView = (ImageView) convertView.findViewById(R.id.evnet_imageview);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.event_title);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.event_username);
                viewHolder.startTimeTextView = (TextView) convertView.findViewById(R.id.event_starttime);
                viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.event_listview_item_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the click listener below captures the item bound in this call.
            final EventItem eventItem = mList.get(position);
            if (eventItem != null) {
                String[] urls = eventItem.getImages();
                // Only the first URL is shown. With no URLs the image view is set to GONE, so a
                // recycled row never shows an earlier item's picture.
                if (urls != null && urls.length > 0) {
                    imageLoader.displayImage(urls[0],
                            viewHolder.eventImageView, options);
                    viewHolder.eventImageView.setVisibility(View.VISIBLE);
                }else{
                	  viewHolder.eventImageView.setVisibility(View.GONE);
                }

                String str = eventItem.getTitle();
                if (!StringUtil.isEmpty(str)) {
                    // The title goes through Html.fromHtml, so markup inside it is rendered rather
                    // than shown as text.
                    viewHolder.titleTextView.setText(Html.fromHtml(str));
                } else {
                    viewHolder.titleTextView.setText("");
                }
                // In the "me" list the convener is the current login user's username, not the
                // item's fullname.
                if ("me".equals(eventType)) {
                    str = LHYZApplication.getInstance().loginUserItem
                            .getUsername();
                } else {
                    str = eventItem.getFullname();
                }
                // Names that Util.isPhone accepts are passed through Util.hidePhoneMiddle4 before
                // they are displayed.
                if (Util.isPhone(str)) {
                    str = Util.hidePhoneMiddle4(str);
                }
                if (!StringUtil.isEmpty(str)) {
                    // The name is HTML-encoded before it is wrapped in the font tags, so
                    // characters such as < or & in it appear literally instead of being read as
                    // markup by Html.fromHtml.
                    str = "<font color=\"#606060\">召集人\t\t</font><font color=\"#0ed2e8\">" + TextUtils.htmlEncode(str)
                            + "</font>";
                    viewHolder.nameTextView.setText(Html.fromHtml(str));
                } else {
                    viewHolder.nameTextView.setText("");
                }
                str = eventItem.getStartTime();
                if (!StringUtil.isEmpty(str)) {
                    viewHolder.startTimeTextView.setText("开始时间\t\t" + TimeUtil.formatTime(str));
                } else {
                    viewHolder.startTimeTextView.setText("");
                }
            }
            // The listener is replaced on every bind; without this, a recycled row would keep
            // opening the item it showed before.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("eventItem", eventItem);
                    intent.putExtra("event_type", eventType);
                    context.startActivity(intent);
                }
            });
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once at inflation, so a recycled row can be rebound
     * without calling findViewById again.
     */
    class ViewHolder {
        ImageView eventImageView;
        TextView titleTextView;
        TextView nameTextView;
        TextView startTimeTextView;
        LinearLayout itemLayout;

    }
}
