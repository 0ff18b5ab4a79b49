/*
 * Decodes a resource image shrunk by a whole-number factor so it comes close to a requested size.
 * A first bounds-only pass reads the dimensions used to pick the factor.
 */
package bradezo.number.coloring.e;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapSampler {
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Takes the smaller rounded ratio. A 2000x1000 image asked for as 500x500 gives a
            // height ratio of 2 and a width ratio of 4, so the factor is 2 and the result is
            // 1000x500.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Resources r, int res, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r, res, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(r, res, options);
    }
}
