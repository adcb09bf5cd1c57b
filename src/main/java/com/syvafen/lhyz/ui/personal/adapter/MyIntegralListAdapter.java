/*
 * Binds CreditItem records to the rows of a points history list, showing each record's credit
 * amount, its formatted time and the name of the scoring event. Rows are recycled through a
 * ViewHodler kept in the view tag. Every bind overwrites all three texts, so a reused row keeps
 * nothing from its previous item.
 */
package com.syvafen.lhyz.ui.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CreditItem;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;

/**
 * 功能：我的积分的Listview的adapter
 *
 */
public class MyIntegralListAdapter extends ListViewAdapter<CreditItem> {
    private String type = "";

    public MyIntegralListAdapter(Context context, String type) {
        super(context);
        this.type = type;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (ListUtil.isEmpty(mList))  return null;
        ViewHodler viewHodler;
        // Only a newly inflated row looks up its three labels; recycled rows take them from the
        // tag.
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.myintegral_listview_item, null);

            viewHodler.scoreTextView = (TextView) convertView.findViewById(R.id.score_textview);
            viewHodler.dateTextView = (TextView) convertView.findViewById(R.id.date_textview);
            viewHodler.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        // Items are dereferenced directly, so the list must not hold null entries.
        final CreditItem creditItem = mList.get(position);
        String score = creditItem.getCredit();
        String date = creditItem.getCtime();
        String content = creditItem.getScoreName();

        if(!StringUtil.isEmpty(score)) {
            viewHodler.scoreTextView.setText(score);
        } else {
            viewHodler.scoreTextView.setText("");
        }
        if(!StringUtil.isEmpty(date)) {
            // The timestamp string goes through TimeUtil.formatPHPTime for display; an empty or
            // null value gives a blank label instead.
            viewHodler.dateTextView.setText(TimeUtil.formatPHPTime(date));
        } else {
            viewHodler.dateTextView.setText("");
        }
        if(!StringUtil.isEmpty(content)) {
            viewHodler.contentTextView.setText(content);
        } else {
            viewHodler.contentTextView.setText("");
        }
        return convertView;
    }

    /**
     * Holds the three label references that are found once, when the row is inflated.
     */
    class ViewHodler {
        TextView scoreTextView = null;
        TextView dateTextView = null;
        TextView contentTextView = null;
    }
}
