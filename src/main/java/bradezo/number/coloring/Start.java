/*
 * Launch screen that sets up interstitial ads and then opens Main. It marks user consent as not
 * given in two ad SDKs, reads a show countdown and a minimum show period from shared preferences,
 * creates one shared InterstitialAd and starts loading it, then starts Main in a new task. Static
 * fields hold the ad and its timing state, so other screens can call showAdIfDue once onCreate has
 * run.
 */
package bradezo.number.coloring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.metadata.MetaData;

public class Start extends Activity {
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	public static String bannerAdUnitId = "YOUR_AD_UNIT_ID_1";
	public static InterstitialAd interstitialAd;
	private static AdRequest adRequest;
	public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Calls left before showAdIfDue shows an ad. It is reset to 3 after each show.
	 */
	public static int interstitialCountdown;
	@SuppressLint("StaticFieldLeak")
	static Activity currentActivity;
	private long lastPauseTime = 0;
	/**
	 * elapsedRealtime of the last show, measured against showPeriod.
	 */
	public static long lastShowTime;
	public static long showPeriod = 1000L * 60L;
	/**
	 * Loads the shared ad with a request tagged for families, under the age of consent and G-rated
	 * content. Before onCreate has created the ad, it returns without doing anything.
	 */
	public static void loadInterstitial() {
		if(interstitialAd == null)return;
		Bundle extras;
		try {
				extras = new Bundle();
				extras.putBoolean("is_designed_for_families", true);
				extras.putBoolean("tag_for_under_age_of_consent", true);
				extras.putString("max_ad_content_rating", "G");
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
			return;
		}
		try {
			 adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)

			 	.build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Shows the interstitial after a number of calls or once the show period has passed
	static void showAdIfDue(){
      // The pre-decrement uses up one count on every call. With a count of 3, the third call shows
      // the ad. The time test can fire sooner: for example, 61 seconds after the last show with
      // the count still at 2.
      if(--interstitialCountdown==0||SystemClock.elapsedRealtime() -
          lastShowTime>=showPeriod) {

          lastShowTime=SystemClock.elapsedRealtime();
          interstitialCountdown=3;
          try {
              // If no ad has loaded yet, nothing is shown, but the timer and countdown are still
              // reset and a fresh load is requested.
              if (interstitialAd.isLoaded()) interstitialAd.show();
              loadInterstitial();


          } catch (NullPointerException e) {
              e.printStackTrace();
          }
      }
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	private Configuration configuration;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

		System.gc();

		appContext = getApplicationContext();
		final MetaData gdprMetaData = new MetaData(this);
		gdprMetaData.set("gdpr.consent", false);
		gdprMetaData.commit();
		AppLovinPrivacySettings.setHasUserConsent(false,appContext);
		try {
			// Falls back to 3 when the preferences object is null.
			interstitialCountdown = AnalyticsMainApp.prefs.getInt("CountToNextInterstitialShow", 3);
		} catch (java.lang.NullPointerException e) {

			interstitialCountdown = 3;
		}
		configuration = getResources().getConfiguration();





		currentActivity = this;
            lastShowTime = SystemClock.elapsedRealtime();
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

            // Backdating by one minute makes the default period count as already passed, so the
            // first showAdIfDue call can show an ad straight away.
            Start.lastShowTime = SystemClock.elapsedRealtime() - 1000L * 60L;
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {
                }
            });


			try {

				Bundle extras=new Bundle();

				extras.putBoolean("is_designed_for_families", true);
				extras.putBoolean("tag_for_under_age_of_consent", true);
				extras.putString("max_ad_content_rating","G");
				AdRequest request= new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						 .build();
				interstitialAd.loadAd(request);
			}catch (Exception e){

				e.printStackTrace();
			}
            loadInterstitial();


            // Unlike the guarded read above, these reads need AnalyticsMainApp.prefs to be set.
            interstitialCountdown = AnalyticsMainApp.prefs.getInt("CountToNextInterstitialShow", 3);
			showPeriod = AnalyticsMainApp.prefs.getLong("InterstitialShowPeriod", 1000L * 60L);
        try {
            Intent mainIntent = new Intent(this, Main.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // After Main has flagged an exit, returning to this screen closes it instead of showing it
        // again.
        if (Main.exiting)
            finish();
    }
}
