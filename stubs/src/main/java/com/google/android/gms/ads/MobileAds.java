// Stand-in for the AdMob SDK, which no registry here serves: only what the app calls, no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Nothing to start: no ad network is reached. */
    public static void initialize(Context context, String appId) {
    }
}
