/*
 * Lists installed apps and lets the user add one to the saved app list. On create, a progress
 * dialog is shown and a worker thread builds the installed-app list; it then sends -1 to the
 * main-thread handler, which closes the dialog and gives the list to the adapter. Tapping an
 * item's button stores it through GoodAppManager in the database and cache, redraws the list, and
 * posts its name, version and package name to "app/report".
 */
package com.syvafen.lhyz.ui.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.GoodAppItem;
import com.syvafen.lhyz.logic.model.response.GoodAppRecommedListResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.GoodAppInstalledListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInstalledActivity extends BaseActivity implements LHYZOnClickInterface {

    private ArrayList<GoodAppItem> mList;
    private ListView listView;
    private GoodAppInstalledListAdapter adapter;

    /**
     * Reused for every report; each call to initParamsMap overwrites the same four keys.
     */
    private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();

    /**
     * Receives the "app/report" reply; it only defers to the base Handler, so the reply changes
     * nothing on screen.
     */
    private Handler uploadAppInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressUtil.showProgressDialog(mContext,
                getString(R.string.lhyz_good_app_scan_intalled_app_progress_msg));
        // The scan runs off the main thread. mList is written on the worker and read only after
        // the -1 message reaches the main thread.
        new Thread(runnable).start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // -1 is the value the worker sends when the scan is done, and the only value handled
            // here.
            if (-1 == msg.what) {
                ProgressUtil.dismissProgressDialog();
                // Assumes initAdapter has already created adapter by the time the scan finishes.
                setAdatper();
            }
        }
    };

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            GoodAppManager manager = GoodAppManager.getInstance();
            // Called before the installed-app list is built; its return value is not kept here.
            manager.getSimpAppsFromDb(mContext);
            getNormalApp();
            handler.sendEmptyMessage(-1);
        }
    };

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.app), 0, false, true);
        listView = (ListView) findViewById(R.id.lhyz_good_app_installed_listview);
    }

    @Override
    public void bindListener() {
    }

    @Override
    public void onSelfClick(GoodAppItem item) {
        GoodAppManager manager = GoodAppManager.getInstance();
        manager.addItem2DB(mContext, item);
        manager.addAppInfo2Cache(item);
        // Redraws the rows after both the database and the cache hold the new item.
        adapter.notifyDataSetChanged();
        // 上传数据
        initParamsMap(item);
        sendRequest();
    }

    @Override
    public int getActivityLayout() {
        return R.layout.app_installed_activity;
    }

    @Override
    public void initAdapter() {
        if (adapter == null) {
            adapter = new GoodAppInstalledListAdapter(mContext);
            listView.setAdapter(adapter);
            adapter.setListView(listView);
            adapter.setListener(this);
        }
    }

    private void setAdatper() {
        adapter.setList(mList);
    }

    @Override
    public void getBundle() {
    }

    private void getNormalApp() {
        GoodAppManager manager = GoodAppManager.getInstance();
        mList = manager.getInstalledAppsInfo(mContext);
    }

    private void initParamsMap(GoodAppItem item) {
        paramHashMap.put("name", item.appName);
        paramHashMap.put("version", item.version);
        paramHashMap.put("pname", item.packageName);
        // client_type is sent as a fixed string on every report.
        paramHashMap.put("client_type", "10");
    }

    private void sendRequest() {
        // The reply is parsed as GoodAppRecommedListResp and delivered to uploadAppInfoHandler.
        HttpRequestUtil.sendHttpPostRequest(mContext, "app/report", paramHashMap,
                GoodAppRecommedListResp.class,
                uploadAppInfoHandler
                );
    }
}
