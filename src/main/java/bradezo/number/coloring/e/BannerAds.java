/*
 * Places an adaptive anchored banner in a container view. showBanner sets the activity's layout,
 * posts the load to run after the container is laid out, and returns the expected banner height in
 * pixels. getAdSize takes its width from the container, or from the screen before layout.
 * fitsScreenWidth checks whether a dp width fits the display.
 */
package bradezo.number.coloring.e;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAds {

	public static boolean fitsScreenWidth(int dp, Resources r) {
		//convert dp in pixels
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r
				.getDisplayMetrics());
		//do we have width?
		return r.getDisplayMetrics().widthPixels >= w; 
	}

	private static AdSize getAdSize(Activity a, FrameLayout fl) {
		//determine the width to use for the ad: the container's, or the screen's if not laid out yet
		Display display = a.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.density;
		float adWidthPixels = fl.getWidth();
		// Before layout the container reports width 0, so the full screen width is used instead.
		if (adWidthPixels == 0) {
		    adWidthPixels = outMetrics.widthPixels;
		}
		// Converts pixels back to dp: 1080 px at density 3.0 gives 360 dp.
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(a, adWidth);
	}

	private static void loadBanner(Activity a, AdView adView, FrameLayout fl, String bannerKey) {
		adView = new AdView(a);
		adView.setAdUnitId(bannerKey);
		fl.removeAllViews();
		fl.addView(adView);
		final AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdSize(getAdSize(a, fl));
		adView.loadAd(adRequest);
	}

    public static int showBanner(final AdView adView, Resources r, final Activity a, int viewId, int containerId, final String bannerKey) {
		int height = -1;
    	try {
			a.setContentView(viewId);
		
			final FrameLayout fl = a.findViewById(containerId);
            fl.post(new Runnable() {

                @Override
                public void run() {
                    loadBanner(a, adView, fl, bannerKey);
                }
            });
            // This is measured at once, before the posted load runs, so it usually takes the
            // screen-width path. The dp height is then converted to pixels. Any failure leaves -1.
            height = getAdSize(a, fl).getHeight();
	    	height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, r.getDisplayMetrics());
		} catch (Exception e) {
		}
		return height;
	}
}
