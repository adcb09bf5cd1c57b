/*
 * Keeps installed-app records in a database through one shared GoodAppManager, and mirrors them in
 * a static map keyed by package name for quick lookups. Every database method first runs
 * initDBHelper, then passes its Context and arguments to GoodAppDBHelper. getSimpAppsFromDb
 * replaces the map, addAppInfo2Cache adds to it, and isExistInDbByPName reads only the map, so it
 * answers false until one of the other two has run. Separately, getInstalledAppsInfo scans the
 * device through PackageManager and turns each kept app into a GoodAppItem holding an icon Bitmap,
 * label, package name and version.
 */
package com.syvafen.lhyz.ui.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.syvafen.lhyz.logic.model.GoodAppItem;
import com.syvafen.lhyz.service.database.GoodAppDBHelper;
import com.syvafen.lhyz.util.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodAppManager {

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static GoodAppManager manager = null;

    private GoodAppDBHelper dbHelper = null;

    private static final String TAG = "===GoodAppManager===";

    /**
     * Static, so it is shared across calls; it stays null until getSimpAppsFromDb or
     * addAppInfo2Cache fills it.
     */
    private static HashMap<String, GoodAppItem> hashMap = null;

    private GoodAppManager() {
        if (dbHelper == null) {
            dbHelper = new GoodAppDBHelper();
        }
    }

    public static GoodAppManager getInstance() {
        if (manager == null) {
            manager = new GoodAppManager();
        }
        return manager;
    }

    /**
     * Recreates the helper if the field is null, so no database method depends on the constructor
     * having set it.
     */
    private void initDBHelper() {
        if (dbHelper == null) {
            dbHelper = new GoodAppDBHelper();
        }
    }

    /**
     * 从数据库中获取普通应用数据
     */
    public ArrayList<GoodAppItem> getNormalApps(Context mContext) {
        initDBHelper();
        return dbHelper.getAllGoodApp(mContext);
    }

    /**
     * 删除单个应用
     */
    public void deleteNormalApp(Context mContext, String packageName) {
        initDBHelper();
        dbHelper.deleteByPackage(mContext, packageName);
    }

    /**
     * 删除数据库中所有应用
     */
    public void deleteAll(Context mContext) {
        initDBHelper();
        dbHelper.deleteAll(mContext);
    }

    /**
     * 将单个应用添加至数据库
     */
    public void addItem2DB(Context mContext, GoodAppItem item) {
        initDBHelper();
        dbHelper.addToDB(mContext, item);
    }

    /**
     * 从数据库中获取所有数据
     */
    public void getSimpAppsFromDb(Context mContext) {
        initDBHelper();
        // Replaces the whole cache with the helper's result, which drops entries added earlier
        // through addAppInfo2Cache.
        hashMap = dbHelper.getSimpAppsFromDb(mContext);
    }

    /**
     * 判断是否已缓存该packageName
     */
    public boolean isExistInDbByPName(String packageName) {
        // A null or empty name, or a cache that is null or empty, gives false without a lookup.
        if (!TextUtils.isEmpty(packageName) && hashMap != null && !hashMap.isEmpty()) {
            return hashMap.containsKey(packageName);
        }
        return false;

    }

    /**
     * 将单个应用数据添加到缓存中
     */
    public void addAppInfo2Cache(GoodAppItem item) {
        // Items without a package name are ignored because the name is the map key; a later item
        // with the same name overwrites the earlier one.
        if (item != null && !TextUtils.isEmpty(item.packageName)) {
            if (hashMap == null) {
                hashMap = new HashMap<String, GoodAppItem>();
            }
            hashMap.put(item.packageName, item);
        }
    }

    /**
     * 打开App应用
     */
    public void openApk(Context context, String packageName) {
        LogX.getInstance().d(TAG, "open Apk of packageName " + packageName);
        PackageManager packageManager;
        Intent intent;
        // Any exception from the lookup or the launch is logged and not rethrown, so callers get
        // no signal that the app did not open.
        try {
            packageManager = context.getPackageManager();
            intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            LogX.getInstance().e(TAG, "open apk exception");
        }

    }

    /**
     * 获得所有安装的应用的数据
     */
    private List<PackageInfo> getAllInstalledApps(Context context) {
        synchronized (this) {
            List<PackageInfo> apps = new ArrayList<PackageInfo>();
            PackageManager pckMan = context.getPackageManager();
            List<PackageInfo> paklist = pckMan.getInstalledPackages(0);
            int size = paklist.size();
            // Keeps, in PackageManager order, every package except this app's own that either
            // lacks FLAG_SYSTEM or is an updated system app.
            for (int i = 0; i < size; i++) {
                PackageInfo pak = (PackageInfo) paklist.get(i);
                if ("com.syvafen.lhyz".equals(pak.applicationInfo.packageName)) {
                    continue;
                }
                // 判断是否为非系统预装的应用程序,将此句去掉，则显示系统应用
                if ((pak.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (pak.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // customs applications
                    apps.add(pak);
                }
            }
            return apps;
        }
    }

    /**
     * 处理数据
     */
    public ArrayList<GoodAppItem> getInstalledAppsInfo(Context context) {
        ArrayList<GoodAppItem> installedList = new ArrayList<GoodAppItem>();
        Drawable currentDrawable = null;
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> appList = getAllInstalledApps(context);
        int size = appList.size();
        PackageInfo pinfo;
        GoodAppItem item;
        Drawable drawable;
        for (int i = 0; i < size; i++) {
            // Reset on each pass so the state image of the previous app's icon is not reused.
            currentDrawable = null;
            pinfo = appList.get(i);
            item = new GoodAppItem();
            drawable = pManager.getApplicationIcon(pinfo.applicationInfo);
            // For a StateListDrawable, the image for its current state decides which branch runs
            // below.
            if (drawable instanceof StateListDrawable) {
                StateListDrawable sdrable = (StateListDrawable) drawable;
                currentDrawable = sdrable.getCurrent();
            }
            // Icons that are not bitmaps (nine-patch, adaptive, ...) are drawn into a new bitmap at
            // intrinsic size. Translucent icons get ARGB_8888 and opaque ones RGB_565.
            if (!((currentDrawable != null ? currentDrawable : drawable) instanceof BitmapDrawable)) {
                // Renders the full drawable, not the state image, at the drawable's intrinsic
                // size.
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
                item.appIcon = bitmap;
            } else {
                if (currentDrawable != null) {
                    drawable = currentDrawable;
                }
                // Takes the existing bitmap directly, preferring the state image when there is
                // one.
                item.appIcon = ((BitmapDrawable) drawable).getBitmap();
            }
            // Leading and trailing whitespace is trimmed from the label.
            item.appName = pManager.getApplicationLabel(pinfo.applicationInfo).toString().trim();
            item.packageName = pinfo.applicationInfo.packageName;
            item.version = pinfo.versionName;
            installedList.add(item);
        }
        return installedList;
    }
}
