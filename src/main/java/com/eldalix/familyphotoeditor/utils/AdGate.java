package com.eldalix.familyphotoeditor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether ads are shown: only with a connected network, since a banner can't load
 * without one.
 */
public class AdGate {
    private Context context;

    public AdGate(Context context) {
        this.context = context;
    }

    public boolean isAdEnabled() {
        // Checked on every call, so ads follow the network as it comes and goes.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return network != null && network.isConnected();
    }
}
