/*
 * Passenger search form with two popup lists, one of fifteen "month/day" date labels starting
 * today and one of three start stations from string resources. Each list gets its own item click
 * listener, which writes the chosen name into its field and dismisses that popup. Search requires
 * a destination, then passes the start, destination and date as extras to
 * PassengerResultListActivity. bindListener uses the views that initViews assigns.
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

public class PassengerActivity extends BaseActivity implements
      View.OnClickListener {
   private TrafficListPopWindow startDatePopWindow;
   private TrafficListPopWindow startPopWindow;

   /**
    * Date choices with index 0 as today. Popup positions index straight into this list.
    */
   private ArrayList<PopuItem> mStartDateList = new ArrayList<PopuItem>();
   /**
    * The three start stations in resource order. Index 0 is the default shown in initViews.
    */
   private ArrayList<PopuItem> mStartList = new ArrayList<PopuItem>();

   private TextView txtSearch;
   private TextView txtStart;
   private EditText editEnd;
   private TextView txtDate;

   @Override
   public int getActivityLayout() {
      return R.layout.traffic_passenger_activity;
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
      // Both lists must be filled before the get(0) reads below, or those reads would fail on
      // empty lists.
      getData2List();
      getData2StartList();
      CommonTitleUtil.initCommonTitle(this,
              this.getString(R.string.lhyz_traffic_search_passenger), 0,
              false, true);
      txtStart = (TextView) findViewById(R.id.lhyz_passenger_start);
      txtDate = (TextView) findViewById(R.id.lhyz_passenger_search_start_date);
      txtSearch = (TextView) findViewById(R.id.lhyz_passenger_search);
      editEnd = (EditText) findViewById(R.id.lhyz_passenger_end);

      txtDate.setText(mStartDateList.get(0).getName());
      txtStart.setText(mStartList.get(0).getName());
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
         case R.id.lhyz_passenger_search_start_date:
            // A new date popup is built on every tap, so dateOnItemClickListener receives
            // positions into mStartDateList.
            startDatePopWindow = new TrafficListPopWindow(mContext,
                    R.layout.lhyz_traffic_my_popwindow,
                    dateOnItemClickListener, mStartDateList);
            startDatePopWindow.showWindowByXY(txtDate, Gravity.CENTER, 0,
                    -Util.dpToPixel(mContext, 20));
            break;
         case R.id.lhyz_passenger_start:

            // The station list uses its own popup layout and listener, so its positions index
            // mStartList.
            startPopWindow = new TrafficListPopWindow(mContext,
                    R.layout.lhyz_traffic_addr_my_popwindow, startOnItemClickListener,
                    mStartList);
            startPopWindow.showWindowByXY(txtStart, Gravity.CENTER, 0,
                    -Util.dpToPixel(mContext, 20));
            break;
         case R.id.lhyz_passenger_search:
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
            intent.putExtra(
                    PassengerResultListActivity.START_STATION,
                    start);// 始发站
            intent.putExtra(PassengerResultListActivity.END_STATION,
                    end);// 终到站
            intent.putExtra(PassengerResultListActivity.START_DATE,
                    date);// 始发日期

            intent.setClass(mContext, PassengerResultListActivity.class);
            // If PassengerResultListActivity is already in the task, the activities above it are
            // cleared and it receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
      }
   }

   /**
    * Fills mStartList in the order passenger_1, passenger_2, passenger_3, which is the order the
    * popup shows.
    */
   private void getData2StartList() {
      PopuItem item = new PopuItem();
      item.setName(this.getString(R.string.lhyz_traffic_passenger_1));
      PopuItem item2 = new PopuItem();
      item2.setName(this.getString(R.string.lhyz_traffic_passenger_2));
      PopuItem item3 = new PopuItem();
      item3.setName(this.getString(R.string.lhyz_traffic_passenger_3));
      mStartList.add(item);
      mStartList.add(item2);
      mStartList.add(item3);
   }

   private void getData2List() {
      // Each pass adds i days to today, so month ends roll over. 1 is added to the month because
      // Calendar.MONTH counts from 0.
      for (int i = 0; i < 15; i++) {
         Calendar calendar = Calendar.getInstance();
         calendar.add(Calendar.DATE, i);
         int month = calendar.get(Calendar.MONTH) + 1;
         int day = calendar.get(Calendar.DATE);

         PopuItem item = new PopuItem();
         item.setName(this.getString(R.string.lhyz_traffic_start_date_msg,
                 month + "", day + ""));
         mStartDateList.add(item);
      }
   }

   /**
    * Created with the activity, before any popup exists. It only needs startDatePopWindow once a
    * date popup has been shown.
    */
   private AdapterView.OnItemClickListener dateOnItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
         PopuItem item = mStartDateList.get(position);
         txtDate.setText(item.getName());
         // startDatePopWindow is set in onClick before this popup can report a click.
         if (startDatePopWindow.isShowing()) {
            startDatePopWindow.dismissWindow();
         }
      }
   };

   /**
    * Writes the chosen station into txtStart, then closes the station popup that onClick last
    * created.
    */
   private AdapterView.OnItemClickListener startOnItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
         PopuItem item = mStartList.get(position);
         txtStart.setText(item.getName());
         if (startPopWindow.isShowing()) {
            startPopWindow.dismissWindow();
         }
      }
   };

}
