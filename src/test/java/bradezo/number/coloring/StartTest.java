package bradezo.number.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startOpensMainWithPictureZero() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.horizontalScrollView1).getVisibility());
        assertNotNull(main.findViewById(R.id.ad_view_container));
        assertEquals(0, Main.colorIndex);
        // Picture 0 is a triangle around the middle of the drawing area: white inside, its base
        // outlined in black.
        assertEquals(0xFFFFFFFF, PuzzleView.canvasBitmap.getPixel(160, 185));
        assertEquals(0xFF000000, PuzzleView.canvasBitmap.getPixel(160, 248));
    }
}
