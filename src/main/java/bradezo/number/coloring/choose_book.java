/*
 * Full-screen picker that shows a five-column grid of either picture previews or fill patterns,
 * chosen by AnalyticsMainApp.mode. buildPictureList turns the matching resource array into
 * PictureItem rows for PictureAdapter. GestureTapListener reports the tapped position, which
 * indexes the same array. A picture choice is loaded into Main's puzzle view and plays a number
 * sound. A pattern choice becomes a repeating bitmap shader on the brush.
 */
package bradezo.number.coloring;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class choose_book  extends Activity {
    /**
     * Entry i is shown at grid position i, and tapping it stores i as Main.numberIndex.
     */
    public static Integer[] pictureResIds={
           R.raw.p0_pr, R.raw.p1_pr, R.raw.p2_pr, R.raw.p3_pr,R.raw.p4_pr, R.raw.p5_pr,R.raw.p6_pr, R.raw.p7_pr,R.raw.p8_pr, R.raw.p9_pr,
                   R.raw.p10_pr, R.raw.p11_pr,R.raw.p12_pr, R.raw.p13_pr,R.raw.p14_pr, R.raw.p15_pr,R.raw.p16_pr, R.raw.p17_pr,
                  R.raw.p18_pr, R.raw.p19_pr,R.raw.p20_pr, };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.choose_book_noad);
        setupRecycler();

    }

    private void setupRecycler()
    {
        try {
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 5);
            recyclerView.setLayoutManager(layoutManager);
            ArrayList<PictureItem> items = buildPictureList();
            PictureAdapter adapter = new PictureAdapter(getApplicationContext(), items);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new GestureTapListener(getApplicationContext(),
                new GestureTapListener.OnItemTapListener() {
                    @Override
                    public void onItemTap(View v, int position) {
                        try {
                            // The tapped position fits whichever array buildPictureList used,
                            // because both switch on the same mode, provided the mode has not
                            // changed since the grid was built.
                            switch (AnalyticsMainApp.mode) {
                                case pictures:
                                    try {
                                        Main.numberIndex = position;
                                        Main.puzzleView.loadPicture();
                                        Main.playNumberSound(Main.numberIndex);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case shader:
                                    Main.patternIndex = position;
                                    // The pattern bitmap is decoded at full size and tiled in both
                                    // directions, so strokes show it repeated across the canvas.
                                    Bitmap bitmap = BitmapFactory.decodeResource(v.getContext()
                                            .getResources(),
                                        Main.patternDrawables[position]);
                                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode
                                        .REPEAT,
                                        Shader.TileMode.REPEAT);
                                    // brushPaint is reached through the class, so the new shader
                                    // applies to every later stroke drawn with that paint.
                                    PuzzleView.brushPaint.setShader(shader);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every tap, including taps whose handling threw, so the picker
                        // closes after any choice.
                        choose_book.this.finish();
                    }
                }));
            // Opens the grid at Main.numberIndex, the last chosen picture.
            recyclerView.scrollToPosition(Main.numberIndex);
        } catch ( java.lang.NullPointerException e) {
            // Any NullPointerException during setup closes the picker.
            finish();
        }
    }

    /**
     * Wraps each resource id of the current mode's array in a PictureItem, in array order. A mode
     * other than these two gives an empty list.
     */
    private ArrayList<PictureItem> buildPictureList()
    {
        ArrayList<PictureItem> items = new ArrayList<>();
        switch (AnalyticsMainApp.mode) {
            case pictures:
                if(choose_book.pictureResIds==null) finish();
                for (int i = 0; i < choose_book.pictureResIds.length; i++) {
                    PictureItem item = new PictureItem();
                    item.setResId(choose_book.pictureResIds[i]);
                    items.add(item);
                }
                break;
            case shader:
                if(Main.patternDrawables==null) finish();
                for (int i = 0; i < Main.patternDrawables.length; i++) {
                    PictureItem item = new PictureItem();
                    item.setResId(Main.patternDrawables[i]);
                    items.add(item);
                }
                break;
        }
        return items;
    }


}
