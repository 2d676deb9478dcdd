/*
 * Asks the system ConnectivityManager whether a network is connected. It uses the context held by
 * EasyHttpClientManager, so that manager must already have one.
 */
package com.zalnerix.util.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnerix.util.net.manager.EasyHttpClientManager;

public class EasyNetworkUtils {

    /**
     * True while a network is connected.
     */
    public static boolean isNetWorkOnLine() {
        ConnectivityManager manager = (ConnectivityManager) EasyHttpClientManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
