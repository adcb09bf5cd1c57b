/*
 * Shows paged flight results in a pull-to-refresh list. onCreate sets page 1 and size 10 in
 * paramHashMap and posts a request whose reply arrives on handler. The handler ends the refresh
 * indicator, rolls the page back on any code but 1000, shows a toast for error codes and passes a
 * 1000 reply's list into handlePageList. It then always builds ten fixed flight entries and passes
 * those through handlePageList too. Pull-down resets to page 1 and pull-up asks for the next page.
 * Page 1 replaces the list and later pages append to it.
 */
package com.syvafen.lhyz.ui.traffic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.TrafficSubItem;
import com.syvafen.lhyz.logic.model.response.TrafficListResp;
import com.syvafen.lhyz.ui.traffic.adapter.FlightResultListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FlightResultListActivity extends AbsListViewBaseActivity {
   /**
    * Extra keys that FlightActivity uses to send the start station, end station and date.
    */
   public static final String START_DATE = "lhyz.intent.start.date";
   public static final String START_STATION = "lhyz.intent.start.station";
   public static final String END_STATION = "lhyz.intent.end.station";

   private PullToRefreshListView mPullToRefreshListView;
   private ArrayList<TrafficSubItem> mList = new ArrayList<TrafficSubItem>();

   /**
    * Current 1-based page. It is raised before a pull-up request and lowered again if that request
    * fails.
    */
   private int pageNum = 1;
   private int pageSize = 10;
   /**
    * One request body reused by every call. "page" is overwritten before each send and "ppp" keeps
    * pageSize.
    */
   private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
   private ListView mListView;
   private FlightResultListAdapter adapter;
   private TextView txtStation;
   private TextView txtDate;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must precede sendRequest so the first request carries page 1 and ppp 10.
      initParamsMap();
      sendRequest();
   }

   @Override
   public void getBundle() {

   }

   @Override
   public int getActivityLayout() {
      return R.layout.lhyz_flight_list_main_activity;
   }

   @Override
   public void initAdapter() {
      // The adapter is made only once. It relies on initViews having already assigned listView.
      if (adapter == null) {
         adapter = new FlightResultListAdapter(mContext);
         listView.setAdapter(adapter);
         adapter.setListView(mListView);
      }
   }

   @Override
   public void initViews() {
      CommonTitleUtil.initCommonTitle(this,
              this.getString(R.string.lhyz_traffic_search_flight), 0,
              false, true);
      mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lhyz_flight_listview);
      mListView = mPullToRefreshListView.getRefreshableView();
      // Assigns the inherited listView field to the inner ListView of the pull-to-refresh widget.
      listView = mListView;
      txtStation = (TextView) findViewById(R.id.lhyz_flight_start_end_station);
      txtDate = (TextView) findViewById(R.id.lhyz_flight_start_date);

      String start_station = getIntent().getStringExtra(START_STATION);
      String end_station = getIntent().getStringExtra(END_STATION);
      String start_date = getIntent().getStringExtra(START_DATE);

      // The route label is set only when both stations are present, for example "A-B".
      if (!TextUtils.isEmpty(start_station) && !TextUtils.isEmpty(end_station)) {
         txtStation.setText(start_station + "-" + end_station );
      }
      if (!TextUtils.isEmpty(start_date)) {
         txtDate.setText(start_date);
      }
   }

   @Override
   public void bindListener() {
      mPullToRefreshListView
              .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                 @Override
                 public void onPullDownToRefresh(
                         PullToRefreshBase<ListView> refreshView) {
                    // A pull-down always restarts at page 1, so handlePageList will clear the list
                    // before adding.
                    pageNum = 1;
                    paramHashMap.put("page", pageNum);
                    sendRequest();
                 }

                 @Override
                 public void onPullUpToRefresh(
                         PullToRefreshBase<ListView> refreshView) {
                    // This increment is undone by the handler if the reply code is not 1000.
                    pageNum++;
                    paramHashMap.put("page", pageNum);
                    sendRequest();
                 }
              });
   }

   private void handlePageList(ArrayList<TrafficSubItem> list) {
      // A non-empty page 1 replaces the list, and a later page appends. For example, page 2 with
      // ten items grows the list from 10 to 20. An empty page 1 clears the list and shows no_data,
      // while an empty later page changes nothing.
      if (!ListUtil.isEmpty(list)) {
         if (pageNum == 1) {
            mList.clear();
         }
         mList.addAll(list);
         setAdatper();
      } else if (pageNum == 1 && mList != null) {
         mList.clear();
         notifactionData();
         Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
      }

   }

   private void setAdatper() {
      adapter.setList(mList);
   }

   private void notifactionData() {
      // This skips the refresh when no adapter has been created yet.
      if (adapter != null) {
         adapter.notifyDataSetChanged();
      }

   }

   private void initParamsMap() {

      pageNum = 1;
      paramHashMap.put("page", pageNum);
      paramHashMap.put("ppp", pageSize);
   }

   private void sendRequest() {
      // Posts paramHashMap and has the reply parsed as TrafficListResp and delivered to handler as
      // a message.
      HttpRequestUtil.sendHttpPostRequest(
              mContext, "", paramHashMap,
              TrafficListResp.class, handler);
   }

   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);

         // Runs for every reply code, so the pull indicator stops whether the request succeeded or
         // failed.
         mPullToRefreshListView.onRefreshComplete();
         // For example, a failed pull-up on page 3 returns pageNum to 2, so the next pull-up asks
         // for page 3 again. Page 1 is never lowered.
         if (msg.what != 1000 && pageNum > 1) {
            pageNum--;
         }
         switch (msg.what) {
            case 1000: {
               // The instanceof test alone also rules out a null obj.
               if (msg.obj != null && msg.obj instanceof TrafficListResp) {
                  TrafficListResp resp = (TrafficListResp) msg.obj;
                  handlePageList(resp.mList);
               }
            }
                  break;

            // 500 maps to a network failure, 2000 to a timeout, and -1 or any other code to a
            // system error.
            case 500:
               Toast.makeText(mContext, R.string.network_connect_fail, Toast.LENGTH_SHORT).show();
               break;
            case -1:
               Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
               break;
            case 2000:
               Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
               break;
            default:
               Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
               break;
         }//switch

         // This runs after the switch for every reply code. The ten entries depart at 13:20 to
         // 13:29 and arrive at 14:40 to 14:49. Their prices are "750" for i = 0, then "781" to
         // "789". On page 1 they replace the list, and on later pages they are appended.
         ArrayList<TrafficSubItem> list=new ArrayList<>();
         for(int i=0;i<10;i++){
            TrafficSubItem item = new TrafficSubItem();
            item.startTime = "13:" + (20+i);
            item.arriveTime="14:"+(40+i);
            if(i==0){
               item.startStation="扬州泰州机场";
               item.endStation = "首都国际机场T3";
               item.ticketPrice = "75"+i;
               item.busModel =  "中国国航CA1842 | 738(中)";
            }else if(i==1){
               item.startStation="扬州泰州机场";
               item.endStation = "首都国际机场T3";
               item.ticketPrice = "78"+i;
               item.busModel =  "中国国航CA1842 | 738(中)";
            }else {
               item.startStation="扬州泰州机场";
               item.endStation = "首都国际机场T3";
               item.ticketPrice = "78"+i;
               item.busModel =  "中国国航CA1842 | 738(中)";
            }
            list.add(item);
         }
         handlePageList(list);
      }
   };

}
