// Stand-in for the AdMob SDK, which no registry here serves: only what the app calls, no network.
package com.google.android.gms.ads;

/** Told of an ad's lifecycle; each callback does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
