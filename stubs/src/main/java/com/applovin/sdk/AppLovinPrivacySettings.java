// Stand-in for the AppLovin SDK, which no registry here serves: only what the app calls, no network.
package com.applovin.sdk;

import android.content.Context;

/** The user's consent to personalised ads; with no network reached it goes nowhere. */
public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
