package bradezo.number.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import bradezo.number.coloring.e.BitmapSampler;
import bradezo.number.coloring.e.ScreenMetrics;

public class PuzzleView extends View
{
    public static Context context;
    static int width, height;              // width and height of the drawing area
    static Matrix identityMatrix;


    /**
     * Public static variables for the picture, canvas
     */

    public static int[] pixels;
    static RectF bounds;
    /**
     * One byte per pixel, row-major like pixels: 1 marks outline that stops a fill, 0 is fillable.
     */
    static byte[] boundary;

    static Bitmap canvasBitmap;

    static int area;            // area of width times height
    static Paint fillPaint;     // black fill paint
    static Paint tintPaint;     // for tinting the outline picture
    public static Paint brushPaint;      // for drawing
    public static Bitmap picture;        // the outline picture
    private static Path strokePath;      // current user color stroke line path

    public static ArrayList<Stroke> strokes;    // used to store strokes and undo ops

    private Canvas canvas;      // used to draw on the view offscreen bitmap

    private float zoom = 1.0f;
    private boolean resetPending = false; // true after a scale gesture ends, to ignore touches briefly
    private boolean scaling = false;      // true if in the middle of ScaleDetector
    private long lastTouchTime = 0;       // time of the last handled touch event

    // used to scale
    Matrix transform = new Matrix();
    float scaleX = 1.0f, scaleY = 1.0f;
    float focusX, focusY;

    protected int[] fillRgb = {0, 0, 0};

    Rect clipBounds = new Rect();   // portion of view to blit to screen

    private ScaleGestureDetector scaleDetector;

    // Variables to track the current stroke.
    private float lastX;
    private float lastY;

    float[] matrixValues = new float[9];
    private Paint defaultPaint; // using default settings

    boolean canvasReady = false;        // true if canvas has been drawn to

    // the portion of the image to view for
    // drawing at a given zoom level
    RectF pictureBounds;
    protected boolean[] visited;
    protected Queue<Span> spanQueue;

    boolean drawing = false;

    /**
     * Constructor
     */
    public PuzzleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        PuzzleView.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);

        defaultPaint = new Paint(Paint.DITHER_FLAG);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Add a stroke to the the arraylist
     */
    private void addStroke(int id, int size, Path path, Stroke.DrawMode mode, int color, Paint paint)
    {
        strokes.add(new Stroke(id, size, path, mode, color, paint));
    }

    private void addShaderStroke(int id, int size,
                                 Path path,
                                 Stroke.DrawMode mode,
                                 int [] points,
                                 Paint paint)
    {
        strokes.add(new Stroke(id, size, path, mode, points, paint));
    }



    /**
     * Initialize outline array for a canvas flood fill
     * @param boundary
     */
    public static void buildBoundary(byte[] boundary)
    {
        // Any nonzero pixel becomes outline: boundary 1 and opaque black. Fully transparent pixels
        // (0) stay fillable. pixels must hold the picture and both arrays need at least area
        // entries.
        for (int i = 0; i < area; i++)
            if (pixels[i] != 0)
            {
                boundary[i] = 1;
                pixels[i] = Color.BLACK;
            }
            else
                boundary[i] = 0;
    }


    /**
     * Allocate buffers for the canvas paint operations
     */
    static public void setupCanvasBuffers()
    {
        ViewGroup.LayoutParams layoutParams = Main.firstColorButton.getLayoutParams();
        // The drawing area is the screen height minus the color button row and Main.bannerHeight.
        // Example: 1920 - 200 - 150 gives 1570 rows; at 1080 wide, area is 1,695,600, about 6.8 MB
        // of int pixels plus 1.7 MB of boundary bytes.
        height = ScreenMetrics.getMetrics().heightPixels - layoutParams.height - Main.bannerHeight;

        width = ScreenMetrics.getMetrics().widthPixels;
        area = width * height;

        System.gc();

        pixels = new int[area];   // pixel buffer
        boundary = new byte[area];  // outline if flood filling an area

        // bounds covers the strip from the bottom of the drawing area to the bottom of the screen.
        bounds = new RectF();
        bounds.top = height;
        bounds.left = 0;
        bounds.bottom = ScreenMetrics.getMetrics().heightPixels;
        bounds.right = width;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.BLACK);

        tintPaint = new Paint();

        strokePath = new Path();        // user-entered line strokes
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setColor(Color.RED);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(Main.strokeWidth);

        // Must run before loadPicture, fills or strokes, since those use these static buffers;
        // release sets them back to null.
        strokes = new ArrayList<>();    // stroke buffer for undo
    }

    /**
     * Continue the stroke for a new x, y position
     * @param x
     * @param y
     */
    private void continueStroke(float x, float y)
    {

        if (drawing)
        {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);

            // reduce the number of calls to drawing line
            if (dx >= 4 || dy >= 4) {
                // Curve through the last point to the midpoint to smooth corners. Example: last
                // (10,10) and new (16,12) give control (10,10) and end (13,11).
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2,
                        (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }

        }
    }

    /**
     * Start the stroke for the current x, y position
     * @param x
     * @param y
     */
    private void beginStroke(float x, float y)
    {
        strokePath.reset();
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
        drawing = true;

        // The eraser paints opaque white, matching the white canvas background.
        if (Main.eraserActive)
            brushPaint.setColor(Color.WHITE);
        else
            brushPaint.setColor(Main.colors[Main.colorIndex]);
    }

    /**
     * Complete the stroke and store the stroke in the
     * array list for undo
     */
    private void endStroke()
    {
        if (drawing) {
            // Close the gap between the last midpoint and the last accepted point before
            // committing to the bitmap.
            strokePath.lineTo(lastX, lastY);
            canvas.drawPath(strokePath, brushPaint);
            addStroke(0, 0, strokePath, Stroke.DrawMode.LINE, brushPaint.getColor(), brushPaint);
            strokePath.reset();
        }
    }


    /**
     * Display random solid colors using flood fill for easy coloring
     */
    public void fillRandomColors()
    {
        try {
            int x, y;
            Random r = new Random();

            strokes.clear();

            if (Main.firstColorButton != null) {
                ViewGroup.LayoutParams layoutParams = Main.firstColorButton.getLayoutParams();
                height = ScreenMetrics.getMetrics().heightPixels - layoutParams.height - Main.bannerHeight;
                width = ScreenMetrics.getMetrics().widthPixels;

                // The area must fit in the canvas bitmap: get/setPixels beyond a bitmap's size
                // throw IllegalArgumentException, which is caught below.
                if (canvasBitmap.getHeight() >= height && canvasBitmap.getWidth() >= width) {
                    picture.getPixels(pixels, 0, width, 0, 0, width, height);
                    for (x = 0; x < width; x++)
                        for (y = 0; y < height; y++)
                            if (pixels[y * width + x] == 0) {
                                // nextInt(255) gives 0 to 254 per channel; argbColor forces alpha
                                // to FF, so a filled pixel never reads back as 0.
                                int c = argbColor(r.nextInt(255), r.nextInt(255), r.nextInt(255));
                                addStroke(x, y, strokePath, Stroke.DrawMode.MAGIC, c, defaultPaint);
                                floodFill(x, y, c);
                            }

                    canvasBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    // blit it to display
                    canvas.drawBitmap(canvasBitmap, 0, 0, defaultPaint);
                    invalidate();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scanline 2D flood fill fast algorithm for solid colors
     * @param px - the x coord of the starting point
     * @param py - the y coord of the starting point
     * @param c the fill color
     */
    public void floodFill(int px, int py, int c)
    {
        // The scanline routine
        int x1;

        // tracks which pixels have been included in fill to stop flood
        resetFillState();

        // Color at the seed point
        int rgb = pixels[px + py * width];

        // individual components of color
        fillRgb[0] = (rgb >> 16) & 0xFF;
        fillRgb[1] = (rgb >> 8) & 0xFF;
        fillRgb[2] = (rgb & 0xFF);

        // Include the starting point:
        fillSpan(px, py, c);

        // Process the span queue until it is empty
        while (spanQueue.size() > 0)
        {
            // Regions are bounded only by the boundary array and visited, never by pixel color, so
            // filling an already colored area recolors the whole outlined region.
            Span span = spanQueue.remove();
            // index walks the row below and indexPrev the row above, both advancing with x1; the
            // row checks short-circuit first, so indexPrev is never read at row 0 and index never
            // past the last row.
            int index = (span.row + 1) * width + span.start;
            int indexPrev = (span.row - 1) * width + span.start;

            for (x1 = span.start; x1 <= span.end; x1++)
            {
                // Above:
                if ((span.row > 0) && !visited[indexPrev] &&
                        boundary[indexPrev] == 0)         // NOT boundary?
                {
                    fillSpan(x1, span.row - 1, c);
                }

                // Below:
                if (span.row < height-1 && !visited[index] &&
                        boundary[index] == 0)             // NOT boundary?
                {
                    fillSpan(x1, span.row + 1, c);
                }
                index++; indexPrev++;
            }
        }
    }

    /**
     * Starting at seed point, determine if there is a continuous span that
     * can be filled until the boundary is reached.
     *
     * @param px the x position (seed point)
     * @param py the y position (seed point)
     * @param fillColor the fill color
     */
    public void fillSpan(int px, int py, int fillColor)
    {
        // Seed segment leftward
        int x = px;
        int y = px + py * width;
        int y1 = px + py * width;

        // The seed pixel is written before any test, even if it lies on the outline; the walk then
        // continues left while in range, unvisited and not outline.
        do
        {
            pixels[y] = fillColor;
            visited[y] = true;
            x--; y--;
        }
        // x >= 0 is tested before indexing, so the walk never wraps into the end of the row above.
        while (x >= 0 && !visited[y] &&
                boundary[y] == 0);   // NOT boundary?
        // Undo the last decrement so start is the leftmost pixel actually filled.
        x++;

        int start = x;
        x = px;
        // The right walk rewrites the seed pixel, which is harmless; after x-- the end is the
        // rightmost filled pixel, inclusive.
        do
        {
            pixels[y1] = fillColor;
            visited[y1] = true;

            x++; y1++;
        }
        while (x < width && !visited[y1] &&
                boundary[y1] == 0);   // NOT boundary?
        x--;
        // Each span is queued once, because its pixels are now visited and cannot seed another
        // span.
        spanQueue.offer(new Span(start, x, py));
    }

    /**
     * Fill a color region with bands of the given colors, works like the floodFill
     * @param px
     * @param py
     * @param shaderColors
     */
    public void floodFillShader(int px, int py, final int[] shaderColors)
    {
        // An OutOfMemoryError here ends the fill early and leaves only the pixels already written.
        try {
            // The scanline routine
            int x1;

            // tracks which pixels have been included in fill to stop flood
            resetFillState();

            // Color at the seed point
            int rgb = pixels[px + py * width];

            // individual components of color
            fillRgb[0] = (rgb >> 16) & 0xFF;
            fillRgb[1] = (rgb >> 8) & 0xFF;
            fillRgb[2] = (rgb & 0xFF);

            // Include the starting point:
            fillSpanShader(px, py, shaderColors);

            // Process the span queue until it is empty
            while (spanQueue.size() > 0) {
                Span span = spanQueue.remove();
                int index = (span.row + 1) * width + span.start;
                int indexPrev = (span.row - 1) * width + span.start;

                for (x1 = span.start; x1 <= span.end; x1++) {
                    // Above:
                    if ((span.row > 0) && !visited[indexPrev] &&
                            boundary[indexPrev] == 0)         // NOT boundary?
                    {
                        fillSpanShader(x1, span.row - 1, shaderColors);
                    }

                    // Below:
                    if (span.row < height - 1 && !visited[index] &&
                            boundary[index] == 0)             // NOT boundary?
                    {
                        fillSpanShader(x1, span.row + 1, shaderColors);
                    }
                    index++;
                    indexPrev++;
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting at seed point, determine if there is a continuous span that
     * can be filled until the boundary is reached.
     *
     * @param px the x position (seed point)
     * @param py the y position (seed point)
     * @param shaderColors the fill colors
     */
    public void fillSpanShader(int px, int py, final int[] shaderColors)
    {
        int duplicatePixels = 0;

        // Seed segment leftward
        int x = px;
        int y = px + py * width;
        int y1 = px + py * width;

        // An empty shaderColors array throws on the first write, because the seed pixel is written
        // before any test.
        int colors = shaderColors.length;
        int c = 0;

        do
        {
            pixels[y] = shaderColors[c];
            visited[y] = true;
            x--; y--;
            // The next pixel is tested before it is written; x < 0 is checked first, so the walk
            // never continues into the previous row.
            if ((x < 0) || visited[y] || boundary[y] != 0)
                break;

            duplicatePixels++;

            // change to the next color every five pixels
            if (duplicatePixels == 5) {
                duplicatePixels = 0;
                c++;
                // reset color when get to the last one
                if (c >= colors)
                    c = 0;
            }
        }
        while (true);

        x++;

        int start = x;
        x = px;
        // The right walk restarts at color 0, so bands mirror around the seed column, and every
        // span starts its bands from its own seed.
        c = 0;
        duplicatePixels = 0;

        do
        {
            pixels[y1] = shaderColors[c];
            visited[y1] = true;

            x++; y1++;
            if ((x >= width) || visited[y1] || boundary[y1] != 0)
                break;

            duplicatePixels++;

            // change to the next color every five pixels
            if (duplicatePixels == 5) {
                duplicatePixels = 0;
                c++;
                if (c >= colors)
                    c = 0;
            }

        }
        while (true);

        x--;
        spanQueue.offer(new Span(start, x, py));
    }

    /**
     * Reset what pixels have been colored in the flood fill
     */
    protected void resetFillState()
    {
        try {
            // A fresh visited array of area booleans for every fill; on OutOfMemoryError it
            // collects garbage and tries once more, and a second failure propagates to the caller.
            visited = new boolean[area];
            spanQueue = new LinkedList<>();
        } catch (OutOfMemoryError e) {
            System.gc();

            visited = new boolean[area];
            spanQueue = new LinkedList<>();
        }
    }

    /**
     * Load the current picture and reset the canvas and zoom
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public void loadPicture()
    {
        Context context = getContext();
        Bitmap scaledBitmap = null;

        if (identityMatrix == null)
            identityMatrix = new Matrix();

        // Created only on the first load, at the width and height current then.
        if (canvasBitmap == null)
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (canvas == null)
            canvas = new Canvas(canvasBitmap);

        strokes.clear();

        try {
            // Decode downsampled, then scale to exactly width by height so the pixel buffer's row
            // stride matches the bitmap.
            scaledBitmap = Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(context.getResources(),
                    Main.outlinePictures[Main.numberIndex], width, height), width, height, true);
            picture = scaledBitmap;


            // set up pixel sampling for flood fill
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            // Binarize the outline and write it back, so picture itself becomes opaque black lines
            // on transparency.
            buildBoundary(boundary);
            picture.setPixels(pixels, 0, width, 0, 0, width, height);

            // Bounds for a portion of the image at given zoom level
            pictureBounds = new RectF(0, 0, width, height);

            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            // draw current picture on canvas
            canvas.drawColor(Color.WHITE);
            // SRC_IN keeps only the picture's alpha and paints it black, so the outline draws
            // solid black over white.
            tintPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(picture, identityMatrix, tintPaint);

            zoom = 1;
            scaleX = 1.0f;
            scaleY = 1.0f;

            // Mapping pictureBounds onto itself makes transform the identity, undoing any zoom or
            // pan.
            transform.setRectToRect(pictureBounds, pictureBounds, Matrix.ScaleToFit.CENTER);
            invalidate();
        } catch (OutOfMemoryError e) {
            // Retry the whole load once after freeing the partly built bitmap; a second failure is
            // only logged.
            if (scaledBitmap != null)
                scaledBitmap.recycle();
            System.gc();
            try {
                scaledBitmap = Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(context.getResources(),
                        Main.outlinePictures[Main.numberIndex], width, height), width, height, true);
                picture = scaledBitmap;

                // set up pixel sampling for flood fill
                picture.getPixels(pixels, 0, width, 0, 0, width, height);
                buildBoundary(boundary);
                picture.setPixels(pixels, 0, width, 0, 0, width, height);

                pictureBounds = new RectF(0, 0, width, height);

                picture.getPixels(pixels, 0, width, 0, 0, width, height);
                // draw current picture on canvas
                canvas.drawColor(Color.WHITE);
                tintPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(picture, identityMatrix, tintPaint);

                zoom = 1;
                scaleX = 1.0f;
                scaleY = 1.0f;

                transform.setRectToRect(pictureBounds, pictureBounds, Matrix.ScaleToFit.CENTER);
                invalidate();
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Undo last coloring stroke action
     */
    public void undo()
    {
        Stroke s;
        try {
            if (!strokes.isEmpty()) {
                s = strokes.remove(strokes.size() - 1);
                // Removing one MAGIC stroke clears the whole list, so undoing a random fill also
                // drops every earlier stroke; any other stroke is removed alone.
                if (s.getMode() != Stroke.DrawMode.MAGIC)
                    s.clear();
                else
                    strokes.clear();

                // Rebuild from scratch: white background, black outline, then every remaining
                // stroke in order.
                canvas.drawColor(Color.WHITE);
                tintPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(picture, identityMatrix, tintPaint);
                for (int i = 0; i < strokes.size(); i++) {
                    s = strokes.get(i);
                    if (s.getMode() == Stroke.DrawMode.MAGIC) {
                        canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                        // Replays a run of consecutive MAGIC fills against a single pixel read;
                        // pixels are written back after each fill, and the loop stops at the first
                        // non-MAGIC stroke or the list end.
                        while (true) {
                            // Fill strokes store the seed x in id and the seed y in size, so these
                            // are the replay coordinates.
                            floodFill(s.getId(), s.getSize(), s.getColor());
                            canvasBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                            i++;
                            if (i < strokes.size())
                                s = strokes.get(i);
                            if ((s.getMode() != Stroke.DrawMode.MAGIC) || (i >= strokes.size()))
                                break;

                        }
                        // Step back one so the outer loop's i++ lands on the stroke that ended the
                        // run instead of skipping it.
                        i--;

                        canvas.drawBitmap(canvasBitmap, 0, 0, defaultPaint);
                    }
                    else
                        if (s.getMode() == Stroke.DrawMode.FILL) {
                            canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                            floodFill(s.getId(), s.getSize(), s.getColor());
                            canvasBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                            canvas.drawBitmap(canvasBitmap, 0, 0, defaultPaint);
                        }
                        else
                            if (s.getMode() == Stroke.DrawMode.FILL_SHADER) {
                                canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                                floodFillShader(s.getId(), s.getSize(), s.getPoints());
                                canvasBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                                canvas.drawBitmap(canvasBitmap, 0, 0, defaultPaint);
                            }
                            else {
                                canvas.drawPath(s.getPath(), s.getPaint());
                            }
                }
                // Redraw the outline last so replayed line strokes never cover the black lines.
                tintPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(picture, identityMatrix, tintPaint);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        invalidate();
    }

    /**
     * Paints the drawing and the current stroke
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // transform the canvas for scaling
        try {
            canvas.concat(transform);
            // Clip bounds after concat are in bitmap coordinates; onTouchEvent adds their left and
            // top to map touches.
            clipBounds = canvas.getClipBounds();

                if (canvasBitmap != null) {
                    canvas.drawBitmap(canvasBitmap, 0, 0, defaultPaint);
                    // The live strokePath is drawn on top as a preview and reaches canvasBitmap
                    // only in endStroke.
                    canvas.drawPath(strokePath, brushPaint);
                }
        } catch (NullPointerException e) {
            Log.d("PuzzleView", "NullPointerException");
        }
    }

    /**
     * Handle size of view changes
     * @param w new view width
     * @param h new view height
     * @param oldw old view width
     * @param oldh old view height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {

        super.onSizeChanged(w, h, oldw, oldh);

        // Built once, from the static width and height rather than w and h; canvasReady stays
        // false after an exception, so the next size change retries.
        if (!canvasReady) {
            try {
                canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
                canvas.drawColor(Color.WHITE);
                tintPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff
                        .Mode.SRC_IN));
                canvas.drawBitmap(picture, identityMatrix, tintPaint);
                canvasReady = true;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On touch event handling, drawing, zoom handling
     * @param event - the touch stylus/finger
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action;
        int x, y;

        try {
            action = event.getAction();  // finger or stylus
            scaleDetector.onTouchEvent(event);   // listen for pinch zoom

            // Map screen to bitmap coordinates. Example: scale 2, clip left 100, touch x 300 gives
            // 300 / 2 + 100 = 250.
            x = (int) (event.getX() / scaleX) + clipBounds.left;
            y = (int) (event.getY() / scaleY) + clipBounds.top;

            // ignore touches for a short time after a scale gesture ended
            if (resetPending)
            {
                strokePath.reset();
                drawing = false;
                if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
                    return true;

                resetPending = false;
            }
            lastTouchTime = SystemClock.elapsedRealtime();

            // brush mode 1 is the fill mode
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    if (!scaling && Main.brushMode != 1) {
                        beginStroke(x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scaling && Main.brushMode != 1) {
                        continueStroke(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!scaling) {

                        // Fill mode acts on ACTION_UP only, and only for points inside the drawing
                        // area.
                        if (Main.brushMode == 1) {
                            if ((y < height) && (y >= 0) && (x < width) && (x >= 0)) {
                                try {
                                    canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                                    if (Main.eraserActive) {
                                        addStroke(x, y, strokePath, Stroke.DrawMode.FILL, Color.WHITE, defaultPaint);
                                        floodFill(x, y, Color.WHITE);
                                    }
                                    else if (Main.highlighted) {
                                        int colors[] = Main.randomColors();
                                        addShaderStroke(x, y, strokePath, Stroke.DrawMode.FILL_SHADER, colors, defaultPaint);
                                        floodFillShader(x, y, colors);
                                    }
                                    else if (pixels[x + y * width] != Color.BLACK) {
                                        addStroke(x, y, strokePath, Stroke.DrawMode.FILL, Main.colors[Main.colorIndex], defaultPaint);
                                        floodFill(x, y, Main.colors[Main.colorIndex]);
                                    }
                                    canvasBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                                    canvas.drawBitmap(canvasBitmap, 0, 0, defaultPaint);

                                } catch (IllegalArgumentException e) {
                                    // get/setPixels throw IllegalArgumentException when
                                    // canvasBitmap is smaller than width by height; height is
                                    // recomputed from the screen here.
                                    ViewGroup.LayoutParams layoutParams = Main.firstColorButton.getLayoutParams();
                                    height = ScreenMetrics.getMetrics().heightPixels - layoutParams.height - Main.bannerHeight;
                                }
                            }
                        } else {
                            endStroke();
                            // Redraw the outline over the new line so colored strokes stay beneath
                            // the black lines.
                            tintPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(picture, identityMatrix, tintPaint);
                        }
                    }
                    break;
                default:
                    break;
            }

            invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Free up heap memory
     */
    public void release()
    {
        context = null;
        bounds = null;
        strokePath = null;
        brushPaint = null;
        fillPaint = null;
        pixels = null;
        boundary = null;

        strokes.clear();
        strokes = null;
        defaultPaint = null;
        identityMatrix = null;
        canvas = null;
        tintPaint = null;
    }

    /**
     * A horizontal span of a scanline to do a flood fill with
     */
    protected class Span {
        /**
         * start and end are inclusive columns of one filled run in row.
         */
        public int start;
        public int end;
        public int row;

        public Span(int start, int end, int row) {
            this.start = start;
            this.end = end;
            this.row = row;
        }
    }

    // A gesture listener for handling two-finger scaling gesture
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            scaling = true;

            invalidate();
            return true;
        }

        /**
         * Handle scale changes
         * @param detector - a ScaleGestureDetector object
         * @return true
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float dx, dy;

            float newFocusX = detector.getFocusX();
            float newFocusY = detector.getFocusY();

            // Constrain the zoom range: the step is cut so the scale stops at 5
            float factor = Math.min(detector.getScaleFactor(), 5.0f / zoom);
            zoom *= factor;
            zoom = Math.max(1.0f, Math.min(zoom,5.0f));

            // Scale about the focus: move it to the origin, scale, then move back plus the focus
            // movement, which pans. Example: factor 2 with focus fixed at (100,100) maps (110,100)
            // to (120,100).
            transform.postTranslate(-newFocusX, -newFocusY);
            transform.postScale(factor, factor);

            // pan by the movement of the focus point since the last event
            dx = newFocusX - focusX;
            dy = newFocusY - focusY;
            transform.postTranslate(dx + newFocusX, dy + newFocusY);

            focusX = newFocusX;
            focusY = newFocusY;

            transform.getValues(matrixValues);
            scaleX = matrixValues[Matrix.MSCALE_X];
            scaleY = matrixValues[Matrix.MSCALE_Y];

            // Zooming out past the fitted size snaps back to the identity transform.
            if (scaleX < 1.0f || scaleY < 1.0f) {
                transform.setRectToRect(pictureBounds, pictureBounds, Matrix.ScaleToFit.CENTER);
                zoom = 1.0f;
                scaleX = scaleY = 1.0f;
            }

            invalidate();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            // Makes onTouchEvent drop touches briefly so fingers leaving a pinch neither draw nor
            // fill.
            resetPending = true;
            scaling = false;
            invalidate();
        }
    }

    /**
     * Build a 32-bit argb color
     * @param r 8-bit red
     * @param g 8-bit green
     * @param b 8-bit blue
     * @return a 32-bit argb colored int
     */
    public int argbColor(int r, int g, int b)
    {
        // Each channel is masked to 8 bits and alpha is always FF. Example: r = 300 (0x12C) keeps
        // only 0x2C in the red byte.
        return  0xFF000000 | ((r << 16) & 0xFF0000) |
                ((g << 8) & 0xFF00) | (b & 0xFF);
    }
}
