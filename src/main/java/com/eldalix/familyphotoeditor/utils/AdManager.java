/*
 * Lazily creates one shared AdManager and starts loading an interstitial. showInterstitial shows
 * the ad only when it has loaded and a network is connected, then always requests the next one. A
 * load skipped while offline is retried on the next call.
 */
package com.eldalix.familyphotoeditor.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial loaded and shows it after a save, when AdGate allows ads.
 */
public class AdManager {
    static AdManager instance;

    private AdGate adGate;
    InterstitialAd interstitialAd;

    private AdManager(Context context) {
        adGate = new AdGate(context);
        interstitialAd = new InterstitialAd(context);
        loadInterstitial();
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the singleton never holds an activity.
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    private void loadInterstitial() {
        if (adGate.isAdEnabled()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showInterstitial() {
        if (adGate.isAdEnabled() && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        loadInterstitial();
    }
}
