// Stand-in for the Unity Ads SDK, which no registry here serves: only what the app calls, no network.
package com.unity3d.ads.metadata;

import android.content.Context;

/** Settings for the ad network, such as consent; with no network reached they go nowhere. */
public class MetaData {
    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        return true;
    }

    public void commit() {
    }
}
