// Stand-in for the Unity Ads SDK, which no registry here serves: only what the app calls, no network.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Settings for the ad network, such as consent, gathered by set. */
public class MetaData {
    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        entries.put(key, value);
        return true;
    }

    /** Nothing to hand the settings on to: no ad network is reached. */
    public void commit() {
    }
}
