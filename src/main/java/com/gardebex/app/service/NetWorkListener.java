/*
 * Each time a broadcast arrives, updates the app-wide ApplicationEx.isMobile flag from the current
 * connection. It then passes ApplicationEx.getIsDenyNet to the shared ImageLoader, which allows or
 * refuses network downloads accordingly.
 */
package com.gardebex.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;

public class NetWorkListener  extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager  connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo info = connManager.getActiveNetworkInfo();

        // With no active network the flag is false. Mobile is tested before Wi-Fi, so with both
        // connected the flag is true, and if neither reports connected the flag keeps its old
        // value.
        if (info == null)
        {
            ApplicationEx.isMobile = false;
        }
        else if (mobile != null && mobile.isConnected())
        {

            // 2g 3g
            ApplicationEx.isMobile = true;
        } else if (wifi != null && wifi.isConnected())
        {
            ApplicationEx.isMobile = false;
           
        }
        ImageLoader.getInstance().denyNetworkDownloads(ApplicationEx.getIsDenyNet());
    }
}
