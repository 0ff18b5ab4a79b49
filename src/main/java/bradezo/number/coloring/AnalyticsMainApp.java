/*
 * Application subclass that opens a private SharedPreferences file at startup, publishes it and
 * one editor through static fields, and initializes the AppLovin SDK.
 */
package bradezo.number.coloring;

import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinSdk;

public class AnalyticsMainApp extends MultiDexApplication 
{
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    public static ColoringMode mode;

    public enum ColoringMode {none, pictures, shader, pattern};

    @Override
    public void onCreate() 
    {
        super.onCreate();

        prefs = getSharedPreferences("AbcColoringPrefsFile",
                MODE_PRIVATE);

        // A single editor is kept for the app's lifetime; edits made through it persist only after
        // commit or apply.
        prefsEditor = prefs.edit();

        AppLovinSdk.initializeSdk(this);
    }
}
