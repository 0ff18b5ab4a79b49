/*
 * Handles taps on the second color slot. A single tap shakes the button, turns off the eraser and
 * pattern mode, and sets colorIndex to 1 with a plain brush in colors[1]. It then redraws the
 * icons with slot 1 large and redraws the puzzle. A double tap makes the same selection and opens
 * the color picker instead.
 */
package bradezo.number.coloring;

import android.view.View;

class SecondColorTapListener extends Main.TapGestureListener {
    final Main owner;

    SecondColorTapListener(Main main) {
        // Binds main as the enclosing Main instance of the inner superclass.
        main.super();
        owner = main;
    }

    @Override
    public void onDoubleTap(View v) {
        try {
            Main.eraserActive = false;
            Main.patternMode = false;
            Main.colorIndex = 1;
            AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.none;
            PuzzleView.brushPaint.setShader(null);

            PuzzleView.brushPaint.setColor(Main.colors[Main.colorIndex]);

            owner.openColorPicker();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSingleTap(View v) {
        try {
            owner.startShakeAnimation(v);

            Main.eraserActive = false;
            Main.patternMode = false;
            Main.colorIndex = 1;
            AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.none;
            PuzzleView.brushPaint.setShader(null);

            PuzzleView.brushPaint.setColor(Main.colors[Main.colorIndex]);
            // Slot 1 goes first so it gets the large icon; slots 0 and 2 follow, each with its own
            // layout and color.
            owner.setColorBackgrounds(
                    Main.secondColorButton, Main.firstColorButton, Main.thirdColorButton,
                    owner.colorLayout2, owner.colorLayout1, owner.colorLayout3,
                    Main.colors[1], Main.colors[0], Main.colors[2],
                    Main.patternMode);
            Main.puzzleView.invalidate();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
