// Stand-in for the AppLovin SDK, which no registry here serves: only what the app calls, no network.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /** Nothing to start: no ad network is reached. */
    public static void initializeSdk(Context context) {
    }
}
