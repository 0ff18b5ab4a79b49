/*
 * Handles taps on the pattern button, turning the brush from a plain color into a tile from
 * Main.patternDrawables[Main.patternIndex]. Both kinds of tap set patternMode, put a repeating
 * BitmapShader on PuzzleView.brushPaint, redraw the slot icons in their pattern form, and move a
 * brush in mode 1 to mode 4 at width 40. A double tap, a second click within 300 ms, then opens
 * the choose_book screen in shader mode; a single tap shakes the button instead. The state lives
 * in Main's static fields and in the owner's patternBitmap, patternShader, iconLayoutParams and
 * modeButton.
 */
package bradezo.number.coloring;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import bradezo.number.coloring.e.BitmapSampler;

/**
 * Subclasses Main's inner TapGestureListener, so it needs a Main instance as its enclosing object.
 */
class PatternTapListener extends Main.TapGestureListener {
    final Main owner;

    PatternTapListener(Main main) {
        // main.super() supplies main as the enclosing instance that the inner superclass requires.
        main.super();
        owner = main;
    }

    @Override
    public void onDoubleTap(View v) {
        try {

            Main.eraserActive = false;
            Main.patternMode = true;

            // Decoded again on every tap, so the current patternIndex is always the one used.
            owner.patternBitmap = BitmapFactory.decodeResource(
                    v.getContext().getResources(),
                    Main.patternDrawables[Main.patternIndex]);

            // Tiling in both directions covers any stroke; while the shader is set, it replaces
            // the paint color.
            owner.patternShader = new BitmapShader(owner.patternBitmap,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);

            PuzzleView.brushPaint.setShader(owner.patternShader);
            // In pattern mode all three slots get the small icon, so passing slot 3 first only
            // keeps each layout paired with its own color.
            owner.setColorBackgrounds(
                    Main.thirdColorButton, Main.secondColorButton, Main.firstColorButton,
                    owner.colorLayout3, owner.colorLayout2, owner.colorLayout1,
                    Main.colors[2], Main.colors[1], Main.colors[0],
                    Main.patternMode);

            // A brush in mode 1 is moved to mode 4, width 40, with the pencil3 icon; brushes in
            // other modes keep their width.
            if (Main.brushMode == 1) {
                BitmapDrawable pencil = new BitmapDrawable(owner.getResources(),
                        Bitmap
                                .createScaledBitmap(
                                        BitmapSampler.decodeSampledBitmap(owner.getResources(), R.drawable.pencil3, owner.iconLayoutParams.height, owner.iconLayoutParams.height),
                                        owner.iconLayoutParams.height,
                                        owner.iconLayoutParams.height, true));
                //draw size
                Main.strokeWidth = 40;
                PuzzleView.brushPaint.setStrokeWidth(Main.strokeWidth);
                Main.brushMode = 4;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    owner.modeButton.setBackground(pencil);
                } else {
                    owner.modeButton.setBackgroundDrawable(pencil);
                }
            }

            Main.puzzleView.invalidate();
            // The chooser opened next runs with the mode set to shader.
            AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.shader;
            Intent intent = new Intent(v.getContext(), choose_book.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.startActivity(intent);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSingleTap(View v) {
        try {
            owner.startShakeAnimation(v);

            Main.eraserActive = false;
            Main.patternMode = true;
            // A single tap sets shader mode too, but opens no screen.
            AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.shader;
            owner.patternBitmap = BitmapFactory.decodeResource(
                    v.getContext().getResources(),
                    Main.patternDrawables[Main.patternIndex]);

            owner.patternShader = new BitmapShader(owner.patternBitmap,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);

            PuzzleView.brushPaint.setShader(owner.patternShader);
            owner.setColorBackgrounds(
                    Main.thirdColorButton, Main.secondColorButton, Main.firstColorButton,
                    owner.colorLayout3, owner.colorLayout2, owner.colorLayout1,
                    Main.colors[2], Main.colors[1], Main.colors[0],
                    Main.patternMode);


            if (Main.brushMode == 1) {
                BitmapDrawable pencil = new BitmapDrawable(owner.getResources(),
                        Bitmap
                                .createScaledBitmap(
                                        BitmapSampler.decodeSampledBitmap(owner.getResources(), R.drawable.pencil3, owner.iconLayoutParams.height, owner.iconLayoutParams.height),
                                        owner.iconLayoutParams.height,
                                        owner.iconLayoutParams.height, true));
                //draw size
                Main.strokeWidth = 40;
                PuzzleView.brushPaint.setStrokeWidth(Main.strokeWidth);
                Main.brushMode = 4;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    owner.modeButton.setBackground(pencil);
                } else {
                    owner.modeButton.setBackgroundDrawable(pencil);
                }
            }

            Main.puzzleView.invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
