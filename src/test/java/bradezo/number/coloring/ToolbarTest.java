/*
 * Tests for the toolbar's colour slots, the colour-picker dialog and the pattern button. The slot
 * buttons, col1 to col3, map to colour indexes 0 to 2. A single click only selects a slot. A
 * double tap or long press also opens the picker, and the palette button opens it for the slot
 * already selected. The tests check which icon each button shows, the slot backgrounds,
 * PuzzleView's brush paint, and what the pattern shader paints on the canvas. The pattern button
 * opens the same grid as choose_book, listing the patterns.
 */
package bradezo.number.coloring;

import static bradezo.number.coloring.App.drag;
import static bradezo.number.coloring.App.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The colour slots, the colour picker and the pattern brush. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarTest {
    Main main;

    @Before
    public void start() {
        main = App.startMain();
    }

    /** True where the button shows the selected slot's large icon, false for the small one. */
    private boolean selectedIcon(int buttonId) {
        // The button's background is a bitmap. The large and small icons are told apart by one
        // pixel.
        Bitmap icon = ((BitmapDrawable) main.findViewById(buttonId).getBackground()).getBitmap();
        // 8 px from the top edge lies inside the large disc only.
        return icon.getPixel(icon.getWidth() / 2, 8) != 0;
    }

    /**
     * The colour filling a slot's layout, read from its ColorDrawable background.
     */
    private int slotBackground(int layoutId) {
        return ((ColorDrawable) main.findViewById(layoutId).getBackground()).getColor();
    }

    @Test
    public void singleTapSelectsASlot() {
        // Slot button col3 selects colour index 2.
        main.findViewById(R.id.col3).performClick();
        assertEquals(2, Main.colorIndex);
        // The brush paint takes the selected slot's colour.
        assertEquals(Main.colors[2], PuzzleView.brushPaint.getColor());
        assertTrue(selectedIcon(R.id.col3));
        assertFalse(selectedIcon(R.id.col1));
        assertFalse(selectedIcon(R.id.col2));
        // Each slot's layout shows its own colour, whether or not it is selected.
        assertEquals(Main.colors[2], slotBackground(R.id.color3));
        assertEquals(Main.colors[0], slotBackground(R.id.color1));
        // A single click opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        main.findViewById(R.id.col2).performClick();
        assertEquals(1, Main.colorIndex);
        assertTrue(selectedIcon(R.id.col2));
        assertFalse(selectedIcon(R.id.col3));
    }

    /**
     * Checks that the picker opened on the selected slot's colour, moves its saturation and
     * brightness square to the middle, then presses a button.
     */
    private static void pickMiddleAndPress(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The picker's old-colour swatch must show the colour it was opened with.
        View old = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor);
        assertEquals(Main.colors[Main.colorIndex], ((ColorDrawable) old.getBackground()).getColor());
        // Idles the looper before the square's size is read and touched.
        App.idle();
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        App.touch(square, MotionEvent.ACTION_DOWN, square.getWidth() / 2f, square.getHeight() / 2f);
        App.touch(square, MotionEvent.ACTION_UP, square.getWidth() / 2f, square.getHeight() / 2f);
        // Pressing the button after the touch lets OK take the colour picked at the middle of the
        // square.
        dialog.getButton(button).performClick();
        App.idle();
    }

    @Test
    public void pickerOpensFromSlotsAndPaletteAndOkStoresTheColour() {
        int before = Main.colors[1];
        // A double tap on col2 selects index 1 and opens the picker.
        App.doubleTap(main.findViewById(R.id.col2));
        pickMiddleAndPress(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, Main.colorIndex);
        assertNotEquals(before, Main.colors[1]);
        // OK stores the new colour in the slot, in the brush paint and in the slot's background.
        assertEquals(Main.colors[1], PuzzleView.brushPaint.getColor());
        assertEquals(Main.colors[1], slotBackground(R.id.color2));

        int third = Main.colors[2];
        // A long press on col3 also opens the picker and selects index 2. Cancel keeps the old
        // colour.
        main.findViewById(R.id.col3).performLongClick();
        pickMiddleAndPress(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, Main.colorIndex);
        assertEquals(third, Main.colors[2]);

        // The palette button opens the picker for the slot already selected, here index 2.
        main.findViewById(R.id.color).performClick();
        pickMiddleAndPress(AlertDialog.BUTTON_POSITIVE);
        assertNotEquals(third, Main.colors[2]);
        assertEquals(Main.colors[2], PuzzleView.brushPaint.getColor());
    }

    @Test
    public void patternTapPaintsTheTiledPattern() {
        // The pattern button turns on pattern mode with mode 4 at 40 px. It marks its own icon as
        // selected and gives the brush a shader.
        main.findViewById(R.id.rain).performClick();
        assertTrue(Main.patternMode);
        assertEquals(4, Main.brushMode);
        assertEquals(40, Main.strokeWidth);
        assertTrue(selectedIcon(R.id.rain));
        assertFalse(selectedIcon(R.id.col1));
        assertNotNull(PuzzleView.brushPaint.getShader());

        // A 40 px stroke along y = 300, from x 20 to 300.
        drag(main.findViewById(R.id.puzzle), 20, 300, 300);
        Bitmap tile = BitmapFactory.decodeResource(main.getResources(), Main.patternDrawables[Main.patternIndex]);
        // Every third x from 100 to 121 matches the tile at (x mod tile width, 300 mod tile
        // height), so the tile repeats from the canvas origin.
        for (int x = 100; x < 124; x += 3) {
            assertEquals(tile.getPixel(x % tile.getWidth(), 300 % tile.getHeight()), pixel(x, 300));
        }

        // In pattern mode the cycle skips fill: 40 px goes back to 5 px.
        main.findViewById(R.id.mode).performClick();
        assertEquals(2, Main.brushMode);
    }

    @Test
    public void patternDoubleTapOrLongPressOpensTheGridAndAPickSetsThePattern() {
        // A double tap starts the pattern grid. A long press starts an intent for the same
        // component.
        App.doubleTap(main.findViewById(R.id.rain));
        Intent grid = App.nextActivity(main);
        main.findViewById(R.id.rain).performLongClick();
        assertEquals(grid.getComponent(), App.nextActivity(main).getComponent());

        choose_book chooser = App.openGrid(grid);
        RecyclerView rows = chooser.findViewById(R.id.recycler_view);
        // The grid lists the 27 patterns.
        assertEquals(27, rows.getAdapter().getItemCount());
        // Row 5 sets the pattern index and the brush shader, and the grid finishes.
        App.tapRow(rows, 5);
        assertEquals(5, Main.patternIndex);
        assertNotNull(PuzzleView.brushPaint.getShader());
        assertTrue(chooser.isFinishing());
    }
}
