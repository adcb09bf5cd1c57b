/*
 * Reports whether the mobile or the Wi-Fi network is in the CONNECTED state, and shows a short
 * toast when neither is.
 */
package com.syvafen.lhyz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.syvafen.lhyz.R;

/**
 * 功能：检测网络是否连接 </br>
 */
public class NetworkState {

    /**
     * 功能：判断网络是否连接 </br>
     * @param context
     * @return 是否连接
     */
    public static boolean isConnect(Context context) {
        boolean connect = false;

        // If the connectivity service lookup returns null, the method returns false without
        // showing a toast.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State gprs = null;
        if (conn != null) {

            // Each network type is null-checked because getNetworkInfo returns null for a type the
            // device lacks; a null state never equals CONNECTED.
            if(conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null)
            {
                gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }
            NetworkInfo.State wifi = null;
            if(conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null)
            {
                wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }

            if (gprs == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED)
            {
                connect = true;
            } else {
                connect = false;
                // Toast needs a Looper thread, normally the main thread, to show.
                Toast.makeText(context, R.string.network_not_open, Toast.LENGTH_SHORT).show();
            }

        }
        return connect;
    }
}
