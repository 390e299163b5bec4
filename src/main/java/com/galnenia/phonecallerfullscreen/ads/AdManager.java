/*
 * Checks the active network through ConnectivityManager on each call; nothing is cached.
 */
package com.galnenia.phonecallerfullscreen.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the network steps (content and ads) can run: true while a connection is up.
 */
public class AdManager {
    private final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // isConnected is false while a network is still connecting.
        return info != null && info.isConnected();
    }
}
