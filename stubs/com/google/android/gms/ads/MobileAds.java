// Stand-in for the mobile ads SDK's MobileAds: the ad service can't be had here, so there is
// nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
