package bradezo.number.coloring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does and drives its views as a finger would. */
final class App {
    private App() {
    }

    /** Launches the manifest's launcher activity and opens the Main that it starts. */
    static Main startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("bradezo.number.coloring");
        assertEquals(Start.class.getName(), launch.getComponent().getClassName());
        Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
        Main main = Robolectric.buildActivity(Main.class, nextActivity(start)).setup().get();
        idle();
        return main;
    }

    /** The next activity that a started, skipping the system's permission requests. */
    static Intent nextActivity(Activity a) {
        Intent next;
        do {
            next = shadowOf(a).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** A drag from (x0, y) to (x1, y), in steps of 10 pixels. */
    static void drag(View v, float x0, float x1, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y);
        for (float x = x0 + 10; x < x1; x += 10) touch(v, MotionEvent.ACTION_MOVE, x, y);
        touch(v, MotionEvent.ACTION_UP, x1, y);
    }

    /** Opens the picture or pattern grid that intent asks for, with its rows laid out. */
    static choose_book openGrid(Intent intent) {
        assertEquals(choose_book.class.getName(), intent.getComponent().getClassName());
        choose_book chooser = Robolectric.buildActivity(choose_book.class, intent).setup().get();
        idle();
        return chooser;
    }

    /** A tap on the grid's row at position. */
    static void tapRow(RecyclerView rows, int position) {
        View row = rows.getChildAt(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        touch(rows, MotionEvent.ACTION_UP, x, y);
    }

    /** Two quick clicks, which the slot and pattern buttons take as a double tap. */
    static void doubleTap(View v) {
        v.performClick();
        v.performClick();
    }

    static int pixel(int x, int y) {
        return PuzzleView.canvasBitmap.getPixel(x, y);
    }
}
