/*
 * Maps each supported third-party app entry, keyed by its name string resource id, to a download
 * URL and a package name, and answers whether that app is installed, fully downloaded, partly
 * downloaded or waiting. One lazily created instance builds both maps once from three parallel
 * arrays. The download checks read records from DownloadTaskManager, each keyed by the decimal
 * string of the resource id: completed records for isDownloaded and getDownloadedSavePath, and
 * unfinished ones for isDownloadedPart and isDownloadedWait.
 */
package com.syvafen.lhyz.ui.kinds;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.download.DownloadTaskManager;
import com.syvafen.lhyz.logic.model.DownloadItem;
import com.syvafen.lhyz.util.FileUtil;

import java.util.HashMap;

/**
 * 
 * 模块 :常用服务 <BR>
 * DESCRIPTION :第三方平台管理类
 * 
 */
@SuppressWarnings("all")
public class ThirdAppManager {

	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static ThirdAppManager manager = null;
	/**
	 * Parallel to kindsDownloadUrls and appPackageNames: index i of each array describes the same
	 * app, and the loops in initDate run over this array's length, so the other two must be at
	 * least as long.
	 */
	private int[] kindsNameIds = { R.string.yipay, R.string.film, R.string.taxi,
			R.string.job, R.string.help,R.string.pice,R.string.lhyz_traffic_road_traffic
	};
	private String[] kindsDownloadUrls = {
			"http://client.bestpay.com.cn:8928/mepf_infdl/fDownc?channelId=300500&type=1_1",
			"http://apk.91.com/soft/Controller.ashx?Action=Download&id=40612161&m=9526feb61e9d266d3fea29f02600e955",
			"http://apk.91.com/soft/Controller.ashx?Action=Download&id=40022397&m=dee6992948e2c13b249021ca2f65aadc",
			"http://203.0.113.1:18091/yzjyy/down/jobqzt.apk",
			"http://203.0.113.2:8081/file/version/yzmobileclient.apk",
			"http://203.0.113.3:8090/wjy/android/version/YZWJY.apk",
			"http://gdown.baidu.com/data/wisegame/19623df732c48775/tianyikanjiaotong_17.apk"
			
	};
	private String[] appPackageNames = {"com.chinatelecom.bestpayclient",
			"com.eshore.efilm",
			"com.pickride.pickride.cn_yzjc_10250",
			"com.yifeng.qzt",
			"com.jsict.platform.client.yzmobile_pub",
			"com.yifeng.yzwjy.ui",
			"com.junze.traffic.ui"
			
	};   
	/**
	 * Resource id to download URL, and below it resource id to package name, both filled once in
	 * initDate.
	 */
	private HashMap<Integer, String> appMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> appPackageNameMap = new HashMap<Integer, String>();
	private DownloadTaskManager downloadManager;

	private ThirdAppManager() {
		initDate();
	}

	public static ThirdAppManager getInstance() {
		if (manager == null) {
			manager = new ThirdAppManager();
		}
		return manager;
	}

	private void initDate() {
		downloadManager = DownloadTaskManager.getInstance();
		// res/raw/system 的 yshpb_app_download_url 指定下载服务器时，从那里下载“包名.apk”
		String downloadHost = LHYZApplication.getInstance().getSystemInfo().get("yshpb_app_download_url");
		for (int i = 0; i < kindsNameIds.length; i++) {
			appMap.put(kindsNameIds[i], downloadHost == null ? this.kindsDownloadUrls[i] : downloadHost + appPackageNames[i] + ".apk");
		}
		
		for (int i = 0; i < kindsNameIds.length; i++) {
			appPackageNameMap.put(kindsNameIds[i], this.appPackageNames[i]);
		}
	}

	public String getDownloadUrl(int kendsNameId) {
		// Null for any id outside the table.
		return appMap.containsKey(kendsNameId) ? appMap.get(kendsNameId) : null;
	}
	
	public String getPackageName(int kendsNameId) {
		return appPackageNameMap.containsKey(kendsNameId) ? appPackageNameMap.get(kendsNameId) : null;
	}
	
	/**
	 * 判断是否安装过第三方应用
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// The lookup throws NameNotFoundException for an absent package, and that exception is
			// the not-installed signal.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	public boolean isDownloaded(Context context, int kindnameResId) {
		DownloadItem downloadItem = downloadManager.getDownloadedAppItem(context, new StringBuilder().append(kindnameResId).toString());
		// A completed record counts only if its save path is non-empty and passes
		// FileUtil.dirIsExist.
		if(downloadItem!=null&&!TextUtils.isEmpty(downloadItem.mp3SavePath)&&FileUtil.dirIsExist(downloadItem.mp3SavePath)) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getDownloadedSavePath(Context context, int kindnameResId) {
		DownloadItem downloadItem = downloadManager.getDownloadedAppItem(context, new StringBuilder().append(kindnameResId).toString());
		if(downloadItem!=null&&!TextUtils.isEmpty(downloadItem.mp3SavePath)&&FileUtil.dirIsExist(downloadItem.mp3SavePath)) {
			return downloadItem.mp3SavePath;
		} else {
			// Returns an empty string, not null, when the check fails.
			return "";
		}
	}
	
	public boolean isDownloadedPart(Context context, int kindnameResId) {
		// The same file test as isDownloaded, applied to the unfinished task record instead of the
		// completed one.
		DownloadItem downloadItem = downloadManager.getDownloadingItem(context, new StringBuilder().append(kindnameResId).toString());
		if(downloadItem!=null&&!TextUtils.isEmpty(downloadItem.mp3SavePath)&&FileUtil.dirIsExist(downloadItem.mp3SavePath)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDownloadedWait(Context context, int kindnameResId) {
		DownloadItem downloadItem = downloadManager.getDownloadingItem(context, new StringBuilder().append(kindnameResId).toString());
		if(downloadItem!=null) {
			// 等待下载或暂停
			if(downloadItem.status==2||downloadItem.status==7) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
