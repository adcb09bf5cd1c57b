/*
 * Flight search form that fills mList with fifteen "month/day" labels starting from today and
 * shows the first as the default date. Tapping the date opens a popup list of those labels, with
 * this activity as the item click listener. Search requires a destination, then passes the start,
 * destination and date texts as extras to FlightResultListActivity. bindListener uses the views
 * that initViews assigns.
 */
package com.syvafen.lhyz.ui.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.PopuItem;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.MarketToast;
import com.syvafen.lhyz.widget.TrafficListPopWindow;

import java.util.ArrayList;
import java.util.Calendar;

public class FlightActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private TrafficListPopWindow startDatePopWindow;
    private TrafficListPopWindow startPopWindow;

    /**
     * Date choices in day order, where index 0 is today and index 14 is fourteen days ahead. Popup
     * positions index straight into this list.
     */
    private ArrayList<PopuItem> mList = new ArrayList<PopuItem>();

    private TextView txtSearch;
    private TextView txtStart;
    private EditText editEnd;
    private TextView txtDate;

    @Override
    public int getActivityLayout() {
        return R.layout.traffic_flight_activity;
    }

    @Override
    public void getBundle() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void initViews() {
        // This must run before mList.get(0) below, or that read would fail on an empty list.
        getData2List();
        CommonTitleUtil.initCommonTitle(this,
                this.getString(R.string.lhyz_traffic_search_flight), 0,
                false, true);
        txtStart = (TextView) findViewById(R.id.lhyz_flight_start);
        // The start field always holds the fixed flight name resource and is sent as is on search.
        txtStart.setText(R.string.lhyz_traffic_flight_name);

        txtDate = (TextView) findViewById(R.id.lhyz_flight_start_date);

        txtSearch = (TextView) findViewById(R.id.lhyz_flight_search);
        editEnd = (EditText) findViewById(R.id.lhyz_flight_end);
        txtDate.setText(mList.get(0).getName());

    }

    @Override
    public void bindListener() {
        this.txtStart.setOnClickListener(this);
        this.txtSearch.setOnClickListener(this);
        txtDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lhyz_flight_start_date:
                // A new popup is built on every tap, with this activity as its listener, so
                // onItemClick receives positions into mList.
                startDatePopWindow = new TrafficListPopWindow(mContext,
                        R.layout.lhyz_traffic_my_popwindow, this, mList);
                // Centred on the date field and lifted 20dp upward.
                startDatePopWindow.showWindowByXY(txtDate, Gravity.CENTER, 0,
                        -Util.dpToPixel(mContext, 20));
                break;
            case R.id.lhyz_flight_search:
                String start = txtStart.getText().toString();
                String end = editEnd.getText().toString();
                String date = txtDate.getText().toString();

                // Only the destination is checked, because start and date always hold text set in
                // initViews.
                if (TextUtils.isEmpty(end)) {
                    MarketToast.showToast(mContext, "请输入终点站。");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(FlightResultListActivity.START_STATION, start);// 始发站
                intent.putExtra(FlightResultListActivity.END_STATION, end);// 终到站
                intent.putExtra(FlightResultListActivity.START_DATE, date);// 始发日期

                intent.setClass(mContext, FlightResultListActivity.class);
                // If FlightResultListActivity is already in the task, the activities above it are
                // cleared and it receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void getData2List() {
        // Each pass takes a fresh Calendar for now and adds i days, so month ends roll over. For
        // example, from Jan 31 with i = 1 the result is month 2, day 1.
        for (int i = 0; i < 15; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i);
            // Calendar.MONTH counts from 0, so 1 is added to get January = 1.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);

            PopuItem item = new PopuItem();
            item.setName(this.getString(R.string.lhyz_traffic_start_date_msg,
                    month + "", day + ""));
            mList.add(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position matches mList because the popup was built from mList.
        PopuItem item = mList.get(position);
        txtDate.setText(item.getName());
        // startDatePopWindow is always set in onClick before its list can report a click.
        if (startDatePopWindow.isShowing()) {
            startDatePopWindow.dismissWindow();
        }
    }
}
