// Stand-in for the ad service's start-up: there is no ad service to start, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /**
     * The real initialize calls the listener once start-up completes. This stub never calls it.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
