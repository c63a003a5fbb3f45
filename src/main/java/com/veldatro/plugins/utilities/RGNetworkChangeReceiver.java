package com.veldatro.plugins.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldatro.plugins.internetcheck.RGInternetConnectionUtil;

/**
 * Registered at run time by RGInternetConnectionUtil for "android.net.conn.CONNECTIVITY_CHANGE";
 * every network change is handed back to it.
 */
public class RGNetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RGPluginsLog.d("RGInternetPlugin", "RGNetworkChangeReceiver.onReceive()->>Network Changed");
        // The intent is not read, so onNetworkChange has to find the current state itself and runs
        // on every change, losses included.
        RGInternetConnectionUtil.onNetworkChange(context);
    }
}
