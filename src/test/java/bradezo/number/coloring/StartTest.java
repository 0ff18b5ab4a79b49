/*
 * Tests for the app's launch into Main with picture 0, the interstitial ad timing in Start's
 * static state, and the banner's effect on the drawing area's height. Each test opens Main through
 * App.startMain, which goes through the launcher activity as Android would.
 */
package bradezo.number.coloring;

import static bradezo.number.coloring.App.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, its interstitial and its banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainWithPictureZero() {
        Main main = App.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.horizontalScrollView1).getVisibility());
        // At launch slot 0 is selected and brush mode 1, the fill, is active.
        assertEquals(0, Main.colorIndex);
        assertEquals(1, Main.brushMode);
        // Picture 0 is a triangle around the middle of the drawing area: white inside, its base
        // outlined in black.
        assertEquals(0xFFFFFFFF, pixel(160, 185));
        assertEquals(0xFF000000, pixel(160, 248));
        // Prints the drawing area's size, in pixels, to the test output.
        System.out.println("Main opened: picture 0 drawn on " + PuzzleView.width + "x" + PuzzleView.height);
    }

    @Test
    public void interstitialShowsWhenThePeriodHasPassedOrOnTheThirdCall() {
        App.startMain();
        // A one-element array, so the anonymous listener can count into it.
        int[] shown = {0};
        // Each close of the interstitial is counted as one show.
        Start.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
            }
        });
        // Start dates the last show a period back, so the first call is due.
        Start.showAdIfDue();
        assertEquals(1, shown[0]);
        // A show resets the countdown to 3 and records the current time as the last show.
        assertEquals(3, Start.interstitialCountdown);
        assertEquals(SystemClock.elapsedRealtime(), Start.lastShowTime);
        assertTrue("the next one is requested", Start.interstitialAd.isLoaded());

        // The clock does not move, so the period cannot pass. The countdown alone decides: two
        // calls count down without showing, and the third shows.
        Start.showAdIfDue();
        Start.showAdIfDue();
        assertEquals(1, shown[0]);
        Start.showAdIfDue();
        assertEquals(2, shown[0]);
        assertEquals(3, Start.interstitialCountdown);
    }

    @Test
    public void bannerTakesItsHeightOffTheDrawingArea() {
        Main main = App.startMain();
        FrameLayout container = main.findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        int banner = container.getChildAt(0).getHeight();
        assertEquals(Main.bannerHeight, banner);
        int toolbar = main.findViewById(R.id.horizontalScrollView1).getHeight();
        // The drawing area gets the screen height minus the toolbar and the banner.
        assertEquals(main.getResources().getDisplayMetrics().heightPixels - toolbar - banner, PuzzleView.height);
    }
}
