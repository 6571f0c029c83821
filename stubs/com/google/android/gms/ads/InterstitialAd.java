// Stand-in for the mobile ads SDK's full-screen InterstitialAd: the ad service can't be had here.
// A request "loads" on the main thread's next turn; showing a loaded ad uses it up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing, unlike the SDK; it only marks the ad used.
     */
    public void show() {
        loaded = false;
    }
}
