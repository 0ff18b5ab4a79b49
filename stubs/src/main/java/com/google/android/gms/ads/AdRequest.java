// Stand-in for the AdMob SDK, which no registry here serves: only what the app calls, no network.
package com.google.android.gms.ads;

import android.os.Bundle;

/** One ad request. No network is asked, so the extras for each mediation network go nowhere. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
