/*
 * Application singleton that prepares shared state when the process starts. In onCreate it
 * installs a crash handler, restores the saved login, loads key==value settings from a raw
 * resource into systemInfo and the URL fields, and reads the WebView user agent. It then sets up
 * WXAPI and ImageLoader and sends asynchronous GET requests. Handlers for those requests cache the
 * raw responses in SharedPreferences. Activities register through addActivity so that exit() can
 * finish every one still alive.
 */
package com.syvafen.lhyz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.AreaListResp;
import com.syvafen.lhyz.logic.model.response.KindsListResp;
import com.syvafen.lhyz.logic.model.response.MealResp;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LogX;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.UEHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class LHYZApplication extends FrontiaApplication {

	private final String TAG = "===YshPBApplication===";

	/**
	 * Filled by getSystemConfig; for example a line a==b stores key a with value b.
	 */
	private Hashtable<String, String> systemInfo;

	/**
	 * Set in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static LHYZApplication instance;

	private String requestUrl;
	private String requestHttpsUrl;
	private String requestUploadPictureUrl;
	private String requestUploadVideoUrl;

	/**
	 * Loaded from LoginUtil at startup; public and mutable, so other code may replace it.
	 */
	public UserItem loginUserItem;

	private UEHandler ueHandler;

	public static String existFlag = null;

	/**
	 * 存取saveview
	 */
	public static HashMap<String, Bitmap> imagesCache;

	private int currencySymbol = 0;

	public static LHYZApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Resets the static upload-cancel flag at every process start, since statics survive only
		// while the process lives.
		ProgressUtil.isUploadCancel = false;
		this.systemInfo = new Hashtable<String, String>();

		// A fresh empty map is made on each process start and is shared by every user of the
		// static field.
		imagesCache = new HashMap<String, Bitmap>();

		/**
		 * 异常捕获接口
		 */
		ueHandler = new UEHandler();
		// Becomes the handler for any thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(ueHandler);

		// Login and config are read synchronously, before any request is sent.
		getUserPreference();
		getSystemConfig();

		// Creates a WebView, so it relies on onCreate running on the main thread.
		initPhoneParams(this);
		
		// 将App注册到微信
		initWeiXinApi();
		
		initImageLoader(getApplicationContext());
		
		//初始化地区数据
		initAreaData();
		// The asset seed is written here, before the category request is sent; kindsHandler can
		// only run after onCreate returns, so a later network result overwrites the seed.
		initAssetsData();
		initMealData();
		
		//运动和活动关键词
        HttpRequestUtil.sendHttpGetRequest(getApplicationContext(), "category/list", KindsListResp.class, kindsHandler, true);
	}
	
	/**
	 * 初始化获取用户 登录信息
	 * <p Function: getUserPreference</p>
	 * <p Description: </p>
	 */
	private void getUserPreference() {

		// 从sharedPreference中获取上次登录的用户信息
		loginUserItem = LoginUtil.getLoginInfo(this);

	}

	/**
	 * Static, so any context can configure the global ImageLoader; priority NORM_PRIORITY - 2
	 * equals 3, LIFO loads the newest request first, and MD5 names the disk-cache files.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
    private void initWeiXinApi() {
    	// The created API object is kept in mWXapi and registered under the same app id.
    	mWXapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
        mWXapi.registerApp("YOUR_WX_APP_ID");
    }
    
    /**
     * 初始化UA
     * @param mAty
     *
     */
    private void initPhoneParams(Context mAty){
		// A temporary WebView is built only to read the default user agent into GlobalVariable.uA,
		// then destroyed at once.
		WebView wv = new WebView(mAty);
		WebSettings webset = wv.getSettings();
		GlobalVariable.uA = webset.getUserAgentString();
		wv.destroy();
    }
	
	/**
	 * 初始化体育项目Json数据
	 */
	private void initAssetsData(){
		// The empty default means that a missing key and an empty stored value are both treated as
		// no data.
		String assetsData = SharedPreferencesUtil.getSharedPreferences(getApplicationContext(), "sp_key_assets_data", "");
		boolean flag = TextUtils.isEmpty(assetsData);
		// 不存在数据
		try {
			if (flag) {
				InputStreamReader inputReader = null;
				// readLine drops line terminators, so the saved JSON is every line of the asset
				// joined with no separators.
				inputReader = new InputStreamReader(getResources().getAssets().open("home_kinds.json"));

				BufferedReader bufReader = new BufferedReader(inputReader);

				String line = "";
				String Result = "";

				try {
					while ((line = bufReader.readLine()) != null)
						Result += line;
				} finally {
					// Closing the BufferedReader also closes the asset stream under it.
					bufReader.close();
				}
				SharedPreferencesUtil.saveSharedPreferences(getApplicationContext(), "sp_key_assets_data", Result);
			}
		} catch (Exception e) {
			// On failure nothing is saved, so the seed is tried again on the next start.
			LogX.getInstance().e(TAG, e.toString());
		}
	}

	/**
	 * Created on the main thread, so messages arrive on the main looper; for what 1000, msg.obj is
	 * cast to String and stored raw under sp_key_meal_data, and any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mealListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1000: //成功
					SharedPreferencesUtil.saveSharedPreferences(getApplicationContext(),
							"sp_key_meal_data", (String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Same pattern as mealListHandler, but the response is stored under sp_key_area_data.
	 */
	@SuppressLint("HandlerLeak")
	private Handler areaListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1000: //成功
					SharedPreferencesUtil.saveSharedPreferences(getApplicationContext(),
							"sp_key_area_data",(String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Unlike the other handlers, it skips a null or empty payload, so a blank response never wipes
	 * the seeded asset data.
	 */
	@SuppressLint("HandlerLeak")
	private Handler kindsHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1000: //成功
					if(null != msg.obj){
                        String dataStr = (String) msg.obj;
						if(!StringUtil.isEmpty(dataStr)){
                            SharedPreferencesUtil.saveSharedPreferences(getApplicationContext(),
                                    "sp_key_assets_data",dataStr);
                        }
					}
					
					break;
				default:
					break;
			}
		}
	};
	
	private void initMealData() {
		HttpRequestUtil.sendHttpGetRequest(getApplicationContext(),
				"/category/attrs", MealResp.class,
				mealListHandler,true);
	}

	private void initAreaData() {
		HttpRequestUtil.sendHttpGetRequest(getApplicationContext(),
				"news/region", AreaListResp.class,
				areaListHandler,true);
	}

	private IWXAPI mWXapi;
	/**
	 * 从systme文件中获取系统私有的配置信息
	 * <p Function: getSystemConfig</p>
	 * <p Description: </p>
	 */
	private void getSystemConfig() {

		// R.raw.system holds lines of the form key==value, separated by CRLF.
		InputStream is = this.getApplicationContext().getResources().openRawResource(R.raw.system);
		try {
			// The whole resource is read in one call into a buffer sized by available().
			int len = is.available();
			byte[] buffer = new byte[len];
			is.read(buffer);
			String s = new String(buffer);
			String[] temps = s.split("\r\n");

			for (String temp : temps) {
				// Only the first two "==" parts are used; for example k==v==w stores k with value
				// v.
				String[] array = temp.split("==");
				systemInfo.put(array[0], array[1].replace("\r\n", ""));
			}

			// Each URL stays null if its key is absent from the file.
			requestUrl = systemInfo.get("yshpb_request_url");
		    requestHttpsUrl = systemInfo.get("yshpb_https_request_url");

			requestUploadPictureUrl = systemInfo.get("yshpb_upload_picture_request_url");
			requestUploadVideoUrl = systemInfo.get("yshpb_upload_video_request_url");
			
			String exp = systemInfo.get("yshpb_info_log_record");
			// Only the exact value "1" turns on info logging, and it is never turned off here.
			if ("1".equals(exp)) {
				LogX.infoFlag = true;
			}
		} catch (IOException e) {
			// An IOException leaves the URL fields null, while any entries already parsed stay in
			// systemInfo.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the live table, so changes made by callers are seen by the whole app.
	 */
	public Hashtable<String, String> getSystemInfo() {
		return this.systemInfo;
	}


	/**
	 * Activities are held weakly, so a destroyed one can be collected; exit() finishes those still held.
	 */
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	/**
	 * Each call adds a new entry, so an activity added twice is held twice.
	 */
	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes each tracked activity still reachable; entries already cleared by GC are skipped.
	 */
	public void exit() {
		for (WeakReference<Activity> reference : activities) {
			Activity activity = reference.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * 获取接口地址
	 * 
	 * @return
	 */
	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * 获取平板下载的默认保存路径
	 * 
	 * @return
	 */
	public String getDownloadSavePath() {
		return "/mnt/sdcard/com.syvafen.lhyz/DownLoad/";
	}


	/**
	 * Defaults to an empty city name and id "1"; public fields that other code may overwrite.
	 */
	public String cityName = "";
	public String cityId = "1";

	public int getCurrencySymbol() {
		return currencySymbol;
	}

	public String getRequestHttpsUrl() {
		return requestHttpsUrl;
	}
	
	/**
	 * Overrides the value loaded from the system resource for the rest of the process.
	 */
	public void setRequestHttpsUrl(String requestHttpsUrl) {
		this.requestHttpsUrl = requestHttpsUrl;
	}
	
	/**
	 * 获取上传图片 接口地址
	 * 
	 * @return
	 */
	public String getRequestUploadPictureUrl() {
		return requestUploadPictureUrl;
	}

	/**
	 * 获取上传视频 接口地址
	 * 
	 * @return
	 */
	public String getRequestUploadVideoUrl() {
		return requestUploadVideoUrl;
	}
}
