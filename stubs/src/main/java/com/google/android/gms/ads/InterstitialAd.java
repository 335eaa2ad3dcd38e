/*
 * Stand-in for AdMob's interstitial ads, which no registry here serves. There is no ad network:
 * it shows nothing and logs each request with its personalization under the tag "InterstitialAd".
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.util.Log;

public final class InterstitialAd {
    public static final String TAG = "InterstitialAd";

    private InterstitialAd() {
    }

    /**
     * Shows no ad; AdMob's interstitial displays a full-screen ad.
     */
    public static void show(Activity activity, boolean personalized) {
        Log.i(TAG, "interstitial requested by " + activity.getLocalClassName() + ", personalized=" + personalized);
    }
}
