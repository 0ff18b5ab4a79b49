/*
 * Tests for choosing a picture from the grid, the grid's contents in each colouring mode, and
 * picking a language from Main's dialog. Every MediaPlayer the app creates is captured through its
 * Robolectric shadow, so the tests can check which number clip is playing. Grids are opened
 * through App.openGrid, either from the intent Main started or from one built here.
 */
package bradezo.number.coloring;

import static bradezo.number.coloring.App.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Choosing a picture and a language. Picture 0 is a triangle, picture 1 a square standing on a
 * corner, which reaches (160, 312) where the triangle does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    Main main;
    ShadowMediaPlayer played;

    @Before
    public void start() {
        // The host plays no sound: every clip is taken as a short one, and the last player made is
        // kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played = shadow);
        main = App.startMain();
    }

    /**
     * Checks the newest captured player: its raw resource and whether it has been started.
     */
    private void assertPlaying(int clip) {
        assertEquals(clip, played.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
    }

    @Test
    public void imagesOpensTheGridAndAPickLoadsThatPictureAndPlaysItsNumber() {
        // The triangle is filled first, so the test can show that loading another picture gives a
        // clean canvas.
        App.tap(main.findViewById(R.id.puzzle), 160, 185);
        main.findViewById(R.id.images).performClick();
        // nextActivity skips the permission request that Main's start queues and returns the grid
        // intent.
        choose_book chooser = App.openGrid(App.nextActivity(main));
        RecyclerView rows = chooser.findViewById(R.id.recycler_view);
        // The mode at launch lists 21 pictures.
        assertEquals(21, rows.getAdapter().getItemCount());

        App.tapRow(rows, 1);
        assertEquals(1, Main.numberIndex);
        // Only picture 1's square reaches (160, 312), so black there shows the new picture is
        // drawn.
        assertEquals(0xFF000000, pixel(160, 312));
        assertEquals(0xFFFFFFFF, pixel(160, 185));
        // The clip for number 1 in the language used when none has been stored.
        assertPlaying(R.raw.n1_ar);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void gridListsPicturesOrPatternsByMode() {
        // The mode is a static field, set directly. Mode none lists nothing, and shader lists the
        // 27 patterns that ToolbarTest's pattern grid also shows.
        AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.none;
        RecyclerView rows = App.openGrid(new Intent(main, choose_book.class)).findViewById(R.id.recycler_view);
        assertEquals(0, rows.getAdapter().getItemCount());
        AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.shader;
        rows = App.openGrid(new Intent(main, choose_book.class)).findViewById(R.id.recycler_view);
        assertEquals(27, rows.getAdapter().getItemCount());
    }

    @Test
    public void languagePickIsStoredAndPlaysNumberZeroInIt() {
        main.findViewById(R.id.images).performClick();
        // Switches to picture 1 first, so the return to picture 0 after the language pick can be
        // seen.
        App.tapRow(App.openGrid(App.nextActivity(main)).findViewById(R.id.recycler_view), 1);

        main.findViewById(R.id.lang).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView languages = dialog.getListView();
        assertEquals(23, languages.getAdapter().getCount());
        assertEquals("English", languages.getAdapter().getItem(4));
        // Clicks list position 4, with row id 4.
        languages.performItemClick(languages.getChildAt(4), 4, 4);
        App.idle();

        // The pick is stored under the key "Language" in the app's preferences.
        assertEquals(4, AnalyticsMainApp.prefs.getInt("Language", 0));
        // A language pick goes back to picture 0, so the square's lower corner is no longer drawn.
        assertEquals(0, Main.numberIndex);
        assertEquals(0xFFFFFFFF, pixel(160, 312));
        assertPlaying(R.raw.n0_en);

        // A later start reads the language back.
        main = App.startMain();
        // After a new start, number 7 plays in the stored language, index 4.
        Main.playNumberSound(7);
        assertPlaying(R.raw.n7_en);
    }
}
