/*
 * Tests for Main's save, share and back-key exit, and for how they depend on the storage
 * permission. Main's start queues a permission request. answerPermission finds that request among
 * the started activities and feeds back a granted, denied or cancelled result before the test
 * acts. Saved files are counted in the ColoringImages folder under external storage. Dialog
 * messages and buttons are reached through the latest shown AlertDialog.
 */
package bradezo.number.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Saving, sharing, leaving, and the storage permission that they need. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageTest {
    /**
     * The one permission requested. It is used in the answer's extras and as a key in the app's
     * preferences.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Main main;

    @Before
    public void start() {
        main = App.startMain();
    }

    @After
    public void allowStorage() {
        // The flag is static and outlives the activity, so each test leaves it granted.
        Main.storageGranted = true;
    }

    /** Answers the system's last permission dialog: granted, denied, or cancelled (no answer). */
    private void answerPermission(int... results) {
        // Skips other started activities until the permission request is found.
        Intent request;
        do {
            request = shadowOf(main).getNextStartedActivity();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction()));
        // No results means no data intent, which the app receives as a cancelled request.
        Intent answer = results.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private static File[] savedFiles() {
        // listFiles returns null when the folder does not exist, and that counts as zero files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "ColoringImages").listFiles();
        return files == null ? new File[0] : files;
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idles after the click so work posted by the button runs before the test checks.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        App.idle();
    }

    @Test
    public void saveWritesThePngAndSaysSo() throws IOException {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        App.tap(main.findViewById(R.id.puzzle), 160, 185);
        main.findViewById(R.id.save).performClick();

        // Main records the path it wrote to. The name is ColorPage followed by digits, ending in
        // .png.
        File file = new File(Main.savedPath);
        assertTrue(file.getName().matches("ColorPage\\d+\\.png"));
        assertEquals("ColoringImages", file.getParentFile().getName());
        Bitmap png;
        try (FileInputStream in = new FileInputStream(file)) {
            png = BitmapFactory.decodeStream(in);
        }
        // The PNG has the drawing area's full size and keeps the fill colour at the tapped point.
        assertEquals(PuzzleView.width, png.getWidth());
        assertEquals(PuzzleView.height, png.getHeight());
        assertEquals(Main.colors[0], png.getPixel(160, 185));
        assertEquals(main.getString(R.string.img_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSavedFileThroughTheFileProvider() throws IOException {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // A file where the folder belongs makes the write fail, and then nothing is shared.
        File folder = new File(Environment.getExternalStorageDirectory(), "ColoringImages");
        // A plain file named ColoringImages takes the folder's place.
        assertTrue(folder.createNewFile());
        main.findViewById(R.id.share).performClick();
        assertNull(App.nextActivity(main));
        // Removing that file lets the second share write and send.
        assertTrue(folder.delete());

        main.findViewById(R.id.share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND. Its stream is a content URI from the
        // app's FileProvider authority, ending in the saved file's name.
        Intent chooser = App.nextActivity(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("bradezo.number.coloring.provider", uri.getAuthority());
        assertEquals(new File(Main.savedPath).getName(), uri.getLastPathSegment());
        // Sharing shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedStorageAsksAgainInsteadOfSavingOrSharing() {
        answerPermission(PackageManager.PERMISSION_DENIED);
        main.findViewById(R.id.save).performClick();
        // Save and share show different request messages after a refusal.
        assertEquals(main.getString(R.string.request_write_permission2), latestDialogMessage());
        main.findViewById(R.id.share).performClick();
        assertEquals(main.getString(R.string.request_write_permission), latestDialogMessage());
        assertNull(App.nextActivity(main));
        // Neither button started anything or wrote a file.
        assertEquals(0, savedFiles().length);

        // OK asks again; a cancelled request counts as refused, a granted one lets save write.
        press(AlertDialog.BUTTON_POSITIVE);
        // After OK a new request is made. Cancelling it leaves save still unable to write.
        answerPermission();
        main.findViewById(R.id.save).performClick();
        assertEquals(0, savedFiles().length);
        // OK again, then a grant, and the next save writes exactly one file.
        press(AlertDialog.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        main.findViewById(R.id.save).performClick();
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void storagePermissionIsAskedOnceAtTheFirstStart() {
        // The first start asks for the permission and stores false under its name, where the
        // default read here is true.
        assertEquals(STORAGE[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(AnalyticsMainApp.prefs.getBoolean(STORAGE[0], true));
        // A second start finds that stored flag and makes no request.
        main = App.startMain();
        assertNull(shadowOf(main).getLastRequestedPermission());
        // Asked before and still not granted: save asks for it instead of writing.
        main.findViewById(R.id.save).performClick();
        assertEquals(main.getString(R.string.request_write_permission2), latestDialogMessage());
        assertEquals(0, savedFiles().length);
    }

    @Test
    public void backAsksThenYesSavesAndLeavesAndStartCloses() {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // The back key is sent straight to onKeyDown and opens the exit dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_msg_coloring), latestDialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Yes saves one file and finishes Main.
        assertEquals(1, savedFiles().length);
        assertTrue(main.isFinishing());
        // A Start built after this finishes itself at once.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(start.isFinishing());
    }

    @Test
    public void backThenNoLeavesWithoutSaving() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // No finishes Main, and the folder stays empty.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, savedFiles().length);
        assertTrue(main.isFinishing());
    }
}
