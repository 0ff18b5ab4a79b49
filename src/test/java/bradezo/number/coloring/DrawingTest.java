/*
 * Tests that drive the colouring screen's drawing on picture 0 through App's touch helpers, then
 * read PuzzleView's canvas pixels to see what was painted. Each test opens a fresh Main through
 * the launcher and starts from the state StartTest checks: slot 0 selected and brush mode 1, the
 * fill. The tests cover flood fill, the stroke widths of the brush cycle, the eraser, undo, the
 * random fill, the banded pattern fill and pinch zoom. The pinch helper builds its own two-finger
 * MotionEvents, since App only sends single-pointer ones.
 */
package bradezo.number.coloring;

import static bradezo.number.coloring.App.drag;
import static bradezo.number.coloring.App.pixel;
import static bradezo.number.coloring.App.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The colouring screen's drawing jobs on picture 0, a triangle whose inside holds (160, 185) and
 * whose base is black at (160, 248); (20, 20) lies outside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    /**
     * Opaque ARGB values. The untouched canvas reads as WHITE and the picture's outline as BLACK.
     */
    static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;
    Main main;
    View puzzle;

    /**
     * Runs before each test, so each test opens its own Main and looks up the puzzle view again.
     */
    @Before
    public void start() {
        main = App.startMain();
        puzzle = main.findViewById(R.id.puzzle);
    }

    @Test
    public void fillColoursTheTappedRegionUpToTheOutline() {
        // In the starting fill mode, one tap floods the triangle's inside with slot 0's colour.
        tap(puzzle, 160, 185);
        assertEquals(Main.colors[0], pixel(160, 185));
        // (160, 240) lies 8 px above the black base at y 248, so the fill runs right up to the
        // outline.
        assertEquals(Main.colors[0], pixel(160, 240));
        assertEquals(BLACK, pixel(160, 248));
        // A point outside the triangle stays white, so the fill stops at the outline.
        assertEquals(WHITE, pixel(20, 20));
    }

    @Test
    public void fillReachesTheDrawingAreasEdgesAndSkipsTheOutline() {
        // A tap at the far corner (319, 369) also colours the opposite corner (0, 0), so the
        // region outside the triangle is one connected area that the fill covers edge to edge.
        tap(puzzle, 319, 369);
        assertEquals(Main.colors[0], pixel(0, 0));
        assertEquals(Main.colors[0], pixel(319, 369));
        // The outline separates the inside from the outside, so the inside is left white.
        assertEquals(WHITE, pixel(160, 185));
        // A tap on the outline itself fills nothing.
        tap(puzzle, 160, 248);
        assertEquals(WHITE, pixel(160, 185));
        assertEquals(BLACK, pixel(160, 248));
    }

    @Test
    public void modeButtonCyclesBrushesAndPencilDrawsAtItsWidth() {
        View mode = main.findViewById(R.id.mode);
        // Each pair is {brushMode, strokeWidth} after one more click. From fill (1) the cycle goes
        // to 2 at 5 px, 3 at 20 px and 4 at 40 px, then back to 1, where the width stays at 40.
        int[][] cycle = {{2, 5}, {3, 20}, {4, 40}, {1, 40}};
        for (int[] step : cycle) {
            mode.performClick();
            assertEquals(step[0], Main.brushMode);
            assertEquals(step[1], Main.strokeWidth);
        }
        // This fifth click starts the cycle again, giving mode 2 with a 5 px pencil.
        mode.performClick();
        drag(puzzle, 100, 220, 150);
        assertEquals(Main.colors[0], pixel(160, 150));
        // (160, 156) is 6 px below the line's centre. That is beyond the 2.5 px half-width of a 5
        // px stroke, so it stays white.
        assertEquals(WHITE, pixel(160, 156));
        // The pencil only draws along its path. It does not fill the triangle it crosses.
        assertEquals(WHITE, pixel(160, 185));
        mode.performClick();
        drag(puzzle, 100, 220, 185);
        // With the 20 px brush the half-width is 10. (160, 194) is 9 px off the line and gets
        // painted; (160, 198) is 13 px off and stays white.
        assertEquals(Main.colors[0], pixel(160, 194));
        assertEquals(WHITE, pixel(160, 198));
    }

    @Test
    public void eraserPaintsLinesAndFillsWhite() {
        // The triangle is filled first, so the eraser has colour to remove.
        tap(puzzle, 160, 185);
        main.findViewById(R.id.eraser).performClick();
        // If the eraser leaves the cycle where the previous test found it, this click selects the
        // 5 px pencil.
        main.findViewById(R.id.mode).performClick();
        drag(puzzle, 100, 220, 185);
        assertEquals(WHITE, pixel(160, 185));
        // 15 px below the erased line is beyond the pencil's reach, so the fill colour survives
        // there.
        assertEquals(Main.colors[0], pixel(160, 200));
        main.findViewById(R.id.mode).performClick();
        // Three more clicks go 3, 4 and back to 1, so the next tap is a fill that uses the eraser.
        main.findViewById(R.id.mode).performClick();
        main.findViewById(R.id.mode).performClick();
        tap(puzzle, 160, 200);
        assertEquals(WHITE, pixel(160, 200));
    }

    /**
     * Undo works back one action at a time, newest first. The random fill is undone as a single
     * action, even though it colours several regions.
     */
    @Test
    public void undoRemovesTheLastLineOrFillAndClearsARandomFill() {
        tap(puzzle, 160, 185);
        main.findViewById(R.id.mode).performClick();
        drag(puzzle, 10, 100, 20);
        View undo = main.findViewById(R.id.undo);
        // The line was drawn last, so the first undo removes it and leaves the earlier fill in
        // place.
        undo.performClick();
        assertEquals(WHITE, pixel(50, 20));
        assertEquals(Main.colors[0], pixel(160, 185));
        // A second undo removes the fill and keeps the picture's black outline.
        undo.performClick();
        assertEquals(WHITE, pixel(160, 185));
        assertEquals(BLACK, pixel(160, 248));

        main.findViewById(R.id.magic).performClick();
        assertNotEquals(WHITE, pixel(160, 185));
        // One undo after the magic button clears both the inside and the outside region.
        undo.performClick();
        assertEquals(WHITE, pixel(160, 185));
        assertEquals(WHITE, pixel(20, 20));
        assertEquals(BLACK, pixel(160, 248));
    }

    @Test
    public void randomFillGivesEachRegionOneColour() {
        main.findViewById(R.id.magic).performClick();
        // The inside is sampled at (160, 185) and (160, 240), the outside at (20, 20) and (319,
        // 369). Neither region may be white or black. The test does not require the two regions to
        // differ.
        int inside = pixel(160, 185), outside = pixel(20, 20);
        for (int c : new int[] {inside, outside}) {
            assertNotEquals(WHITE, c);
            assertNotEquals(BLACK, c);
        }
        assertEquals(inside, pixel(160, 240));
        assertEquals(outside, pixel(319, 369));
        assertEquals(BLACK, pixel(160, 248));
    }

    @Test
    public void patternStateFillsARegionWithBandsOfFivePixels() {
        // Setting the static flag directly puts the next fill into its pattern state.
        Main.highlighted = true;
        tap(puzzle, 160, 185);
        int seed = pixel(160, 185);
        // Pixels 1 to 4 px either side of the tap share its colour.
        for (int dx = 1; dx < 5; dx++) {
            assertEquals(seed, pixel(160 + dx, 185));
            assertEquals(seed, pixel(160 - dx, 185));
        }
        // At 5 px away on both sides the colour changes, and the two sides match. So the bands are
        // measured outward from the tap point, not from the region's edge.
        assertEquals(pixel(165, 185), pixel(155, 185));
        assertNotEquals(seed, pixel(165, 185));
        assertEquals(WHITE, pixel(20, 20));
        assertEquals(BLACK, pixel(160, 248));
    }

    @Test
    public void pinchZoomsBetweenOneAndFiveTimesAndTapsLandUnderTheFinger() {
        // The cast gives access to the view's scaleX field and its transform matrix.
        PuzzleView view = (PuzzleView) puzzle;
        // Fingers 200 px apart about the middle, spread to 400: twice the size.
        pinch(200, 400);
        // The span goes from 200 to 400, so the scale is 400 / 200 = 2.
        assertEquals(2f, view.scaleX, 0.01f);
        // The screen draws the view, then a tap above the triangle lands inside it.
        view.draw(new Canvas(Bitmap.createBitmap(320, 370, Bitmap.Config.ARGB_8888)));
        // The shadow clock moves on a second before the tap. The tap is stamped that long after
        // the pinch's events.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // If the zoom is centred on the fingers' midpoint (160, 185), screen y 30 maps back to 185
        // + (30 − 185) / 2 = 107.5, which is inside the triangle.
        tap(puzzle, 160, 30);
        assertEquals(Main.colors[0], pixel(160, 185));
        assertEquals(WHITE, pixel(20, 20));

        // From scale 2, a 200→1000 spread asks for 2 × 5 = 10, and the assertion shows it stops at
        // the upper limit of 5.
        pinch(200, 1000);
        assertEquals(5f, view.scaleX, 0.01f);
        pinch(400, 200);
        pinch(400, 200);
        pinch(400, 200);
        // The three halvings give 5 → 2.5 → 1.25 → 0.625, which is held at the lower limit of 1.
        // At 1 the transform is back to the identity matrix.
        assertEquals(1f, view.scaleX, 0f);
        assertTrue(view.transform.isIdentity());
    }

    /**
     * Two fingers about (160, 185), moving from span0 apart to span1 apart along x. They land 100
     * px further apart, so the gesture has begun by the time they are span0 apart.
     */
    private void pinch(float span0, float span1) {
        // Every event of one gesture shares this down time, as MotionEvent expects.
        long down = SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_DOWN, 1, span0 + 100));
        // ACTION_POINTER_DOWN with pointer index 1 in the index bits marks the second finger, id
        // 1, as newly down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        puzzle.dispatchTouchEvent(twoFingers(down, pointerDown, 2, span0 + 100));
        puzzle.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 2, span0));
        // Ten equal steps. For 200→400, step i puts the fingers 200 + 20·i apart.
        for (int i = 1; i <= 10; i++)
            puzzle.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 2, span0 + (span1 - span0) * i / 10));
        // The second finger lifts first, then the first finger ends the gesture with ACTION_UP.
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        puzzle.dispatchTouchEvent(twoFingers(down, pointerUp, 2, span1));
        puzzle.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_UP, 1, span1));
    }

    /**
     * Builds a MotionEvent with count fingers on the line y = 185. Finger 0 sits at 160 − span/2
     * and finger 1 at 160 + span/2. With count 1 only finger 0 exists.
     */
    private static MotionEvent twoFingers(long down, int action, int count, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 185;
        }
        // The trailing arguments are meta state, button state, x and y precision 1, device, edge
        // flags, source and flags, all left at 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }
}
