/*
 * Builds the app's home screen: a grid of nine feature tiles, an ad view, and a scrolling notice
 * strip drawn in a WebView, plus a version check that can prompt for and download a newer client.
 * onCreate sends the version request; its reply goes through updateHandler, dealVersionUpdate,
 * updateDialog and downClient, and download progress and results come back to downClientHandler.
 * initViews requests the notice list; noticeHandler stores the items and loads HTML from makeBody,
 * whose tap handlers call WebviewUtil.reply with an index into the same noticeItems list. onResume
 * refills the tile list in place from two parallel resource arrays and refreshes the adapter that
 * initAdapter bound to it.
 */
package com.syvafen.lhyz.ui.kinds;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.initialize.InitManager;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.logic.model.NoticeItem;
import com.syvafen.lhyz.logic.model.VersionItem;
import com.syvafen.lhyz.logic.model.response.BicycleUserNoteResp;
import com.syvafen.lhyz.logic.model.response.NoticeListResp;
import com.syvafen.lhyz.logic.model.response.VersionResp;
import com.syvafen.lhyz.logic.request.DownClientApkRequest;
import com.syvafen.lhyz.ui.activities.ActivitiesMainActivity;
import com.syvafen.lhyz.ui.bicycle.BicycleMainActivity;
import com.syvafen.lhyz.ui.kinds.adapter.KindsGridAdapter;
import com.syvafen.lhyz.ui.life.LifeMainActivity;
import com.syvafen.lhyz.ui.merchant.MerchantMainActivity;
import com.syvafen.lhyz.ui.news.NewsMainActivity;
import com.syvafen.lhyz.ui.notice.NoticeDetailActivity;
import com.syvafen.lhyz.ui.personal.PersonalCenterActivity;
import com.syvafen.lhyz.ui.tao.TaoMainActivity;
import com.syvafen.lhyz.ui.traffic.TrafficMainActivity;
import com.syvafen.lhyz.ui.weibos.WeiboQuanActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.CanNotScrollGridView;
import com.syvafen.lhyz.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class KindsMainActivity extends AbsListViewBaseActivity implements View.OnClickListener {
    private static final String TAG = "===KindsMainActivity===";
    /** 更新进度条 */
    public static final int UPDATE_PROGRESSBAR = 1001;
    
    private View titleRightView;
    /**
     * The adapter keeps this same list object from initAdapter onward, so it is cleared and
     * refilled in place rather than replaced, and grid click positions index straight into it.
     */
    private ArrayList<KindItem> mKindsList = new ArrayList<KindItem>();
    private KindsAdView mKindsAdView;
    /**
     * Shared by every sendRequest call; each call overwrites the single mod_name entry before
     * posting.
     */
    private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
    
    private WebView mMarqueeWebView;
    
    private NoticeItem fristNoteItem;
    /**
     * Set only when a notice reply has code "200"; makeBody renders span i from element i and
     * WebviewUtil.reply reads the same element i when that span is tapped.
     */
    private ArrayList<NoticeItem> noticeItems;

    private CanNotScrollGridView mGridView;
    private KindsGridAdapter mGridAdapter;
    
    /**
     * Parallel to kindsIcons: entry i of each array makes tile i, so both must keep the same
     * length and order, because initDateBindView loops over kindsIcons.length and indexes this
     * array with the same i.
     */
    private int[] kindsNameId = { R.string.news, R.string.life,R.string.activites,
                                    R.string.merchant, R.string.tao,
                                    R.string.weather, R.string.traffic, R.string.bicycle,
                                    R.string.weibo
                                };
    
    /**
     * These drawable ids also identify the tiles: jumpKinds switches on the icon id to choose the
     * screen to open.
     */
    private int[] kindsIcons = { R.drawable.news, R.drawable.life, R.drawable.activites,
                                 R.drawable.merchant, R.drawable.tao, R.drawable.weather,
                                 R.drawable.traffic, R.drawable.bicycle, R.drawable.weibo
                                };
    
    private static final int NEWS = 0;
    private static final int LIFE = 1;
    private static final int ACTIVIRES = 2;
    private static final int MERCHANT = 3;
    private static final int TAO = 4;
    private static final int YIPAY = 5;
    private static final int FILM = 6;
    private static final int APP = 7;
    private static final int TRAFFIC = 8;
    private static final int TAXI = 9;
    private static final int BICYCLE = 10;
    private static final int WEATHER = 11;
    private static final int WEIBO = 12;
    private static final int JOB = 13;
    private static final int HELP = 14;
    private static final int PICE = 15;
    private ProgressDialog progressDialog = null;
    
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        };
    };
    /**
     * Whatever the reply (no response, a non-200 code, an empty list or a full one), the marquee
     * page is loaded; makeBody alone picks welcome text or notice titles from noticeItems.
     */
    private Handler noticeHandler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {
            NoticeListResp resp = null;
            if (msg.obj != null && msg.obj instanceof NoticeListResp) {
                resp = (NoticeListResp) msg.obj;
            }
            
            if (resp != null) {
                String errCode = resp.getError();
                if (errCode.equals("200")) {
                    // Only this branch replaces noticeItems, so after a failed reply makeBody uses
                    // whatever list was stored before, which is null before the first success and
                    // so shows the welcome line.
                    noticeItems = resp.getItems();
                    
                    if (ListUtil.isEmpty(noticeItems)) {
                        mMarqueeWebView.loadDataWithBaseURL("file:///android_asset/", makeBody(), "text/html",
                                                            "utf-8", "");
                    } else {
                        mMarqueeWebView.loadDataWithBaseURL("file:///android_asset/", makeBody(), "text/html",
                                                            "utf-8", "");
                    }
                    
                } else {
                    mMarqueeWebView.loadDataWithBaseURL("file:///android_asset/", makeBody(), "text/html", "utf-8",
                                                        "");
                }
                
            } else {
                mMarqueeWebView.loadDataWithBaseURL("file:///android_asset/", makeBody(), "text/html", "utf-8", "");
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version check runs once per activity creation, not on each resume.
        update();
    }
    
    protected void closeProgressDialog() {
        // progressDialog exists only after downClient has run; dismiss does not clear the field,
        // so a later call dismisses the same dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    /**
     * A prompt appears only when the code is "200", an item exists, its apk URL is non-empty and
     * its parsed version code is positive and above GlobalVariable.versionCode. For example, a
     * server value of "12" against an installed 11 opens the dialog, "11" does nothing, and "abc"
     * throws NumberFormatException, which the catch swallows.
     */
    private void dealVersionUpdate(VersionResp resp){
        if (resp != null) {
            String errCode = resp.getError();
            resp.getMsg();
            final VersionItem item = resp.getVersionItem();
            if (errCode.equals("200") && item != null) {
                try {
                    int versionCode = Integer.valueOf(item.getVersionCode());
                    String apkUrl = item.getApkUrl();
                    if (!StringUtil.isEmpty(apkUrl) && versionCode > 0) {
                        if (versionCode > GlobalVariable.versionCode) {
                            
                            updateDialog(mContext, downClientHandler, item);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * The title is the new-version string followed by two tabs and "v" plus the version name, for
     * example ending in "v2.1"; with no version name it is the string alone.
     */
    private void updateDialog(Context mContext, Handler downClientHandler, final VersionItem item) {
        String title = null;
        String type = item.getType();
        String message = item.getDescription();
        if(!StringUtil.isEmpty(item.getVersionName())){
            title = getString(R.string.ysh_new_version)+"\t\t"+"v"+item.getVersionName();
        }else{
            title = getString(R.string.ysh_new_version);
        }
        CommonDialog dialog = new CommonDialog(mContext, title, message,
                new CommonDialog.CancelButton() {
                    @Override
                    public void click() {
                        // An update type of "0" makes cancelling end the activity and the whole
                        // process, so that version cannot be skipped; any other type leaves the
                        // app running.
                        if (type.equals("0")) {
                            KindsMainActivity.this.finish();
                            System.exit(-1);
                        }

                    }
                }, new CommonDialog.OkButton() {
                    @Override
                    public void click() {
                        // Accepting starts the download using the URL and version name from the
                        // same item that was checked.
                        downClient(item.getApkUrl(),item.getVersionName());
                    }
                }, 3);
        dialog.showDialog();
    }
    
    /**
     * 描述:下载客户端线程
     */
    protected void downClient(final String downloadUrl,final String versionName) {
        // The dialog is attached to GlobalVariable.currentActivity and uses the shared key
        // listener, and touches outside it do not cancel it, so it stays up until
        // downClientHandler closes it.
        progressDialog = new ProgressDialog(GlobalVariable.currentActivity);
        progressDialog.setTitle(R.string.update_client_title);
        progressDialog.setMessage(getString(R.string.update_downloading_percent,"0%"));
        progressDialog.setOnKeyListener(GlobalVariable.onKeyListener);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The download runs on a new thread so the request does not run on the main thread;
        // progress and results reach the UI through downClientHandler.
        new Thread() {
            @Override
            public void run() {
                DownClientApkRequest downClientApkRequest = new DownClientApkRequest(
                        mContext, downClientHandler, downloadUrl,versionName);
                try {
                    downClientApkRequest.connetionProcess();
                } catch (Exception e) {
                    // A Toast must be shown from the UI thread, so a thrown exception is reported
                    // through runOnUiThread instead of directly from the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(
                                    R.string.update_client_fail));
                        }
                    });
                }
            }
        }.start();
    }
    
    /**
     * 描述:下载客户端回调处理
     */
    private Handler downClientHandler = new Handler() {
        // Each result code closes the progress dialog before reacting; 1000 carries an Intent in
        // obj that is started, and any code not listed is treated as a failed update.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1000:
                    closeProgressDialog();
                    Intent it = (Intent) msg.obj;
                    startActivity(it);
                    break;
                case 500:
                    closeProgressDialog();
                    showToast(getString(R.string.network_error));
                    break;
                case 2000:
                    closeProgressDialog();
                    showToast(getString(R.string.network_timeout));
                    break;
                case -1:
                case 9999:
                    closeProgressDialog();
                    showToast(getString(R.string.system_error));
                    break;
                case UPDATE_PROGRESSBAR:
                    // Only the message text changes here and the dialog stays open; an arg1 of 45
                    // shows the downloading string formatted with "45%".
                    progressDialog.setMessage(getString(R.string.update_downloading_percent, msg.arg1+"%"));
                    break;
                default:
                    closeProgressDialog();
                    showToast(getString(R.string.update_client_fail));
                    break;
            }
        };
    };
    

    
    /**
     * 升级
     */
    private void update() {
        // The server is told the device type so its reply describes the Android package; the reply
        // goes to updateHandler.
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("device_type", "android");
        HttpRequestUtil.sendHttpPostRequest(this, "clientupdate/clientupdate", reqMap,
                                            VersionResp.class, updateHandler);
    }
    
    private Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every reply first dismisses ProgressUtil's dialog, which is separate from
            // progressDialog; codes other than the four listed, such as 9999, end without a toast.
            ProgressUtil.dismissProgressDialog();
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null && msg.obj instanceof VersionResp) {
                        VersionResp resp = (VersionResp) msg.obj;
                        dealVersionUpdate(resp);
                    }
                    break;
                case 500:
                    Toast.makeText(mContext, R.string.network_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                    Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
                
            }
        };
    };
    
    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.app_name), R.drawable.userinfo, true, false);
        titleRightView = (RelativeLayout) findViewById(R.id.common_title_right);
        mMarqueeWebView = (WebView) findViewById(R.id.my_webview);
        // Passing false clears only the in-memory cache and keeps disk files.
        mMarqueeWebView.clearCache(false);
        // JavaScript must be on because each notice span's onclick calls reply(), which forwards
        // to the interface registered below.
        mMarqueeWebView.getSettings().setJavaScriptEnabled(true);
        
        // The name "JS" must match window.JS in the script built by makeBody, or taps on notices
        // do nothing.
        mMarqueeWebView.addJavascriptInterface(new WebviewUtil(), "JS");
        
        // Returning true marks the long press as handled, so the WebView's own long-press handling
        // does not run on the marquee.
        mMarqueeWebView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        
        mKindsAdView = (KindsAdView) findViewById(R.id.kinds_ad_layout);
        mKindsAdView.setImageLoader(imageLoader);
        
        mGridView = (CanNotScrollGridView) findViewById(R.id.kinds_grid_view);
        
        // Asks for page 1 with a ppp value of 10; noticeHandler receives the reply and fills the
        // marquee.
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("page", "1");
        reqMap.put("ppp", "10");
        
        HttpRequestUtil.sendHttpPostRequest(this, "notice/list", reqMap,
                                            NoticeListResp.class, noticeHandler);
    }
    
    /**
     * Clearing first keeps repeated onResume calls from adding duplicate tiles, and names are read
     * with getString each time. For example, i = 2 pairs the activites name with the activites
     * icon.
     */
    private void initDateBindView() {
        mKindsList.clear();
        for (int i = 0; i < kindsIcons.length; i++) {
            KindItem kindItem = new KindItem();
            kindItem.nameResId = kindsNameId[i];
            kindItem.setName(getString(kindItem.nameResId));
            kindItem.setResId(kindsIcons[i]);
            mKindsList.add(kindItem);
        }
    }
    
    @Override
    public void bindListener() {
        titleRightView.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The guard skips clicks while the list is empty; otherwise the tile's icon id,
                // not its position, decides the target in jumpKinds.
                if (mKindsList != null && mKindsList.size() > 0) {
                    KindItem item = mKindsList.get(position);
                    if (item != null) {
                        jumpKinds(item.getResId());
                    }
                }
                
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set to "appstart" while this screen is shown and cleared to null by the
        // double-back exit in onKeyDown.
        LHYZApplication.existFlag = "appstart";
        InitManager.getInstance().initClient(mContext);
        initDateBindView();
        notifactionData();
        // isViewPagerRun and the ad view's onResume are switched back off in onPause; the null
        // check covers an ad view that initViews has not yet assigned.
        GlobalVariable.isViewPagerRun = true;
        if (mKindsAdView != null) {
            mKindsAdView.onResume();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the shared flag and ad view stay active only while this screen
        // is in the foreground.
        GlobalVariable.isViewPagerRun = false;
        if (mKindsAdView != null) {
            mKindsAdView.onPause();
        }
    }
    
    @Override
    public void getBundle() {
        
    }
    
    @Override
    public int getActivityLayout() {
        return R.layout.kinds_main_activity;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        
            case R.id.common_title_right:
                intent.setClass(this, PersonalCenterActivity.class);
                this.startActivity(intent);
                break;
            
        }
        
    }
    
    /**
     * Each case first reports the tile's localized name to the server, then opens its screen; life
     * also passes tag "other", and weather opens the in-app browser with a fixed page and the
     * weather name as an extra. An id with no case does nothing.
     */
    private void jumpKinds(int resId) {
        Intent intent = new Intent();

        switch (resId) {
            case R.drawable.news:
                sendRequest(getString(R.string.news));
                intent.setClass(KindsMainActivity.this, NewsMainActivity.class);
                startActivity(intent);
                break;
                
            case R.drawable.life:
                
                sendRequest(getString(R.string.life));
                intent.setClass(KindsMainActivity.this, LifeMainActivity.class);
                intent.putExtra("tag", "other");
                startActivity(intent);
                break;
            case R.drawable.activites:
                sendRequest(getString(R.string.activites));
                intent.setClass(KindsMainActivity.this, ActivitiesMainActivity.class);
                startActivity(intent);
                break;
                
            case R.drawable.merchant:
                sendRequest(getString(R.string.merchant));
                intent.setClass(KindsMainActivity.this, MerchantMainActivity.class);
                startActivity(intent);
                break;
            case R.drawable.tao:
                sendRequest(getString(R.string.tao));
                intent.setClass(KindsMainActivity.this, TaoMainActivity.class);
                startActivity(intent);
                break;
            case R.drawable.weather:
                sendRequest(getString(R.string.weather));
                intent.setClass(KindsMainActivity.this, XweiBrowerActivity.class);
                intent.putExtra("lhyz.intent.key", getString(R.string.weather));
                intent.setData(Uri.parse("http://waptianqi.2345.com/yangzhou-58245.htm"));
                startActivity(intent);
                break;

            case R.drawable.weibo:
                sendRequest(getString(R.string.weibo));
                intent.setClass(KindsMainActivity.this, WeiboQuanActivity.class);
                startActivity(intent);
                break;

            case R.drawable.traffic:
                sendRequest(getString(R.string.traffic));
                intent.setClass(KindsMainActivity.this, TrafficMainActivity.class);
                startActivity(intent);
                break;

            case R.drawable.bicycle:
                sendRequest(getString(R.string.bicycle));
                intent.setClass(KindsMainActivity.this, BicycleMainActivity.class);
                startActivity(intent);
                break;
        }
    }
    
    private void sendRequest(String moduleName) {
        // The module name is a localized resource string, so the reported value depends on the
        // device language.
        paramHashMap.put("mod_name", moduleName);
        HttpRequestUtil.sendHttpPostRequest(mContext, "modules/reportdata", paramHashMap,
                                            BicycleUserNoteResp.class, handler);
    }
    
    private void notifactionData() {
        // The adapter is null until initAdapter has run, so this refresh is skipped before then.
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void initAdapter() {
        mGridAdapter = new KindsGridAdapter(mContext);
        mGridAdapter.setList(mKindsList);
        mGridAdapter.setGridView(mGridView);
        mGridView.setAdapter(mGridAdapter);
    }
    
    /**
     * Starts at 0, so the first back press always measures more than 1000 ms and only shows the
     * toast.
     */
    private long mExitTime;
    
    // 对单击Back键退出进行监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果两次按键时间间隔大于1000毫秒，则不退出
            long secondTime = System.currentTimeMillis();
            // Presses at t and t+800 ms exit on the second; presses at t and t+1500 ms show the
            // toast again and restart the timer from the second press.
            if (secondTime - mExitTime > 1000) {
                Toast.makeText(mContext, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
                // 更新mExitTime
                mExitTime = secondTime;
                return true;
            }
            else {
                // The flag is cleared before finishing, and the event still falls through to
                // super.onKeyDown.
                LHYZApplication.existFlag = null;
                this.finish();
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Exposed to page script as window.JS; only methods marked with JavascriptInterface are
     * callable from the page, and they run on the WebView's bridge thread rather than the UI
     * thread.
     */
    public class WebviewUtil {
        @JavascriptInterface
        public void reply(int position) {
            // position is the span index written by makeBody, so it refers to the element at that
            // index in the current noticeItems.
            Intent intent = new Intent(KindsMainActivity.this, NoticeDetailActivity.class);
            intent.putExtra("notice", noticeItems.get(position));
            startActivity(intent);
        }
    }
    
    private String makeBody() {
        // Builds the whole marquee page as one string: a script that forwards reply(i) to the Java
        // bridge, then one tappable span per notice, or a single welcome span with no onclick when
        // the list is null or empty.
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<!doctype html>");
        buffer.append("<html>");
        buffer.append("<head>");
        buffer.append("<meta charset=\"utf-8\">");
        buffer.append("<title>无标题文档</title>");
        
        buffer.append("<script>");
        // The function only hands its argument to window.JS.reply, so the index from each span
        // reaches WebviewUtil.reply unchanged.
        buffer.append("function reply(obj){" + "var position = obj;" + "window.JS.reply(position);" + "}");
        buffer.append("</script>");
        
        buffer.append("</head>");
        buffer.append("<body>");
        buffer.append("<marquee behavior=\"scroll\">");
        buffer.append("<div>");
        
        if (!ListUtil.isEmpty(noticeItems)) {
            // Each span's onclick embeds its own loop index i; String.valueOf turns a null title
            // into the text "null" before it is encoded.
            for (int i = 0; i < noticeItems.size(); i++) {
                // 标题来自服务器，转义后再放入页面
                buffer.append("<span style=\"margin-left:10px; -webkit-tap-highlight-color: rgba(0,0,0,0);\" onclick=\"" + "reply(" + i + ");" + "\">" + TextUtils.htmlEncode(String.valueOf(noticeItems.get(i).getTitle())) + "</span>");
            }
            
        } else {
            buffer.append("<span style=\"margin-left:10px;\">" + "欢迎使用乐活扬州客户端" + "</span>");
        }
        
        buffer.append("</div>");
        buffer.append("</marquee>");
        buffer.append("</body>");
        buffer.append("</html>");
        
        String temp = buffer.toString();
        
        return temp;
    }
    
}
