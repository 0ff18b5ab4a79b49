/*
 * Runs the coloring screen. It sizes and skins the toolbar buttons, gives each its own handler,
 * and keeps the brush choice in static fields that the separate tap listener classes also read and
 * change. The color slots and the pattern button set PuzzleView.brushPaint's shader and color,
 * call setColorBackgrounds so the chosen slot shows the large icon, and redraw the puzzle view.
 * The eraser and mode buttons change only the paint and their icons. onCreate must run first,
 * because it looks up the views, sets iconLayoutParams and loads the picture that every handler
 * relies on. Saving and sharing copy the canvas into a PNG on external storage, gated by the
 * storageGranted flag that the permission flow sets.
 */
package bradezo.number.coloring;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import bradezo.number.coloring.e.BannerAds;
import bradezo.number.coloring.e.BitmapSampler;
import bradezo.number.coloring.e.MediaScanner;
import bradezo.number.coloring.e.ScreenMetrics;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Most state is static, so the listener classes reach it as Main.field, and each onCreate resets
 * the brush fields for the new instance.
 */
public class Main extends Activity implements OnClickListener {

    Configuration configuration;
    Button modeButton;
    /**
     * Height returned by BannerAds.showBanner in setupAdContainer; a value of -1 from that call
     * ends the activity.
     */
    public static int bannerHeight;

    private Button imagesButton, undoButton, eraserButton, magicButton;
    private AdView adView;
    /**
     * Brush state cycled by the mode button. Mode 1 shows the color_fill icon, and modes 2, 3 and
     * 4 use stroke widths 5, 20 and 40 with the pencil1 to pencil3 icons. onCreate starts it at 1.
     */
    public static int brushMode;
    /**
     * Set by the eraser button and cleared by every color or pattern tap; while erasing, the brush
     * paints white with no shader.
     */
    public static boolean eraserActive;
    /**
     * Containers behind the three color buttons. setColorBackgrounds fills each with its own
     * slot's color, so colorLayout1 always shows colors[0], whatever order the buttons are passed
     * in.
     */
    LinearLayout colorLayout1, colorLayout2, colorLayout3;
    /**
     * Decoded from patternDrawables[patternIndex] on each pattern selection and wrapped in
     * patternShader, which tiles it on the brush in both directions.
     */
    Bitmap patternBitmap;
    BitmapShader patternShader;

    /**
     * When true at the moment the interstitial closes, onAdClosed opens the picture chooser. It is
     * cleared before the chooser starts, so one close opens it at most once.
     */
    static boolean chooseAfterAd;
    /**
     * Set to true by exitApp and reset to false in onCreate.
     */
    public static boolean exiting;
    /**
     * The current instance, set in onCreate and passed to BannerAds.showBanner.
     */
    static Activity activity;

    private Button languageButton;

    /**
     * Selected slot in colors, 0 to 2. The color buttons set it, and openColorPicker writes the
     * picked color back into that slot.
     */
    public static int colorIndex;

    /**
     * Index into patternDrawables, 0 to 26 for its 27 entries; onCreate resets it to 0.
     */
    public static int patternIndex;

    /**
     * The single player that playNumberSound keeps. stopSound stops and releases it before a new
     * one is created, and again in onDestroy.
     */
    private static MediaPlayer mpSound;
    /**
     * Absolute path of the last PNG that savePicture wrote; sharePicture builds its content URI
     * from it.
     */
    public static String savedPath;

    /**
     * The scroll view's own layout params object. onCreate sets its height in pixels, and every
     * toolbar icon is decoded and scaled to a square of that height.
     */
    ViewGroup.LayoutParams iconLayoutParams;

    /**
     * Row of numberSounds used by playNumberSound: the position picked in the language dialog,
     * stored under the Language key.
     */
    static int languageIndex;

    /**
     * The drawing view looked up in onCreate. exitApp releases it and sets it to null, which the
     * undo and magic buttons check for.
     */
    static PuzzleView puzzleView;
    /**
     * Copy of the canvas made by captureSnapshot for savePicture, recycled as soon as it has been
     * written.
     */
    static Bitmap snapshot;

    /**
     * The three slot colors, changed in place by openColorPicker. Being static and never reset in
     * onCreate, picks last as long as the process rather than the activity.
     */
    public static int[] colors = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Static so the tap listener classes can reach them; onDestroy sets each of these to null.
     */
    public static Button firstColorButton, secondColorButton, thirdColorButton,
            colorButton, patternButton, shareButton, saveButton;

    /**
     * Last stroke width set on brushPaint. The eraser applies it again, so erasing keeps the
     * current brush size.
     */
    static int strokeWidth = 5;
    /**
     * True after setColorBackgrounds has drawn the pattern-mode icons, false after it has drawn
     * the color-mode icons.
     */
    public static boolean highlighted = false;
    /**
     * True while the pattern shader is on the brush. It picks the icon set in setColorBackgrounds
     * and makes the mode button skip brush mode 1.
     */
    static boolean patternMode = false;

    /**
     * Number whose sound plays, an index into outlinePictures and into each numberSounds row;
     * onCreate and the language dialog reset it to 0.
     */
    public static int numberIndex;
    static Random random;

    /**
     * View from the last images tap. openChooseBook and onAdClosed take the intent's context from
     * it, so it must be set before either runs.
     */
    View pendingView;
    /**
     * Loaded once in onCreate and shared by all buttons; startShakeAnimation clears it from the
     * other buttons before starting it on the tapped one.
     */
    Animation shakeAnimation;

    private long lastClickTime = 0;

    /**
     * Its single entry is both the permission that is requested and the preference key that
     * records whether it has been asked for.
     */
    static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Tags the storage permission request; onRequestPermissionsResult takes only this request's
     * grant result.
     */
    static final int permissionRequestCode = 200;

    /**
     * Set at each start from the granted permission, then by the result in
     * onRequestPermissionsResult, where a denied or empty result clears it. Save and share check it
     * before touching storage.
     */
    public static boolean  storageGranted=true;

    /**
     * Created and given its listener in onCreate; Start.loadInterstitial is called right after
     * that.
     */
    public static InterstitialAd interstitialAd;


    /**
     * One outline picture per number 0 to 20, indexed by numberIndex, the same count as each row
     * of numberSounds.
     */
    public static Integer[] outlinePictures = {
            R.raw.p0, R.raw.p1, R.raw.p2, R.raw.p3, R.raw.p4, R.raw.p5,
            R.raw.p6, R.raw.p7, R.raw.p8, R.raw.p9, R.raw.p10,
            R.raw.p11, R.raw.p12, R.raw.p13, R.raw.p14,
            R.raw.p15, R.raw.p16, R.raw.p17, R.raw.p18, R.raw.p19, R.raw.p20
    };



    /**
     * One row per language, 23 rows in all, each with 21 sounds for the numbers 0 to 20. Row n
     * must be the language at position n of R.array.language, because the language dialog stores
     * the picked position as languageIndex.
     */
    private static Integer[][] numberSounds = new Integer[][]{
            {
            R.raw.n0_ar, R.raw.n1_ar, R.raw.n2_ar, R.raw.n3_ar, R.raw.n4_ar, R.raw.n5_ar, R.raw.n6_ar,
            R.raw.n7_ar, R.raw.n8_ar, R.raw.n9_ar, R.raw.n10_ar,
            R.raw.n11_ar, R.raw.n12_ar, R.raw.n13_ar, R.raw.n14_ar,
            R.raw.n15_ar, R.raw.n16_ar, R.raw.n17_ar, R.raw.n18_ar, R.raw.n19_ar, R.raw.n20_ar
    }, {
            R.raw.n0_zh, R.raw.n1_zh, R.raw.n2_zh, R.raw.n3_zh, R.raw.n4_zh, R.raw.n5_zh, R.raw.n6_zh,
            R.raw.n7_zh, R.raw.n8_zh, R.raw.n9_zh, R.raw.n10_zh,
            R.raw.n11_zh, R.raw.n12_zh, R.raw.n13_zh, R.raw.n14_zh,
            R.raw.n15_zh, R.raw.n16_zh, R.raw.n17_zh, R.raw.n18_zh, R.raw.n19_zh, R.raw.n20_zh
    }, {
            R.raw.n0_da, R.raw.n1_da, R.raw.n2_da, R.raw.n3_da, R.raw.n4_da, R.raw.n5_da, R.raw.n6_da,
            R.raw.n7_da, R.raw.n8_da, R.raw.n9_da, R.raw.n10_da,
            R.raw.n11_da, R.raw.n12_da, R.raw.n13_da, R.raw.n14_da,
            R.raw.n15_da, R.raw.n16_da, R.raw.n17_da, R.raw.n18_da, R.raw.n19_da, R.raw.n20_da
    }, {
            R.raw.n0_nl, R.raw.n1_nl, R.raw.n2_nl, R.raw.n3_nl, R.raw.n4_nl, R.raw.n5_nl, R.raw.n6_nl,
            R.raw.n7_nl, R.raw.n8_nl, R.raw.n9_nl, R.raw.n10_nl,
            R.raw.n11_nl, R.raw.n12_nl, R.raw.n13_nl, R.raw.n14_nl,
            R.raw.n15_nl, R.raw.n16_nl, R.raw.n17_nl, R.raw.n18_nl, R.raw.n19_nl, R.raw.n20_nl
    }, {
            R.raw.n0_en, R.raw.n1_en, R.raw.n2_en, R.raw.n3_en, R.raw.n4_en, R.raw.n5_en, R.raw.n6_en,
            R.raw.n7_en, R.raw.n8_en, R.raw.n9_en, R.raw.n10_en,
            R.raw.n11_en, R.raw.n12_en, R.raw.n13_en, R.raw.n14_en,
            R.raw.n15_en, R.raw.n16_en, R.raw.n17_en, R.raw.n18_en, R.raw.n19_en, R.raw.n20_en
    }, {
            R.raw.n0_fi, R.raw.n1_fi, R.raw.n2_fi, R.raw.n3_fi, R.raw.n4_fi, R.raw.n5_fi, R.raw.n6_fi,
            R.raw.n7_fi, R.raw.n8_fi, R.raw.n9_fi, R.raw.n10_fi,
            R.raw.n11_fi, R.raw.n12_fi, R.raw.n13_fi, R.raw.n14_fi,
            R.raw.n15_fi, R.raw.n16_fi, R.raw.n17_fi, R.raw.n18_fi, R.raw.n19_fi, R.raw.n20_fi
    }, {
            R.raw.n0_fr, R.raw.n1_fr, R.raw.n2_fr, R.raw.n3_fr, R.raw.n4_fr, R.raw.n5_fr, R.raw.n6_fr,
            R.raw.n7_fr, R.raw.n8_fr, R.raw.n9_fr, R.raw.n10_fr,
            R.raw.n11_fr, R.raw.n12_fr, R.raw.n13_fr, R.raw.n14_fr,
            R.raw.n15_fr, R.raw.n16_fr, R.raw.n17_fr, R.raw.n18_fr, R.raw.n19_fr, R.raw.n20_fr
    }, {
            R.raw.n0_de, R.raw.n1_de, R.raw.n2_de, R.raw.n3_de, R.raw.n4_de, R.raw.n5_de, R.raw.n6_de,
            R.raw.n7_de, R.raw.n8_de, R.raw.n9_de, R.raw.n10_de,
            R.raw.n11_de, R.raw.n12_de, R.raw.n13_de, R.raw.n14_de,
            R.raw.n15_de, R.raw.n16_de, R.raw.n17_de, R.raw.n18_de, R.raw.n19_de, R.raw.n20_de
    }, {
            R.raw.n0_hi, R.raw.n1_hi, R.raw.n2_hi, R.raw.n3_hi, R.raw.n4_hi, R.raw.n5_hi, R.raw.n6_hi,
            R.raw.n7_hi, R.raw.n8_hi, R.raw.n9_hi, R.raw.n10_hi,
            R.raw.n11_hi, R.raw.n12_hi, R.raw.n13_hi, R.raw.n14_hi,
            R.raw.n15_hi, R.raw.n16_hi, R.raw.n17_hi, R.raw.n18_hi, R.raw.n19_hi, R.raw.n20_hi
    }, {
            R.raw.n0_it, R.raw.n1_it, R.raw.n2_it, R.raw.n3_it, R.raw.n4_it, R.raw.n5_it, R.raw.n6_it,
            R.raw.n7_it, R.raw.n8_it, R.raw.n9_it, R.raw.n10_it,
            R.raw.n11_it, R.raw.n12_it, R.raw.n13_it, R.raw.n14_it,
            R.raw.n15_it, R.raw.n16_it, R.raw.n17_it, R.raw.n18_it, R.raw.n19_it, R.raw.n20_it
    }, {
            R.raw.n0_ja, R.raw.n1_ja, R.raw.n2_ja, R.raw.n3_ja, R.raw.n4_ja, R.raw.n5_ja, R.raw.n6_ja,
            R.raw.n7_ja, R.raw.n8_ja, R.raw.n9_ja, R.raw.n10_ja,
            R.raw.n11_ja, R.raw.n12_ja, R.raw.n13_ja, R.raw.n14_ja,
            R.raw.n15_ja, R.raw.n16_ja, R.raw.n17_ja, R.raw.n18_ja, R.raw.n19_ja, R.raw.n20_ja
    }, {
            R.raw.n0_ko, R.raw.n1_ko, R.raw.n2_ko, R.raw.n3_ko, R.raw.n4_ko, R.raw.n5_ko, R.raw.n6_ko,
            R.raw.n7_ko, R.raw.n8_ko, R.raw.n9_ko, R.raw.n10_ko,
            R.raw.n11_ko, R.raw.n12_ko, R.raw.n13_ko, R.raw.n14_ko,
            R.raw.n15_ko, R.raw.n16_ko, R.raw.n17_ko, R.raw.n18_ko, R.raw.n19_ko, R.raw.n20_ko
    }, {
            R.raw.n0_no, R.raw.n1_no, R.raw.n2_no, R.raw.n3_no, R.raw.n4_no, R.raw.n5_no, R.raw.n6_no,
            R.raw.n7_no, R.raw.n8_no, R.raw.n9_no, R.raw.n10_no,
            R.raw.n11_no, R.raw.n12_no, R.raw.n13_no, R.raw.n14_no,
            R.raw.n15_no, R.raw.n16_no, R.raw.n17_no, R.raw.n18_no, R.raw.n19_no, R.raw.n20_no
    }, {
            R.raw.n0_pt, R.raw.n1_pt, R.raw.n2_pt, R.raw.n3_pt, R.raw.n4_pt, R.raw.n5_pt, R.raw.n6_pt,
            R.raw.n7_pt, R.raw.n8_pt, R.raw.n9_pt, R.raw.n10_pt,
            R.raw.n11_pt, R.raw.n12_pt, R.raw.n13_pt, R.raw.n14_pt,
            R.raw.n15_pt, R.raw.n16_pt, R.raw.n17_pt, R.raw.n18_pt, R.raw.n19_pt, R.raw.n20_pt
    }, {
            R.raw.n0_ru, R.raw.n1_ru, R.raw.n2_ru, R.raw.n3_ru, R.raw.n4_ru, R.raw.n5_ru, R.raw.n6_ru,
            R.raw.n7_ru, R.raw.n8_ru, R.raw.n9_ru, R.raw.n10_ru,
            R.raw.n11_ru, R.raw.n12_ru, R.raw.n13_ru, R.raw.n14_ru,
            R.raw.n15_ru, R.raw.n16_ru, R.raw.n17_ru, R.raw.n18_ru, R.raw.n19_ru, R.raw.n20_ru
    }, {
            R.raw.n0_es, R.raw.n1_es, R.raw.n2_es, R.raw.n3_es, R.raw.n4_es, R.raw.n5_es, R.raw.n6_es,
            R.raw.n7_es, R.raw.n8_es, R.raw.n9_es, R.raw.n10_es,
            R.raw.n11_es, R.raw.n12_es, R.raw.n13_es, R.raw.n14_es,
            R.raw.n15_es, R.raw.n16_es, R.raw.n17_es, R.raw.n18_es, R.raw.n19_es, R.raw.n20_es
    }, {
            R.raw.n0_sv, R.raw.n1_sv, R.raw.n2_sv, R.raw.n3_sv, R.raw.n4_sv, R.raw.n5_sv, R.raw.n6_sv,
            R.raw.n7_sv, R.raw.n8_sv, R.raw.n9_sv, R.raw.n10_sv,
            R.raw.n11_sv, R.raw.n12_sv, R.raw.n13_sv, R.raw.n14_sv,
            R.raw.n15_sv, R.raw.n16_sv, R.raw.n17_sv, R.raw.n18_sv, R.raw.n19_sv, R.raw.n20_sv
    }, {
            R.raw.n0_tr, R.raw.n1_tr, R.raw.n2_tr, R.raw.n3_tr, R.raw.n4_tr, R.raw.n5_tr, R.raw.n6_tr,
            R.raw.n7_tr, R.raw.n8_tr, R.raw.n9_tr, R.raw.n10_tr,
            R.raw.n11_tr, R.raw.n12_tr, R.raw.n13_tr, R.raw.n14_tr,
            R.raw.n15_tr, R.raw.n16_tr, R.raw.n17_tr, R.raw.n18_tr, R.raw.n19_tr, R.raw.n20_tr
    }, {
            R.raw.n0_bg, R.raw.n1_bg, R.raw.n2_bg, R.raw.n3_bg, R.raw.n4_bg, R.raw.n5_bg, R.raw.n6_bg,
            R.raw.n7_bg, R.raw.n8_bg, R.raw.n9_bg, R.raw.n10_bg,
            R.raw.n11_bg, R.raw.n12_bg, R.raw.n13_bg, R.raw.n14_bg,
            R.raw.n15_bg, R.raw.n16_bg, R.raw.n17_bg, R.raw.n18_bg, R.raw.n19_bg, R.raw.n20_bg
    }, {
            R.raw.n0_cz, R.raw.n1_cz, R.raw.n2_cz, R.raw.n3_cz, R.raw.n4_cz, R.raw.n5_cz, R.raw.n6_cz,
            R.raw.n7_cz, R.raw.n8_cz, R.raw.n9_cz, R.raw.n10_cz,
            R.raw.n11_cz, R.raw.n12_cz, R.raw.n13_cz, R.raw.n14_cz,
            R.raw.n15_cz, R.raw.n16_cz, R.raw.n17_cz, R.raw.n18_cz, R.raw.n19_cz, R.raw.n20_cz
    }, {
            R.raw.n0_he, R.raw.n1_he, R.raw.n2_he, R.raw.n3_he, R.raw.n4_he, R.raw.n5_he, R.raw.n6_he,
            R.raw.n7_he, R.raw.n8_he, R.raw.n9_he, R.raw.n10_he,
            R.raw.n11_he, R.raw.n12_he, R.raw.n13_he, R.raw.n14_he,
            R.raw.n15_he, R.raw.n16_he, R.raw.n17_he, R.raw.n18_he, R.raw.n19_he, R.raw.n20_he
    }, {
            R.raw.n0_hu, R.raw.n1_hu, R.raw.n2_hu, R.raw.n3_hu, R.raw.n4_hu, R.raw.n5_hu, R.raw.n6_hu,
            R.raw.n7_hu, R.raw.n8_hu, R.raw.n9_hu, R.raw.n10_hu,
            R.raw.n11_hu, R.raw.n12_hu, R.raw.n13_hu, R.raw.n14_hu,
            R.raw.n15_hu, R.raw.n16_hu, R.raw.n17_hu, R.raw.n18_hu, R.raw.n19_hu, R.raw.n20_hu
    }, {
            R.raw.n0_pl, R.raw.n1_pl, R.raw.n2_pl, R.raw.n3_pl, R.raw.n4_pl, R.raw.n5_pl, R.raw.n6_pl,
            R.raw.n7_pl, R.raw.n8_pl, R.raw.n9_pl, R.raw.n10_pl,
            R.raw.n11_pl, R.raw.n12_pl, R.raw.n13_pl, R.raw.n14_pl,
            R.raw.n15_pl, R.raw.n16_pl, R.raw.n17_pl, R.raw.n18_pl, R.raw.n19_pl, R.raw.n20_pl
    }

    };

    /**
     * 27 tile images indexed by patternIndex. Each selection decodes one and tiles it on the brush
     * through a repeating BitmapShader.
     */
    public static Integer[] patternDrawables = {
            R.drawable.pat1, R.drawable.pat2, R.drawable.pat3,
            R.drawable.pat4, R.drawable.pat5, R.drawable.pat6,
            R.drawable.pat7, R.drawable.pat8, R.drawable.pat9,
            R.drawable.pat10, R.drawable.pat11, R.drawable.pat12,
            R.drawable.pat13, R.drawable.pat14, R.drawable.pat15,
            R.drawable.pat16, R.drawable.pat17, R.drawable.pat18,
            R.drawable.pat19, R.drawable.pat20, R.drawable.pat21,
            R.drawable.pat22, R.drawable.pat23, R.drawable.pat24,
            R.drawable.pat25, R.drawable.pat26, R.drawable.pat27
    };

    /**
     * The first button, layout and color of each trio belong to the selected slot. In color mode
     * but1 gets the color_big icon, the other two get color_small, and the pattern button gets
     * shader_small; in pattern mode all three get color_small and the pattern button gets
     * shader_big. Callers reorder buttons, layouts and colors together so each layout keeps its
     * own color. For example, selecting slot 2 passes the third, second and first buttons with
     * colorLayout3, colorLayout2 and colorLayout1 and colors[2], colors[1] and colors[0].
     */
    final void setColorBackgrounds(Button but1, Button but2, Button but3,
                                   LinearLayout lay1, LinearLayout lay2, LinearLayout lay3,
                                   int col1, int col2, int col3, boolean pattern) {

        // A NullPointerException from any missing view or params object stops the remaining steps
        // and is only printed.
        try {

            if (pattern) {

                lay1.setBackgroundColor(col1);
                lay2.setBackgroundColor(col2);
                lay3.setBackgroundColor(col3);

                // Each icon is decoded through BitmapSampler with the icon height as both target
                // sizes, then scaled to exactly that square. At a height of 100 px it becomes a
                // 100 by 100 bitmap.
                BitmapDrawable bmd = new BitmapDrawable(getResources(),
                        Bitmap.createScaledBitmap(
                                BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.color_small, iconLayoutParams.height, iconLayoutParams.height),
                                iconLayoutParams.height, iconLayoutParams.height,
                                true));

                BitmapDrawable bmdShader = new BitmapDrawable(getResources(),
                        Bitmap
                                .createScaledBitmap(
                                        BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.shader_big, iconLayoutParams.height, iconLayoutParams.height),
                                        iconLayoutParams.height, iconLayoutParams.height, true));


                // View.setBackground exists only from API 16; older devices get the same drawable
                // through setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    but1.setBackground(bmd);
                    but2.setBackground(bmd);
                    but3.setBackground(bmd);
                    patternButton.setBackground(bmdShader);
                } else {
                    but1.setBackgroundDrawable(bmd);
                    but2.setBackgroundDrawable(bmd);
                    but3.setBackgroundDrawable(bmd);
                    patternButton.setBackgroundDrawable(bmdShader);
                }
                highlighted = true;
            } else {

                // but2 and but3 share this one small-icon drawable, while but1 gets its own large
                // one.
                BitmapDrawable bmd = new BitmapDrawable(getResources(),
                        Bitmap
                                .createScaledBitmap(
                                        BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.color_small, iconLayoutParams.height, iconLayoutParams.height),
                                        iconLayoutParams.height, iconLayoutParams.height, true));

                BitmapDrawable bmd1 = new BitmapDrawable(getResources(),
                        Bitmap.createScaledBitmap(
                                BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.color_big, iconLayoutParams.height, iconLayoutParams.height),
                                iconLayoutParams.height, iconLayoutParams.height, true));

                BitmapDrawable bmdShader = new BitmapDrawable(getResources(),
                        Bitmap
                                .createScaledBitmap(
                                        BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.shader_small, iconLayoutParams.height, iconLayoutParams.height),
                                        iconLayoutParams.height, iconLayoutParams.height, true));


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    but1.setBackground(bmd1);
                    but2.setBackground(bmd);
                    but3.setBackground(bmd);
                    patternButton.setBackground(bmdShader);
                } else {
                    but1.setBackgroundDrawable(bmd1);
                    but2.setBackgroundDrawable(bmd);
                    but3.setBackgroundDrawable(bmd);
                    patternButton.setBackgroundDrawable(bmdShader);
                }

                lay1.setBackgroundColor(col1);
                lay2.setBackgroundColor(col2);
                lay3.setBackgroundColor(col3);

                highlighted = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Plays the sound for numIndex in the current language and stops any earlier sound first, so
     * only one player exists. An index at or past the row length does nothing.
     */
    public static void playNumberSound(int numIndex) {
        if (numIndex < numberSounds[languageIndex].length) {
            stopSound();

            // The Context comes from PuzzleView.context, so this static method works without a
            // Main instance but needs that field set.
            mpSound = MediaPlayer.create(PuzzleView.context,
                    numberSounds[languageIndex][numIndex]);

            // MediaPlayer.create returns null when it cannot prepare the resource; in that case
            // nothing plays.
            if (mpSound != null) {
                mpSound.start();
            }
        }
    }

    /**
     * Copies PuzzleView.canvasBitmap into a new ARGB_8888 bitmap of PuzzleView.width by
     * PuzzleView.height, drawn at the origin. savePicture can then compress and recycle the copy
     * without touching the live canvas. Any part of the canvas bitmap beyond those sizes is
     * clipped.
     */
    static void captureSnapshot() {
        snapshot = Bitmap.createBitmap(PuzzleView.width,
                PuzzleView.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        canvas.drawBitmap(PuzzleView.canvasBitmap, 0, 0, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the screen in a fixed order: window flags and static resets, the ad container, the
     * interstitial, view lookups, icon sizing and skins, listeners, canvas buffers and picture,
     * the initial slot selection and finally the storage permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The hardware volume keys then adjust the music stream, which MediaPlayer uses for the
        // number sounds by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Window features must be requested before content is set, so this comes ahead of
        // setupAdContainer, the only place in this class that names R.layout.main.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        random = new Random();
        activity = this;
        exiting = false;
        chooseAfterAd = false;
        shakeAnimation = AnimationUtils.loadAnimation(this,
                R.anim.shake);
        configuration = this.getResources().getConfiguration();
        System.gc();

        ScreenMetrics.initMetrics(getWindowManager());

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Starts with no special coloring mode; the pattern paths later set shader and the images
        // path sets pictures.
        AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.none;

        numberIndex = 0;
        // The stored language picks the row of numberSounds, and it defaults to the first row.
        languageIndex = AnalyticsMainApp.prefs.getInt("Language", 0);

        // Runs before the findViewById lookups below, and it is what hands R.layout.main on, so
        // the views found below depend on it.
        setupAdContainer();

        strokeWidth = 5;

        //Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Start.interstitialAdUnitId);

        // Only onAdClosed acts; load success and failure are ignored here.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Cleared before the chooser starts, so a later ad close does not open it again.
                if (chooseAfterAd) {
                    chooseAfterAd = false;
                    AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.pictures;
                    // The context comes from pendingView, which the images button sets before
                    // asking for an ad.
                    Intent intent = new Intent(pendingView.getContext(),
                            choose_book.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

        });

        Start.loadInterstitial();
        // The selection starts on slot 0 with brush mode 1, no eraser and the first pattern, which
        // the color_fill icon and the click at the end of onCreate match.
        colorIndex = 0;

        brushMode = 1;
        eraserActive = false;
        patternIndex = 0;

        // findViewById returns null for an id missing from the content view, and the sizing lines
        // below would then throw.
        puzzleView = findViewById(R.id.puzzle);

        HorizontalScrollView horizontalScrollView = findViewById(R.id.horizontalScrollView1);

        firstColorButton = findViewById(R.id.col1);
        secondColorButton = findViewById(R.id.col2);
        thirdColorButton = findViewById(R.id.col3);
        patternButton = findViewById(R.id.rain);

        imagesButton = findViewById(R.id.images);
        undoButton = findViewById(R.id.undo);
        magicButton = findViewById(R.id.magic);
        languageButton = findViewById(R.id.lang);
        shareButton = findViewById(R.id.share);
        saveButton = findViewById(R.id.save);
        modeButton = findViewById(R.id.mode);
        eraserButton = findViewById(R.id.eraser);
        colorButton = findViewById(R.id.color);

        colorLayout1 = findViewById(R.id.color1);
        colorLayout2 = findViewById(R.id.color2);
        colorLayout3 = findViewById(R.id.color3);

        // This is the scroll view's params object itself, so the height set below resizes the
        // toolbar strip and also serves as the icon size.
        iconLayoutParams = horizontalScrollView.getLayoutParams();
        // The height is 60 dp when BannerAds.fitsScreenWidth accepts 728 for these resources, else
        // 50 dp. applyDimension multiplies by density and the cast truncates, so at density 2.0
        // the result is 120 or 100 px, and at 1.5 it is 90 or 75 px.
        if (BannerAds.fitsScreenWidth(728, getResources())) {
            iconLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    60,
                    getResources().getDisplayMetrics());

        } else {
            iconLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    50,
                    getResources().getDisplayMetrics());

        }


        // Each of the thirteen toolbar buttons is made a square whose side is
        // iconLayoutParams.height.
        firstColorButton.getLayoutParams().height = firstColorButton.getLayoutParams().width = iconLayoutParams.height;
        secondColorButton.getLayoutParams().height = secondColorButton.getLayoutParams().width = iconLayoutParams.height;
        thirdColorButton.getLayoutParams().height = thirdColorButton.getLayoutParams().width = iconLayoutParams.height;

        colorButton.getLayoutParams().height = colorButton.getLayoutParams().width = iconLayoutParams.height;
        patternButton.getLayoutParams().height = patternButton.getLayoutParams().width = iconLayoutParams.height;
        imagesButton.getLayoutParams().height = imagesButton.getLayoutParams().width = iconLayoutParams.height;
        undoButton.getLayoutParams().height = undoButton.getLayoutParams().width = iconLayoutParams.height;
        magicButton.getLayoutParams().height = magicButton.getLayoutParams().width = iconLayoutParams.height;
        languageButton.getLayoutParams().height = languageButton.getLayoutParams().width = iconLayoutParams.height;
        shareButton.getLayoutParams().height = shareButton.getLayoutParams().width = iconLayoutParams.height;
        saveButton.getLayoutParams().height = saveButton.getLayoutParams().width = iconLayoutParams.height;
        modeButton.getLayoutParams().height = modeButton.getLayoutParams().width = iconLayoutParams.height;
        eraserButton.getLayoutParams().height = eraserButton.getLayoutParams().width = iconLayoutParams.height;

        // Draws the first highlight with slot 0 leading, using whatever patternMode holds, since
        // onCreate does not reset that static flag.
        setColorBackgrounds(firstColorButton, secondColorButton, thirdColorButton,
                colorLayout1, colorLayout2, colorLayout3,
                colors[0], colors[1], colors[2], patternMode);


        // color_fill is the icon for brush mode 1, the mode set above.
        BitmapDrawable bmdPencil = new BitmapDrawable(getResources(), Bitmap
                .createScaledBitmap(
                        BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.color_fill, iconLayoutParams.height, iconLayoutParams.height),
                        iconLayoutParams.height, iconLayoutParams.height, true));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            modeButton.setBackground(bmdPencil);
        } else {
            modeButton.setBackgroundDrawable(bmdPencil);
        }

        // A single tap selects slot 0, and a second click within 300 ms also opens the color
        // picker.
        firstColorButton.setOnClickListener(new FirstColorTapListener(this));

        // Does what a double tap on slot 0 does: select it, put the plain slot color back on the
        // paint, and open the picker.
        firstColorButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    eraserActive = false;
                    patternMode = false;

                    colorIndex = 0;

                    AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.none;
                    PuzzleView.brushPaint.setShader(null);
                    PuzzleView.brushPaint.setColor(colors[colorIndex]);
                    openColorPicker();


                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the long press unconsumed, so the view also performs its
                // click on release and runs the slot's single-tap path.
                return false;
            }
        });

        secondColorButton.setOnClickListener(new SecondColorTapListener(this));

        // Same as slot 0's long press, with colorIndex 1.
        secondColorButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    eraserActive = false;
                    patternMode = false;
                    colorIndex = 1;

                    AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.none;
                    PuzzleView.brushPaint.setShader(null);
                    PuzzleView.brushPaint.setColor(colors[colorIndex]);

                    openColorPicker();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        thirdColorButton.setOnClickListener(new ThirdColorTapListener(this));

        // Same as slot 0's long press, with colorIndex 2.
        thirdColorButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    eraserActive = false;
                    patternMode = false;
                    colorIndex = 2;

                    AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.none;
                    PuzzleView.brushPaint.setShader(null);
                    PuzzleView.brushPaint.setColor(colors[colorIndex]);

                    openColorPicker();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });


        patternButton.setOnClickListener(new PatternTapListener(this));

        // Mirrors PatternTapListener.onDoubleTap: it puts the pattern shader on, widens a mode 1
        // brush to mode 4, and opens the chooser in shader mode.
        patternButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    eraserActive = false;
                    patternMode = true;

                    // Decoded again at each press, so the current patternIndex is always the one
                    // used.
                    patternBitmap = BitmapFactory.decodeResource(
                            view.getContext().getResources(),
                            patternDrawables[patternIndex]);

                    // REPEAT in both directions tiles the pattern across every stroke; while a
                    // shader is set, it replaces the paint color.
                    patternShader = new BitmapShader(patternBitmap,
                            Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);

                    PuzzleView.brushPaint.setShader(patternShader);
                    // In pattern mode all three slots get the small icon, so this order only keeps
                    // each layout paired with its own color.
                    setColorBackgrounds(thirdColorButton, secondColorButton, firstColorButton,
                            colorLayout3, colorLayout2, colorLayout1,
                            colors[2], colors[1], colors[0], patternMode);

                    // A brush in mode 1, the color_fill icon, is moved to mode 4 at width 40 with
                    // the pencil3 icon; other modes keep their width.
                    if (brushMode == 1) {
                        BitmapDrawable pencil = new BitmapDrawable(getResources(),
                                Bitmap
                                        .createScaledBitmap(
                                                BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.pencil3, iconLayoutParams.height, iconLayoutParams.height),
                                                iconLayoutParams.height, iconLayoutParams.height, true));
                        //draw size
                        strokeWidth = 40;
                        PuzzleView.brushPaint.setStrokeWidth(strokeWidth);
                        brushMode = 4;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            modeButton.setBackground(pencil);
                        } else {
                            modeButton.setBackgroundDrawable(pencil);
                        }
                    }

                    puzzleView.invalidate();
                    // AnalyticsMainApp.mode is shader while the chooser opened here runs, unlike
                    // the pictures mode that the images button sets.
                    AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.shader;
                    Intent intent = new Intent(view.getContext(), choose_book.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Sets chooseAfterAd and pendingView, asks Start for an ad, then opens the chooser
        // directly; openChooseBook clears chooseAfterAd again.
        imagesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    chooseAfterAd = true;
                    pendingView = view;

                    Start.showAdIfDue();
                    openChooseBook();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the picker for whichever slot is selected, without changing the selection or
        // removing a pattern shader.
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openColorPicker();
            }
        });

        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // puzzleView is null after exitApp, so the undo and magic buttons do nothing then.
                if (puzzleView != null) {
                    puzzleView.undo();
                }
            }
        });

        magicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (puzzleView != null) {
                    puzzleView.fillRandomColors();
                }
            }
        });

        languageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageDialog();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePicture();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-silent save shows a toast on success.
                savePicture("ColorPage", false);
            }
        });

        // Cycles brush modes 1, 2, 3, 4 and back to 1, with widths 5, 20 and 40 for modes 2 to 4.
        // With patternMode on, mode 4 goes to 2 instead, so a pattern brush cycles 2, 3, 4, 2 and
        // never reaches mode 1. The default branch takes 1 and any value outside 2 to 4.
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    BitmapDrawable bmd1 = null;

                    switch (brushMode) {
                        default:
                            bmd1 = new BitmapDrawable(getResources(), Bitmap
                                    .createScaledBitmap(BitmapSampler.decodeSampledBitmap(
                                                    getResources(),
                                                    R.drawable.pencil1, iconLayoutParams.height, iconLayoutParams.height),
                                            iconLayoutParams.height,
                                            iconLayoutParams.height, true));
                            strokeWidth = 5;
                            PuzzleView.brushPaint.setStrokeWidth(strokeWidth);
                            brushMode = 2;
                            break;
                        case 2:
                            bmd1 = new BitmapDrawable(getResources(), Bitmap
                                    .createScaledBitmap(
                                            BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.pencil2, iconLayoutParams.height, iconLayoutParams.height),
                                            iconLayoutParams.height, iconLayoutParams.height,
                                            true));
                            strokeWidth = 20;
                            PuzzleView.brushPaint.setStrokeWidth(strokeWidth);
                            brushMode = 3;
                            break;
                        case 3:
                            bmd1 = new BitmapDrawable(getResources(), Bitmap
                                    .createScaledBitmap(
                                            BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.pencil3, iconLayoutParams.height, iconLayoutParams.height),
                                            iconLayoutParams.height, iconLayoutParams.height,
                                            true));
                            strokeWidth = 40;
                            PuzzleView.brushPaint.setStrokeWidth(strokeWidth);
                            brushMode = 4;
                            break;
                        case 4:
                            // Going to mode 1 only swaps the icon and keeps the current stroke
                            // width.
                            if (!patternMode) {
                                bmd1 = new BitmapDrawable(
                                        getResources(),
                                        Bitmap.createScaledBitmap(
                                                BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.color_fill, iconLayoutParams.height, iconLayoutParams.height),
                                                iconLayoutParams.height,
                                                iconLayoutParams.height, true));
                                brushMode = 1;
                            } else {
                                bmd1 = new BitmapDrawable(getResources(), Bitmap
                                        .createScaledBitmap(BitmapSampler.decodeSampledBitmap(
                                                        getResources(),
                                                        R.drawable.pencil1, iconLayoutParams.height, iconLayoutParams.height),
                                                iconLayoutParams.height,
                                                iconLayoutParams.height, true));
                                strokeWidth = 5;
                                PuzzleView.brushPaint.setStrokeWidth(strokeWidth);
                                brushMode = 2;
                            }
                            break;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        modeButton.setBackground(bmd1);
                    } else {
                        modeButton.setBackgroundDrawable(bmd1);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        });

        // Clears the shader and paints white at the current strokeWidth. brushMode and patternMode
        // stay as they are, so the next color or pattern tap restores the brush.
        eraserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startShakeAnimation(view);

                    PuzzleView.brushPaint.setShader(null);
                    PuzzleView.brushPaint.setStrokeWidth(strokeWidth);
                    eraserActive = true;
                    PuzzleView.brushPaint.setColor(Color.WHITE);
                    puzzleView.invalidate();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        });


        // The remaining icons are decoded and scaled once to the square icon size, the same way as
        // the color icons.
        BitmapDrawable imagesDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.images, iconLayoutParams.height, iconLayoutParams.height), iconLayoutParams.height, iconLayoutParams.height, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imagesButton.setBackground(imagesDrawable);
        } else {
            imagesButton.setBackgroundDrawable(imagesDrawable);
        }

        BitmapDrawable mcDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.mc, iconLayoutParams.height, iconLayoutParams.height), iconLayoutParams.height, iconLayoutParams.height, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            colorButton.setBackground(mcDrawable);
        } else {
            colorButton.setBackgroundDrawable(mcDrawable);
        }

        BitmapDrawable undoDrawable = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.undo, iconLayoutParams.height, iconLayoutParams.height), iconLayoutParams.height, iconLayoutParams.height, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            undoButton.setBackground(undoDrawable);
        } else {
            undoButton.setBackgroundDrawable(undoDrawable);
        }

        BitmapDrawable magicDrawable = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.magic, iconLayoutParams.height, iconLayoutParams.height), iconLayoutParams.height, iconLayoutParams.height, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            magicButton.setBackground(magicDrawable);
        } else {
            magicButton.setBackgroundDrawable(magicDrawable);
        }

        BitmapDrawable languageDrawable = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.language, iconLayoutParams.height, iconLayoutParams.height), iconLayoutParams.height, iconLayoutParams.height, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            languageButton.setBackground(languageDrawable);
        } else {
            languageButton.setBackgroundDrawable(languageDrawable);
        }

        BitmapDrawable shareDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.share, iconLayoutParams.height, iconLayoutParams.height), iconLayoutParams.height, iconLayoutParams.height, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            shareButton.setBackground(shareDrawable);
        } else {
            shareButton.setBackgroundDrawable(shareDrawable);
        }

        BitmapDrawable saveDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.save, iconLayoutParams.height, iconLayoutParams.height), iconLayoutParams.height, iconLayoutParams.height, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            saveButton.setBackground(saveDrawable);
        } else {
            saveButton.setBackgroundDrawable(saveDrawable);
        }

        BitmapDrawable eraserDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), R.drawable.eraser, iconLayoutParams.height, iconLayoutParams.height), iconLayoutParams.height, iconLayoutParams.height, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            eraserButton.setBackground(eraserDrawable);
        } else {
            eraserButton.setBackgroundDrawable(eraserDrawable);
        }

        // The canvas buffers are set up before the picture is loaded and before the click below
        // redraws the view.
        PuzzleView.setupCanvasBuffers();
        puzzleView.loadPicture();

        // The paint color is set ahead of performClick, whose single-tap path sets it again and
        // draws the slot highlight.
        PuzzleView.brushPaint.setColor(colors[colorIndex]);
        // The listener is new and its lastClickTime is 0, so this click always counts as a single
        // tap and never opens the picker.
        firstColorButton.performClick();

        //request storage permission on Android 6+
        if (needsPermissionCheck()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                storageGranted = hasPermission(storagePermissions[0]);
                if (!storageGranted) {
                    //the storage permission has not been granted
                    if (readPreference(storagePermissions[0])) {
                        //ask only if permission has not been requested before
                        requestPermissions(storagePermissions, permissionRequestCode);
                        markPermissionAsked(storagePermissions[0]);
                    }
                }
            } else {
                storageGranted = true;
            }
        } else {
            storageGranted = true;
        }

    }

    /**
     * A result of -1, or any exception from BannerAds.showBanner, ends the activity through
     * finish.
     */
    private void setupAdContainer() {
        try {
            bannerHeight = BannerAds.showBanner(adView, getResources(), activity,
                    R.layout.main,
                    R.id.ad_view_container,
                    Start.bannerAdUnitId);
            if (bannerHeight == -1) {
                finish();
            }

        } catch (Exception e) {
            finish();
        }
    }


    /**
     * LOLLIPOP_MR1 is API 22, so this is true from API 23 on.
     */
    private boolean needsPermissionCheck() {
        //if Android <= 5.1.1 no need to ask for permission
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;

    }


    /**
     * Returns five opaque colors. Each ORs full alpha onto nextInt(0x00FFFFFF), an RGB value from
     * 0 to 0xFFFFFE, so 0x123456 becomes 0xFF123456 and pure white is never produced.
     */
    public static int[] randomColors() {
        Random rnd = new Random();

        return new int[]{
                0xff000000 | rnd.nextInt(0x00FFFFFF),
                0xff000000 | rnd.nextInt(0x00FFFFFF),
                0xff000000 | rnd.nextInt(0x00FFFFFF),
                0xff000000 | rnd.nextInt(0x00FFFFFF),
                0xff000000 | rnd.nextInt(0x00FFFFFF)
        };
    }


    // Tells a second click within 300 ms apart from a single click.
    public abstract class TapGestureListener implements OnClickListener {

        /**
         * Each listener instance has its own value, updated after every click including double
         * taps. With clicks 200 ms apart, the second and third both count as double taps. On the
         * first click it is 0, so the gap is the whole epoch time and the click is single.
         */
        long lastClickTime = 0;


        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < 300) {
                onDoubleTap(v);
            } else {
                onSingleTap(v);

            }
            lastClickTime = clickTime;
        }

        public abstract void onDoubleTap(View v);

        public abstract void onSingleTap(View v);

    }


    /**
     * Stores the picked position under Language, makes it the languageIndex row, resets to number
     * 0, reloads and redraws the picture, then plays number 0 in the new language. A
     * NullPointerException in the first part skips the sound, and any failure in the sound is only
     * printed.
     */
    void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(R.array.language,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AnalyticsMainApp.prefsEditor.putInt("Language", which);
                            // commit writes synchronously, so the choice is on disk before the
                            // picture reloads.
                            AnalyticsMainApp.prefsEditor.commit();
                            languageIndex = which;
                            numberIndex = 0;
                            puzzleView.loadPicture();
                            puzzleView.invalidate();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            playNumberSound(numberIndex);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        builder.create().show();
    }


    public void sharePicture() {

        // Without permission nothing is saved or sent; the dialog below explains and asks again.
        if (storageGranted) {
            // Sets savedPath, which the URI below is built from, or clears it when the write
            // failed, and then nothing is shared.
            savePicture("ColorPage", true);
            if (savedPath == null) return;

            // The authority must match the FileProvider declared for this app, and the file must
            // lie under a path that provider exposes, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, "bradezo.number.coloring.provider", new File(savedPath));

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/png");
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sharingIntent, ""));

        } else {
            // On API 23 and above, OK asks for the permission again; on older versions OK only
            // closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.request_write_permission));
            builder.setPositiveButton(getString(R.string.ok_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(storagePermissions, permissionRequestCode);
                    }

                }
            });
            builder.create().show();
        }
    }


    /**
     * Yes saves with a toast and then exits; No exits without saving. Dismissing the dialog
     * another way leaves the screen open.
     */
    public void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_msg_coloring));
        builder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePicture("ColorPage", false);
                exitApp();
            }
        });
        builder.setNegativeButton(getString(R.string.no_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });
        builder.create().show();


    }




    /**
     * pendingView must be set first, as the images button does. chooseAfterAd is cleared here so
     * onAdClosed does not open the chooser a second time.
     */
    void openChooseBook() {
        chooseAfterAd = false;
        AnalyticsMainApp.mode = AnalyticsMainApp.ColoringMode.pictures;
        Intent intent = new Intent(pendingView.getContext(),
                choose_book.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


    /**
     * The null checks cover buttons cleared in onDestroy; v itself must not be null.
     */
    void startShakeAnimation(View v) {
        if (firstColorButton != null) firstColorButton.clearAnimation();
        if (secondColorButton != null) secondColorButton.clearAnimation();
        if (thirdColorButton != null) thirdColorButton.clearAnimation();
        if (patternButton != null) patternButton.clearAnimation();
        if (eraserButton != null) eraserButton.clearAnimation();

        v.startAnimation(shakeAnimation);
    }


    /**
     * Writes the current drawing as a PNG under ColoringImages on external storage and records the
     * path in savedPath, or sets it to null when the write fails. Without storage permission it
     * shows a dialog that asks again on API 23 and above.
     */
    public void savePicture(String prefix, boolean silent) {
        // Nothing is written when PuzzleView.picture is null, and savedPath then keeps its earlier
        // value.
        if (storageGranted) {
            if (PuzzleView.picture != null) {
                FileOutputStream out = null;
                try {
                    // With prefix ColorPage and a time of 123456 ms, the file is
                    // ColoringImages/ColorPage123456.png under the external storage root.
                    File targetDir = new File(Environment
                            .getExternalStorageDirectory()
                            .getPath()
                            + "/" + "ColoringImages");
                    // The result of mkdirs is not checked. If the folder cannot be made, opening
                    // the stream throws FileNotFoundException, an IOException, so savedPath
                    // becomes null.
                    targetDir.mkdirs();

                    String basename = prefix + System.currentTimeMillis();
                    // savedPath is set before writing, so the catch must set it to null when the
                    // write fails.
                    savedPath = targetDir.toString() + "/" + basename
                            + ".png";
                    out = new FileOutputStream(targetDir.toString() + "/" + basename + ".png");

                    captureSnapshot();
                    // PNG is lossless, so the quality value of 100 is ignored.
                    snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    // Flush and close sit inside the try, so a failure there also counts as a
                    // failed write and sets savedPath to null.
                    out.close();

                    if (!silent) {
                        Toast.makeText(getBaseContext(), getString(R.string.img_saved), Toast.LENGTH_SHORT)
                                .show();
                    }

                    File file = new File(targetDir.toString() + "/" + basename
                            + ".png");
                    new MediaScanner(this, file);
                    // The copy is freed right after writing; captureSnapshot makes a new one for
                    // the next save.
                    snapshot.recycle();

                } catch (IOException e) {
                    e.printStackTrace();
                    savedPath = null;
                } finally {
                    // Closing again after a successful close does nothing.
                    if (out != null) try { out.close(); } catch (IOException e) { e.printStackTrace(); }
                }

            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.request_write_permission2));
            builder.setPositiveButton(getString(R.string.ok_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(storagePermissions, permissionRequestCode);
                    }

                }
            });
            builder.create().show();
        }
    }

    /**
     * Storage is treated as granted below API 23; checkSelfPermission is called only on API 23 and
     * above, where it exists.
     */
    private boolean hasPermission(String permission) {
        //returns true if permission already granted
        return (!needsPermissionCheck()) ||
                ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                        (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));
    }


    /**
     * The permission name doubles as the preference key. false means it was asked, against
     * readPreference's default of true for never asked.
     */
    private void markPermissionAsked(String storagePermission) {
        //remember we've asked for permission
        AnalyticsMainApp.prefsEditor.putBoolean(storagePermission, false);
        AnalyticsMainApp.prefsEditor.commit();
    }

    /**
     * Creates AnalyticsMainApp's preferences and editor when prefs is missing, so both are set
     * once this returns.
     */
    private boolean readPreference(String storagePermission) {
        //returns true if permission was not asked before
        if (AnalyticsMainApp.prefs != null) {
            return AnalyticsMainApp.prefs.getBoolean(storagePermission, true);
        } else {
            AnalyticsMainApp.prefs = getSharedPreferences("AbcColoringPrefsFile", MODE_PRIVATE);
            AnalyticsMainApp.prefsEditor = AnalyticsMainApp.prefs.edit();
            return AnalyticsMainApp.prefs.getBoolean(storagePermission, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through the
        // confirmExit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Setting the field to null after release lets playNumberSound and onDestroy call this any
     * number of times.
     */
    private static void stopSound() {
        if (mpSound != null) {
            mpSound.stop();
            mpSound.release();
            mpSound = null;
        }
    }


    /**
     * The static button fields would otherwise keep the destroyed views, and through them this
     * activity, reachable, so they are cleared and the sound player is released.
     */
    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();

        firstColorButton = null;
        secondColorButton = null;
        thirdColorButton = null;
        patternButton = null;
        modeButton = null;

        eraserButton = null;
        imagesButton = null;
        undoButton = null;
        magicButton = null;

        shareButton = null;
        saveButton = null;
        colorButton = null;
        stopSound();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused and resumed along with the activity.
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    /**
     * The dialog starts on the current slot's color. colorIndex is read again when OK is pressed,
     * so the color goes to whichever slot is selected at that moment; Cancel changes nothing.
     */
    public void openColorPicker() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, colors[colorIndex], new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                try {
                    colors[colorIndex] = color;
                    PuzzleView.brushPaint.setColor(colors[colorIndex]);
                    puzzleView.invalidate();

                    // The picked slot is passed first so it gets the large icon, in the same order
                    // the slot tap listeners use.
                    switch (colorIndex) {
                        case 0:
                            setColorBackgrounds(
                                    firstColorButton, secondColorButton, thirdColorButton,
                                    colorLayout1, colorLayout2, colorLayout3,
                                    colors[0], colors[1], colors[2],
                                    patternMode);
                            break;
                        case 1:
                            setColorBackgrounds(
                                    secondColorButton, firstColorButton, thirdColorButton,
                                    colorLayout2, colorLayout1, colorLayout3,
                                    colors[1], colors[0], colors[2],
                                    patternMode);

                            break;

                        case 2:
                            setColorBackgrounds(
                                    thirdColorButton, secondColorButton, firstColorButton,
                                    colorLayout3, colorLayout2, colorLayout1,
                                    colors[2], colors[1], colors[0],
                                    patternMode);
                            break;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case permissionRequestCode:
                storageGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }


    /**
     * Releases the drawing view and clears the static reference before setting exiting and
     * finishing.
     */
    public void exitApp() {
        if (puzzleView != null) {
            puzzleView.release();
            puzzleView = null;
        }
        exiting = true;
        super.finish();
    }


    @Override
    public void onClick(View v) {

    }
}
