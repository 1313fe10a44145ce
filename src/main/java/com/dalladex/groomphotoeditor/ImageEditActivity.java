/*
 * Composites a person photo over a chosen dress image and background, lets the user adjust, flip
 * and place it, and hands the result to crop, eraser and sticker screens. onCreate decodes
 * temp100.png from the directory named by the image_edit_uri extra into originalBitmap, shows it
 * in faceImageView, and calls initFocus to set up the image matrix and gesture detectors. onTouch
 * feeds each event to the detectors, whose listeners change the shared scale, rotation, focus and
 * alpha fields, and then rebuilds the matrix from them. Tool buttons capture a view into a bitmap
 * and write it as a PNG in a private directory before starting another activity. onActivityResult
 * reads the returned image back into originalBitmap, which the brightness, saturation and flip
 * code always filter from.
 */
package com.dalladex.groomphotoeditor;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.GridSpacingItemDecoration;
import utils.NativeAdBinder;

import ads.AdConfig;
import ads.AdManager;
import ads.NativeAdLoader;

import com.bumptech.glide.Glide;
import com.dalladex.groomphotoeditor.openadclasses.AdFlags;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImageEditActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Static, so it outlives this instance; onCreate resets it. The crop done button sets it and a
     * built-in background choice clears it. The eraser and save paths check it to choose between
     * sending backgroundUri and sending bg_position.
     */
    static boolean croppedFlag;
    ProgressDialog progressDialog;
    Context activityContext;
    ImageButton flipButton;
    TextView flipButtonText;
    ImageButton backButton;
    TextView adjustButtonText, saveButtonText, cropButtonText, backgroundButtonText, eraserButtonText;
    ImageButton adjustButton, saveButton, cropButton, backgroundButton, eraserButton;
    public SeekBar brightnessSeekBar, saturationSeekBar;
    ImageButton backButton2, backButton22, backButton3;
    LinearLayout adjustBrushLayout;
    ImageView dressImageView, faceImageView;
    RelativeLayout dressCategoryLayout, imageLayout, dressGridViewLayout, cropLayout, dialogBoxLayout, adProcessLayout, backgroundLayout, lottieAdLayout;
    RecyclerView dressGridView, backgroundRecyclerView;
    ProgressBar spinKit;
    DressAdapter dressAdapter;
    BackgroundAdapter backgroundAdapter;
    /**
     * Item counts for the two adapters built in onCreate. The background count covers position 0,
     * the gallery entry, plus drawables background_1 to background_45.
     */
    int dressCountValue = 30;
    int backgroundCountValue = 46;
    /**
     * Set by the brightness slider as 200 + progress * 5, so it ranges from 200 to 360.
     * applyBrightness turns this into a channel offset of -55 to +105.
     */
    int brightness;
    TextView textHeadLine, textHeadLine2;
    Button noButton, yesButton;
    /**
     * The unfiltered source bitmap. Brightness and saturation are always computed from it, and
     * flipping replaces it. The crop, eraser and request-60 results also replace it.
     */
    Bitmap originalBitmap = null;
    Bitmap bitmapW;
    Bitmap bitmapX = null;
    Bitmap bitmapY = null;
    /**
     * Holds the most recent view capture, taken just before it is written to a temp PNG.
     */
    Bitmap workingBitmap = null;
    Bitmap bitmapA = null;
    /**
     * Starts as the bitmap decoded from temp100.png and is later set to the images returned by the
     * crop and eraser screens.
     */
    Bitmap editBitmap = null;
    /**
     * decodedBitmap is the gallery pick, fitted to the screen for the crop overlay. croppedBitmap
     * is what the overlay produces. finalBitmap is that crop read back from temp101.png and used
     * as the layout background.
     */
    Bitmap decodedBitmap, croppedBitmap, finalBitmap;
    CropImageView cropImageView;
    int screenWidth;
    int screenHeight;
    float density;
    int displayWidth;
    int displayHeight;
    /**
     * Half the scaled image width and height, as computed in initFocus.
     */
    float offsetX;
    float offsetY;
    int rotationAngle = 0;
    CardView adCardView, adCardView2;
    /**
     * Only chooses which flip icon to show next; both flip branches mirror the bitmap the same
     * way.
     */
    Boolean isFlipped = true;
    /**
     * Records which filter ran last, so that a flip reapplies the same one to the newly mirrored
     * source.
     */
    boolean isBrightnessMode = false;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private ShoveGestureDetector alphaDetector;
    private MoveGestureDetector moveDetector;
    // Matrix used to scale, rotate and move the face image
    private Matrix matrixValue = new Matrix();
    // The factor by which the image is currently zoomed
    private float scale = 1.0f;
    // The amount the image is rotated
    private float rotation = 0.0f;
    // The point at which the scaling and rotation occur
    private float focusX = 0.0f;
    private float focusY = 0.0f;
    /**
     * Passed to ImageView.setAlpha, on the 0 to 255 scale, after every touch and in
     * applyTransform.
     */
    private int alpha = 255;
    /**
     * Unscaled image size. onTouch and applyTransform use it to find the pivot at the centre of
     * the scaled image.
     */
    private int focusWidth;
    private int focusHeight;
    /**
     * Round-tripped through the instance state bundle under the key picUri.
     */
    private Uri savedPicUri = null;
    /**
     * Each URI points at a file written by one save helper. tempImageUri is temp100.png from
     * saveTempPng, tempFaceUri is temp102.png from saveTempFacePng, and backgroundUri is
     * temp101.png from saveTempPngReturnDir.
     */
    Uri tempImageUri, tempFaceUri, backgroundUri;
    /**
     * Spacing, span count and edge flag given to the GridSpacingItemDecoration on both grids.
     */
    int gridSpacing = 2;
    int gridSpanCount = 5;
    boolean gridIncludeEdge = true;
    //tempValue is used to pass sharedPrefs Data
    String tempValue;
    /**
     * Default shared preferences. openApps writes the chosen category under TempValue, and the
     * DressAdapter constructor reads it back.
     */
    SharedPreferences prefs;
    String nativeAdUnitId, categoryName;
    NativeAd nativeAd;
    NativeAdView nativeAdView;
    AdLoader adLoader;
    /**
     * backgroundPosition is the adapter position of the built-in background and is sent as
     * bg_position. suitPosition is the 1-based index in the drawable name of the chosen dress. It
     * starts at 0, which onCreate uses for the first dress image.
     */
    int backgroundPosition = 0, suitPosition = 0;
    int clickCount = 0;
    /**
     * Runs the delayed interstitial show. onDestroy removes its pending callbacks.
     */
    Handler adHandler = new Handler();

    /**
     * Crops a bitmap to the bounding box of its non-transparent pixels by reading every pixel.
     * left and top keep the smallest x and y that hold content. right and bottom keep the smallest
     * width - x and height - y. For example, width 10 with content only in columns 3 to 6 gives
     * left 3 and right 4, so the new width is 10 - 3 - 4 + 1 = 4. If the bitmap is fully
     * transparent, the computed size is not positive, createBitmap throws, and null is returned.
     */
    public static Bitmap trimTransparent(Bitmap bitmap) {
        int height, width, left, right, top, bottom, newWidth, newHeight;
        height = bitmap.getHeight();
        width = bitmap.getWidth();


        // Starting every bound at the full size lets any content pixel lower it. If no content
        // pixel is found, the bounds stay there and produce the invalid size that makes the method
        // return null.
        left = width;
        right = width;
        top = height;
        bottom = height;

        // find the bounds of the non-transparent pixels
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Only a pixel exactly equal to Color.TRANSPARENT is skipped; a semi-transparent
                // pixel counts as content.
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < left)
                        left = x;
                    if (width - x < right)
                        right = width - x;
                    if (y < top)
                        top = y;
                    if (height - y < bottom)
                        bottom = height - y;
                }
            }
        }

        // The + 1 is needed because width - x counts column x itself. With right = width - xMax,
        // this formula gives exactly xMax - left + 1 columns.
        newWidth = width - left - right + 1;
        newHeight = height - top - bottom + 1;
        Bitmap b = null;
        try {

            // This throws IllegalArgumentException when the computed width or height is zero or
            // negative, which is the fully transparent case.
            b = Bitmap.createBitmap(bitmap, left, top, newWidth, newHeight);
        } catch (IllegalArgumentException e) {

            System.out.println("Illegal Ar : " + e.getMessage());
        }
        // Returns null when the crop could not be created; the crop button checks for this.
        return b;
    }

    /**
     * Builds a colour matrix that multiplies R, G and B by contrast and then adds brightness on
     * the 0 to 255 scale, leaving alpha alone. The source is drawn through that filter into a new
     * bitmap of the same size and config, so the source itself never changes. With contrast 1 and
     * brightness 5, a channel of 100 becomes 105, and results are clamped to the 0 to 255 range.
     */
    public static Bitmap adjustBrightnessContrast(Bitmap source, float contrast, float brightness) {
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        // ADJUST CONTRAST
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0});

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas c = new Canvas(output);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(source, 0, 0, paint);

        return output;
    }

    /**
     * Type 1 mirrors the bitmap top to bottom and type 2 mirrors it left to right. Any other type
     * returns null. The result is a new bitmap with filtering turned on.
     */
    public static Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        switch (type) {
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2:
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Resets placement for a newly loaded originalBitmap. Focus moves to the bitmap's centre,
     * scale and rotation take the given values, and the matrix is rebuilt the same way onTouch
     * builds it. Callers pass 1 and 0, so a 400x600 bitmap gets px 200 and py 300, focus 200 and
     * 300, and a zero translation.
     */
    public void applyTransform(ImageView imageView, float mScaleFactorValue, float mRotationValue) {
        // Focus is the on-view point where the image centre is drawn, here set from the bitmap's
        // own size.
        focusX = originalBitmap.getWidth() / 2f;
        focusY = originalBitmap.getHeight() / 2f;

        scale = mScaleFactorValue;
        rotation = mRotationValue;

        //set the attributes
        focusWidth = originalBitmap.getWidth();
        focusHeight = originalBitmap.getHeight();

        // px and py are the centre of the image after scaling, which is the pivot for rotation.
        float px = focusWidth * scale / 2;
        float py = focusHeight * scale / 2;
        //set the transform matrix
        matrixValue.reset();
        matrixValue.postScale(scale, scale);
        matrixValue.postRotate(rotation, px, py);
        // Moving by focus minus pivot places the scaled, rotated centre exactly at the focus
        // point.
        matrixValue.postTranslate(focusX - px, focusY - py);
        imageView.setImageMatrix(matrixValue);
        imageView.setAlpha(alpha);
    }

    /*
    Centers the face image around the given size and sets up the gesture detectors.
     */
    public void initFocus(int imgWidth, int imgHeight) {

        // Focus is set to half the given size. At scale 1 the translation focusX - focusWidth / 2
        // is zero; for example, 300x500 gives focus 150 and 250 and the image stays at the origin.
        // This must run before any touch reaches onTouch, because onTouch uses the detectors
        // created at the end of this method.
        matrixValue.reset();
        focusX = imgWidth / 2f;
        focusY = imgHeight / 2f;
        System.out.println("##### mFocusX : ++++ " + focusX + " mFocusY : ++++ " + focusY);

        ImageView view = findViewById(R.id.faceImageView);
        view.setOnTouchListener(this);
        focusWidth = imgWidth;
        focusHeight = imgHeight;
        System.out.println("##### " + focusWidth + " mFocusY : ++++ " + focusHeight);
        // offsetX and offsetY are only stored and logged; the translation below computes the same
        // values inline.
        offsetX = focusWidth * scale / 2;
        offsetY = focusHeight * scale / 2;
        //set the transform matrix
        matrixValue.reset();
        matrixValue.postScale(scale, scale);
        matrixValue.postTranslate(focusX - focusWidth * scale / 2, focusY - focusHeight * scale / 2);
        view.setImageMatrix(matrixValue);

        System.out.println("MFocus x:" + focusX + "MFocus y:" + focusY + "New x" + (focusX - offsetX) + "New Y:" + (focusY - offsetY));

        // Each detector calls one listener class, and that listener changes only its own field:
        // scale, rotation, focus or alpha.
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        rotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        moveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        alphaDetector = new ShoveGestureDetector(getApplicationContext(), new AlphaListener());
    }

    /**
     * Filters from originalBitmap on every slider change, so repeated moves do not stack. Because
     * saturation also starts from originalBitmap, only the most recently applied filter is
     * visible. If no source is held yet, it takes the current drawable, which must be a
     * BitmapDrawable.
     */
    private void applyBrightness() {
        isBrightnessMode = true;
        if (originalBitmap == null) {
            originalBitmap = ((BitmapDrawable) faceImageView.getDrawable()).getBitmap();
        }
        // Subtracting 255 maps the slider range 200 to 360 to offsets of -55 to +105. The default
        // progress of 12 gives 260, which becomes +5.
        float brightnessValue = brightness;
        brightnessValue -= 255;
        System.out.println("Brightness: " + String.valueOf(brightnessValue));
        faceImageView.setImageBitmap(adjustBrightnessContrast(originalBitmap, 1, brightnessValue));
    }

    /**
     * Always derives the shown image from originalBitmap and clears isBrightnessMode, so a later
     * flip reapplies saturation.
     */
    private void applySaturation() {
        isBrightnessMode = false;
        if (originalBitmap == null) {
            originalBitmap = ((BitmapDrawable) faceImageView.getDrawable()).getBitmap();
        }
        float saturationValue = saturationSeekBar.getProgress();
        // Dividing slider progress (0 to 512) by 256 gives a saturation of 0 to 2. The default of
        // 256 gives 1, which leaves colours unchanged; 0 gives grey and 128 gives 0.5.
        saturationValue = saturationValue / 256;
        System.out.println("Saturation: " + String.valueOf(saturationValue));
        faceImageView.setImageBitmap(desaturate(originalBitmap, saturationValue));
    }

    /**
     * Draws the source through ColorMatrix.setSaturation into a new ARGB_8888 bitmap of the same
     * size. A value of 1 keeps the colours and 0 removes all colour.
     */
    private Bitmap desaturate(Bitmap originalBitmap, float value) {

        Bitmap dest = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);

        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();

        cm.setSaturation(value);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

        paint.setColorFilter(filter);

        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        return dest;

    }

    /**
     * Restores the unselected tint on the save, crop, eraser and adjust buttons. The background
     * and flip buttons are left as they are.
     */
    public void resetToolIcons() {
        saveButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        saveButtonText.setTextColor(getResources().getColor(R.color.unselected));
        cropButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        cropButtonText.setTextColor(getResources().getColor(R.color.unselected));
        eraserButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        eraserButtonText.setTextColor(getResources().getColor(R.color.unselected));
        adjustButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        adjustButtonText.setTextColor(getResources().getColor(R.color.unselected));
    }

    /**
     * Deletes the app cache directory and everything in it, logging and swallowing any exception.
     * onDestroy calls it both before and after releasing the bitmaps.
     */
    public void clearCache(final Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving the
     * remaining entries. A single file is deleted directly. A null or missing path returns false.
     */
    public boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Renders tempLayout at its measured size into a new ARGB_8888 bitmap. Any exception, such as
     * a zero measured size, is logged and null is returned. Callers run it from a delayed post
     * after the layout has been measured.
     */
    public Bitmap captureLayout() {
        RelativeLayout view = null;
        Bitmap bitmap = null;
        try {
            view = findViewById(R.id.tempLayout);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Captures faceImageView as it is currently drawn, including its matrix and alpha. The
     * background is made transparent first, so pixels outside the image stay transparent, and
     * trimTransparent relies on that to find the image bounds.
     */
    public Bitmap captureFaceView() {
        View view = null;
        Bitmap bitmap = null;
        try {
            view = findViewById(R.id.faceImageView);
            view.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns true only when the top activity of the first running task belongs to another
     * package. An empty task list or any exception gives false. Delayed handlers check it before
     * starting an activity.
     */
    public boolean isOtherAppForeground(Context c) {
        //return value
        boolean isNotRunning = false;
        try {
            //Initialize ActivityManager
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            //get the info from ActivityManager
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!(taskInfo.isEmpty())) {
                //get the info we need
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (!componentInfo.getPackageName().equals(c.getPackageName())) {
                    isNotRunning = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNotRunning;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when there are none
     * or the array is null, and it also returns false when there is no ConnectivityManager.
     */
    public Boolean isNetworkConnected() {
        Boolean isNetwork = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
        return isNetwork;
    }

    /**
     * Hides the adjust panel, the category list and the dress grid. The background picker is not
     * touched.
     */
    public void hideMenus() {
        adjustBrushLayout.setVisibility(View.INVISIBLE);
        dressCategoryLayout.setVisibility(View.INVISIBLE);
        dressGridViewLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Fits the bitmap inside the wanted box while keeping its aspect ratio, using the smaller of
     * the two ratios; it enlarges as well as shrinks. For example, 1000x2000 into 1080x1920 gives
     * ratios 1.08 and 0.96, so the result is 960x1920. Sizes are truncated to int.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int widthBitmap = bitmap.getWidth();
        int heightBitmap = bitmap.getHeight();
        float targetWidth = wantedWidth;
        float targetHeight = wantedHeight;
        if (heightBitmap != wantedHeight || widthBitmap != wantedWidth) {
            float scaleX = (float) wantedWidth / widthBitmap;
            float scaleY = (float) wantedHeight / heightBitmap;
            // fit inside the wanted size, keeping the aspect ratio
            if (!(scaleX < scaleY)) {
                scaleX = scaleY;
            }
            targetHeight = heightBitmap * scaleX;
            targetWidth = widthBitmap * scaleX;
        }

        return Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, true);
    }

    /**
     * Builds a native ad loader for nativeAdUnitId and starts one request. A loaded ad replaces
     * the one held in nativeAd and is shown in fl_adplaceholder inside adCardView. A failed load
     * hides the card.
     */
    public void loadNativeAd() {
        adLoader = new AdLoader.Builder(ImageEditActivity.this, nativeAdUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // show the ad
                System.out.println("1 Here");

                // While the loader still reports loading, the card stays hidden and the ad
                // delivered in this call is not shown.
                if (adLoader.isLoading()) {
                    adCardView.setVisibility(View.INVISIBLE);
                    System.out.println("Native ad loading ...");
                    return;
                }
                System.out.println("2 Here");
                // The previous ad is destroyed before the reference is replaced, so its resources
                // are released.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                if (nativeAd == null) {
                    System.out.println("Native ad null");
                    return;
                }
                System.out.println("3 Here");
                if (adCardView == null) {
                    return;
                }
                adCardView.setVisibility(View.VISIBLE);
                System.out.println("Adview : " + nativeAdView);

                // A fresh ad view is inflated for each ad and handed, with the ad, to
                // NativeAdBinder.
                nativeAdView = null;
                nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                new NativeAdBinder(ad, nativeAdView);
                if (frameLayout == null) {
                    return;
                }
                // The placeholder is cleared first so that it only ever holds the latest ad view.
                frameLayout.removeAllViews();
                frameLayout.addView(nativeAdView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                System.out.println("Ad failed to load :" + loadAdError.toString());
                // Hides the card so no empty ad frame is left on screen.
                adCardView.setVisibility(View.INVISIBLE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Shows the ad held in BaseApplication.nativeAd in the second placeholder, fl_adplaceholder2,
     * and silently ignores any exception. If no ad is held, it constructs a NativeAdLoader for
     * this activity.
     */
    public void showNativeAd() {
        System.out.println("!!!!!!!!!!! ------------------------ ");
        if (BaseApplication.nativeAd != null) {
            System.out.println("!!!!!!!!!!! MyApplicationClass.builder!=null " + BaseApplication.adLoaderBuilder);
            System.out.println("!!!!!!!!!!! nativeAppInstallAd " + BaseApplication.nativeAd);
            try {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder2);
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_layout, null);
                if (frameLayout == null) {
                    return;
                }
                if (adView == null) {
                    return;
                }
                new NativeAdBinder(BaseApplication.nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            } catch (Exception e) {
            }
        } else {
            System.out.println("!!!!!!!!!!! Admob Ad NOT  loded in imageselection ");
            new NativeAdLoader(this);
        }
    }

    /**
     * Only forwards to showNativeAd.
     */
    private void showAds() {
        showNativeAd();
    }



    /**
     * Writes the bitmap as PNG to temp<fileNumber>.png in the app-private directory returned by
     * getDir, overwriting any earlier file. Write errors are logged only, and tempFaceUri is set
     * to the file either way. Callers pass 102.
     */
    private void saveTempFacePng(Bitmap image, int fileNumber) {
        String imageFileName = "temp" + fileNumber + ".png";
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Men Wedding Dress", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageFileName);


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The URI is a file URI, passed as a string extra to the eraser and crop screens.
        tempFaceUri = Uri.fromFile(mypath);


    }

    /**
     * Same write as saveTempFacePng, but it sets backgroundUri and returns the directory's
     * absolute path. The crop done button uses that path to read file 101 straight back.
     */
    private String saveTempPngReturnDir(Bitmap image, int fileNumber) {
        String imageFileName = "temp" + fileNumber + ".png";
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Men Wedding Dress", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageFileName);


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // backgroundUri is what the eraser and sticker screens receive while croppedFlag is set.
        backgroundUri = Uri.fromFile(mypath);
        return directory.getAbsolutePath();

    }

    /**
     * Closes one layer per press: the crop overlay, then the background picker, then a hidden
     * dress grid is shown again, then a hidden category list. Only when the category list is
     * already visible does it show the exit dialog. The activity itself closes only through the
     * yes button.
     */
    @Override
    public void onBackPressed() {

        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.INVISIBLE);
        } else if (backgroundLayout.getVisibility() == View.VISIBLE) {
            backgroundLayout.setVisibility(View.INVISIBLE);
        } else if (dressGridViewLayout.getVisibility() == View.INVISIBLE) {
            dressGridViewLayout.setVisibility(View.VISIBLE);
        } else if (dressCategoryLayout.getVisibility() == View.INVISIBLE) {
            dressCategoryLayout.setVisibility(View.VISIBLE);
        } else if (dressCategoryLayout.getVisibility() == View.VISIBLE) {
            // The exit dialog's yes button is what calls the inherited back handling.
            dialogBoxLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order of steps matters. Ads start first, then screen metrics are read, then views and
     * adapters are set up. The input bitmap is decoded before initFocus, which needs its size, and
     * the slider listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editactivity);
        // The flag is static, so it is cleared here to stop a crop from an earlier instance
        // leaking into this one.
        croppedFlag = false;

        // The ad unit id is read from a string resource and used by loadNativeAd.
        nativeAdUnitId = getResources().getString(R.string.eraser_native);
        adCardView = findViewById(R.id.card_view);
        adCardView2 = findViewById(R.id.card_view2);
        lottieAdLayout = findViewById(R.id.rel_lottie_ad);
        // Ads run only when AdConfig.sharedPreferences exists and its consent flag is true. When
        // the preferences are null, an AdConfig is constructed instead and no ad is requested on
        // this pass.
        SharedPreferences sharedPrefs = AdConfig.sharedPreferences;
        if (sharedPrefs != null) {
            if (!sharedPrefs.getBoolean("consent", false)) {
            } else {
                // Without a network, both ad cards are hidden.
                if (isNetworkConnected()) {
                    loadNativeAd();
                    showAds();
                    // AdFlags.adShowing is shared with the ad classes. It is set false here and
                    // true while the interstitial is up.
                    AdFlags.adShowing = false;
                    if (AdManager.interstitialAd != null) {
                        // When an interstitial is already held, the overlay shows for 2500 ms
                        // before the ad is shown. The callback below is attached straight away,
                        // before that post runs.
                        lottieAdLayout.setVisibility(View.VISIBLE);
                        adHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdFlags.adShowing = true;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                AdManager.interstitialAd.show(ImageEditActivity.this);
                            }
                        }, 2500);
                        // Whether the ad is dismissed or fails to show, the overlay is hidden, the
                        // flag is cleared and a new AdManager is constructed.
                        AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdFlags.adShowing = false;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                new AdManager(ImageEditActivity.this);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                AdFlags.adShowing = false;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                new AdManager(ImageEditActivity.this);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                AdFlags.adShowing = true;
                            }
                        });
                    } else {
                        // With no interstitial held, an AdManager is constructed right away.
                        new AdManager(ImageEditActivity.this);
                    }
                } else {
                    adCardView.setVisibility(View.INVISIBLE);
                    adCardView2.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            new AdConfig(this);
        }
        // Both reads of the display metrics return the same pixel sizes. screenWidth and
        // screenHeight bound the move gesture and the fit of returned images.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Getting width and hight of the device//
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        displayWidth = displaymetrics.widthPixels;
        displayHeight = displaymetrics.heightPixels;
        //Get Screen Density of the Device
        density = getResources().getDisplayMetrics().density;

        activityContext = this;

        spinKit = findViewById(R.id.spin_kit);
        adProcessLayout = findViewById(R.id.adProcessLayout);
        adProcessLayout.setVisibility(View.INVISIBLE);
        // Each category button shows one sample drawable, found by name with getIdentifier and
        // loaded through Glide.
        ImageButton traditionalSuitButton = findViewById(R.id.traditionalSuit);
        int traditional = getApplicationContext().getResources().
                getIdentifier("traditi_7", "drawable", getApplicationContext().getPackageName());
        Glide.with(this).load(traditional).into(traditionalSuitButton);

        ImageButton suitButton = findViewById(R.id.suitCat);
        int suit = getApplicationContext().getResources().
                getIdentifier("suit_5", "drawable", getApplicationContext().getPackageName());
        Glide.with(this).load(suit).into(suitButton);

        ImageButton arbiDressButton = findViewById(R.id.arbicDress);
        int arabic = getApplicationContext().getResources().
                getIdentifier("arab_1", "drawable", getApplicationContext().getPackageName());
        Glide.with(this).load(arabic).into(arbiDressButton);

        ImageButton blazerButton = findViewById(R.id.blazer);
        int blazer = getApplicationContext().getResources().
                getIdentifier("blazer_22", "drawable", getApplicationContext().getPackageName());
        Glide.with(this).load(blazer).into(blazerButton);

        ImageButton royalDressButton = findViewById(R.id.royalDress);
        int royal = getApplicationContext().getResources().
                getIdentifier("img_1", "drawable", getApplicationContext().getPackageName());
        Glide.with(this).load(royal).into(royalDressButton);
        // The slider ranges and listeners are configured near the end of onCreate.
        brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
        saturationSeekBar = findViewById(R.id.saturationSeekBar);

        adjustBrushLayout = findViewById(R.id.adjustBrushLayout);
        adjustBrushLayout.setVisibility(View.INVISIBLE);
        adjustButton = findViewById(R.id.adjustButton);
        adjustButtonText = findViewById(R.id.adjustButtonText);
        cropLayout = findViewById(R.id.Crop_Activity);
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView = findViewById(R.id.CropImageView);
        // rotationAngle is only ever 0 in this class, so each press passes 90 and turns the crop
        // image by a further 90 degrees.
        View rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int angle = rotationAngle;
                if (angle == 360)
                    rotationAngle = 0;
                cropImageView.rotateImage(angle + 90);
            }
        });
        // Saves the crop as temp101.png, which also sets backgroundUri. It then decodes that file
        // back as finalBitmap, makes it the imageLayout background, and sets croppedFlag so the
        // eraser and save paths send the URI.
        View doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                croppedFlag = true;
                int screenWidthC = getResources().getDisplayMetrics().widthPixels;
                croppedBitmap = cropImageView.getCroppedImage();
                // The returned directory and the name temp101.png point at the file just written.
                String directoryAbs = saveTempPngReturnDir(croppedBitmap, 101);
                File f = new File(directoryAbs, "temp" + 101 + ".png");
                // If reading fails, finalBitmap keeps its earlier value.
                try (FileInputStream in = new FileInputStream(f)) {
                    finalBitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                imageLayout.setBackground(new BitmapDrawable(getResources(), finalBitmap));
                cropLayout.setVisibility(View.INVISIBLE);
            }
        });

        // An empty click listener makes the overlay consume taps, so they do not reach the views
        // underneath.
        adProcessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        cropButton = findViewById(R.id.cropButton);

        eraserButton = findViewById(R.id.eraserButton);
        backgroundButton = findViewById(R.id.backgroundButton);
        saveButton = findViewById(R.id.saveButton);
        flipButton = findViewById(R.id.flipButton);
        backButton = findViewById(R.id.backButton);


        cropButtonText = findViewById(R.id.cropButtonText);
        eraserButtonText = findViewById(R.id.eraserButtonText);
        backgroundButtonText = findViewById(R.id.backgroundButtonText);
        saveButtonText = findViewById(R.id.saveButtonText);

        flipButtonText = findViewById(R.id.flipButtonText);


        dressImageView = findViewById(R.id.dressImageView);
        faceImageView = findViewById(R.id.faceImageView);
        dressCategoryLayout = findViewById(R.id.dressCategoryLayout);
        dressGridViewLayout = findViewById(R.id.dressGridViewLayout);
        imageLayout = findViewById(R.id.imageLayout);
        dressCategoryLayout.setVisibility(View.VISIBLE);
        backgroundRecyclerView = findViewById(R.id.backgroudRecyclerView);
        backgroundLayout = findViewById(R.id.backgroundRecyclerViewLayout);
        backgroundLayout.setVisibility(View.INVISIBLE);
        dressGridView = findViewById(R.id.dressGridView);
        textHeadLine = findViewById(R.id.textHeadLine2);
        textHeadLine2 = findViewById(R.id.textHeadLine22);
        textHeadLine.setText("Select Categories");
        backButton2 = findViewById(R.id.backButton2);
        backButton22 = findViewById(R.id.backButton22);
        backButton3 = findViewById(R.id.backButton3);
        ImageButton backButton4 = findViewById(R.id.backButton3);
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        dialogBoxLayout = findViewById(R.id.DialogBoxLayout);
        dialogBoxLayout.setVisibility(View.INVISIBLE);


        // Both grids use two columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        dressGridView.setLayoutManager(mLayoutManager);
        GridLayoutManager mLayoutManager2 = new GridLayoutManager(getApplicationContext(), 2);
        backgroundRecyclerView.setLayoutManager(mLayoutManager2);

        dressGridView.addItemDecoration(new GridSpacingItemDecoration(gridSpacing, gridSpanCount, gridIncludeEdge));
        backgroundRecyclerView.addItemDecoration(new GridSpacingItemDecoration(gridSpacing, gridSpanCount, gridIncludeEdge));
        // The background adapter is attached here. The dress grid only gets an adapter when
        // openApps handles a category tap.
        dressAdapter = new DressAdapter(ImageEditActivity.this, dressCountValue);
        backgroundAdapter = new BackgroundAdapter(ImageEditActivity.this, backgroundCountValue);
        backgroundRecyclerView.setAdapter(backgroundAdapter);
        // The extra holds a directory path; temp100.png is read from it.
        String filePath = getIntent().getStringExtra("image_edit_uri");
        File f = new File(filePath, "temp" + 100 + ".png");
        try (FileInputStream in = new FileInputStream(f)) {
            editBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // originalBitmap and editBitmap start as the same object.
        originalBitmap = editBitmap;


        faceImageView.setImageBitmap(originalBitmap);

        // suitPosition is 0 here, so the first dress image is the drawable tradisional_0.
        int avatar = getApplicationContext().getResources().
                getIdentifier("tradisional_" + suitPosition, "drawable", getApplicationContext().getPackageName());
        Glide.with(this).load(avatar).into(dressImageView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Sets the initial placement from the decoded bitmap's size and installs the touch
        // handling.
        initFocus(editBitmap.getWidth(), editBitmap.getHeight());

        // backButton reopens the dress grid, backButton2 asks for exit confirmation, backButton22
        // goes back from the grid to the categories, and backButton3 closes the background picker.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dressGridViewLayout.setVisibility(View.VISIBLE);
            }
        });
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBoxLayout.setVisibility(View.VISIBLE);
            }
        });
        backButton22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dressCategoryLayout.setVisibility(View.VISIBLE);
                dressGridViewLayout.setVisibility(View.INVISIBLE);
            }
        });
        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Toggles the brightness and saturation panel and sets the adjust button's tint to match.
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adjustBrushLayout.getVisibility() == View.VISIBLE) {
                    adjustBrushLayout.setVisibility(View.INVISIBLE);
                    adjustButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    adjustButtonText.setTextColor(getResources().getColor(R.color.unselected));
                } else {
                    adjustBrushLayout.setVisibility(View.VISIBLE);
                    adjustButton.setColorFilter(getResources().getColor(R.color.selected));
                    adjustButtonText.setTextColor(getResources().getColor(R.color.selected));
                }
            }
        });


        // Captures the face view, saves it as temp102.png and starts Eraser1 with request code 22.
        // onActivityResult reads the result when it comes back with code 15 and the
        // eraserToImageEdit extra.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenus();
                resetToolIcons();
                eraserButton.setColorFilter(getResources().getColor(R.color.selected));
                eraserButtonText.setTextColor(getResources().getColor(R.color.selected));
                // The progress dialog is shown first, and the capture runs 1000 ms later on the
                // main thread.
                progressDialog = ProgressDialog.show(ImageEditActivity.this, "Please Wait",
                        "Image is processing");

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        workingBitmap = captureFaceView();
                        saveTempFacePng(workingBitmap, 102);
                        // When another app is in front, no screen is started, but the dialog is
                        // still dismissed and the highlight reset.
                        if (!isOtherAppForeground(ImageEditActivity.this)) {
                            Intent intent = new Intent(ImageEditActivity.this, Eraser1.class);
                            intent.putExtra("imageToErase_uri", tempFaceUri.toString());
                            intent.putExtra("suit_position", suitPosition);
                            // Exactly one background extra is sent: the cropped file's URI if
                            // croppedFlag is set, otherwise the built-in position.
                            if (croppedFlag) {
                                intent.putExtra("backgroundImage_uri", backgroundUri.toString());
                            } else {
                                intent.putExtra("bg_position", backgroundPosition);
                            }
                            startActivityForResult(intent, 22);

                        }
                        progressDialog.dismiss();
                        eraserButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                        eraserButtonText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 1000);
            }
        });
        // Captures the face view and trims it to its visible pixels. A fully transparent capture
        // shows a toast and nothing else happens. Otherwise the trimmed image is saved as
        // temp102.png and CropActivity starts with request code 20.
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenus();
                resetToolIcons();
                cropButton.setColorFilter(getResources().getColor(R.color.selected));
                cropButtonText.setTextColor(getResources().getColor(R.color.selected));
                progressDialog = ProgressDialog.show(ImageEditActivity.this, "Please Wait",
                        "Image is processing");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        workingBitmap = captureFaceView();
                        // trimTransparent returns null when no pixel is visible, and the branch
                        // below handles that.
                        workingBitmap = trimTransparent(workingBitmap);
                        if (workingBitmap == null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            cropButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                            cropButtonText.setTextColor(getResources().getColor(R.color.unselected));

                            Toast.makeText(ImageEditActivity.this, "Nothing to do with Fully erased image!", Toast.LENGTH_LONG).show();

                        } else {
                            saveTempFacePng(workingBitmap, 102);
                            if (!isOtherAppForeground(ImageEditActivity.this)) {
                                // Request code 20 is also used by openGallery. onActivityResult
                                // tells them apart by result code: 10 comes from this crop screen
                                // and RESULT_OK from the gallery pick.
                                Intent intent = new Intent(ImageEditActivity.this, CropActivity.class);
                                intent.putExtra("crop_image_Uri", tempFaceUri.toString());
                                startActivityForResult(intent, 20);
                                progressDialog.dismiss();
                                cropButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                                cropButtonText.setTextColor(getResources().getColor(R.color.unselected));
                            } else {
                                progressDialog.dismiss();
                                cropButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                                cropButtonText.setTextColor(getResources().getColor(R.color.unselected));
                            }
                        }
                    }
                }, 200);
            }
        });

        // Opens the background picker after closing the other menus.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenus();
                resetToolIcons();
                backgroundLayout.setVisibility(View.VISIBLE);

            }
        });

        // The button is tinted for 250 ms as feedback. If the face view has no drawable, the
        // method returns. Both branches mirror originalBitmap left to right, so two presses
        // restore the orientation.
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipButton.setColorFilter(getResources().getColor(R.color.selected));
                flipButtonText.setTextColor(getResources().getColor(R.color.selected));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                        flipButtonText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 250);
                if (faceImageView.getDrawable() == null) {
                    return;
                }

                // The branches differ only in the icon and the isFlipped value. The last-used
                // filter is reapplied so the shown image matches the new source and the current
                // slider values.
                if (isFlipped) {
                    isFlipped = false;
                    originalBitmap = flipBitmap(originalBitmap, 2);
                    if (!isBrightnessMode) {
                        applySaturation();
                    } else {
                        applyBrightness();
                    }
                    flipButton.setImageResource(R.drawable.flip_2);
                } else {
                    isFlipped = true;
                    originalBitmap = flipBitmap(originalBitmap, 2);
                    if (!isBrightnessMode) {
                        applySaturation();
                    } else {
                        applyBrightness();
                    }
                    flipButton.setImageResource(R.drawable.flip_1);
                }


            }
        });

        // Runs saveImage and clears the save highlight after 250 ms.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenus();
                resetToolIcons();
                saveButton.setColorFilter(getResources().getColor(R.color.selected));
                saveButtonText.setTextColor(getResources().getColor(R.color.selected));
                saveImage(view);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                        saveButtonText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 250);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBoxLayout.setVisibility(View.INVISIBLE);

            }
        });
        // Calls the platform back handling directly, skipping the layered override above.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBoxLayout.setVisibility(View.INVISIBLE);
                ImageEditActivity.super.onBackPressed();
            }
        });

        // The progress is set before a listener is attached, so no change callback fires here.
        // brightness stays 0 until the user moves the slider.
        brightnessSeekBar.setMax(32);
        brightnessSeekBar.setProgress(12);
        Drawable draw = brightnessSeekBar.getProgressDrawable();
        draw.setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        brightnessSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives 200, an offset of -55 after applyBrightness. Progress 32 gives
                // 360, an offset of +105.
                brightness = 200 + (progress * 5);
                ImageEditActivity.this.applyBrightness();
                System.out.print("" + "ppppprrr " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Range 0 to 512 with a start of 256, which is a saturation of 1 (no change). As with
        // brightness, the progress is set before the listener exists.
        saturationSeekBar.setMax(512);
        saturationSeekBar.setProgress(256);
        Drawable drawSat = saturationSeekBar.getProgressDrawable();
        drawSat.setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        saturationSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applySaturation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Handles four results, each matched on both request code and result code. A gallery pick
     * opens the crop overlay. Crop, eraser and request-60 results reload originalBitmap, fit it to
     * the screen and reset its placement.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 20 && resultCode == RESULT_OK) {
            final Uri inputUri = data.getData();
            if (inputUri != null) {
                try {
                    // The stream is closed before the decoded bitmap is used. Any failure in this
                    // block hides the overlay and shows a toast.
                    try (InputStream is = getContentResolver().openInputStream(inputUri)) {
                        decodedBitmap = BitmapFactory.decodeStream(is);
                    }
                    cropLayout.setVisibility(View.VISIBLE);
                    DisplayMetrics displayMetricsC = getResources().getDisplayMetrics();
                    int screenWidthC = displayMetricsC.widthPixels;
                    int screenHeightC = displayMetricsC.heightPixels;
                    float density = getResources().getDisplayMetrics().density;


                    // The pick is fitted inside the screen size, and the crop view is sized to
                    // match the result.
                    decodedBitmap = scaleBitmap(decodedBitmap, screenWidthC, screenHeightC);
                    if (decodedBitmap != null) {
                        cropImageView.getLayoutParams().width = decodedBitmap.getWidth();
                        cropImageView.getLayoutParams().height = decodedBitmap.getHeight();
                        cropImageView.setImageBitmap(decodedBitmap);
                        // 120 * density converts 120 dp to pixels. On a density of 3, the aspect
                        // ratio becomes screen width by screen height minus 360.
                        cropImageView.setAspectRatio(screenWidthC, (int) (screenHeightC - (120 * density)));
                        cropImageView.setFixedAspectRatio(false);

                    }
                    // The ratio is set with fixing off, and fixing is turned on 300 ms later.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cropImageView.setFixedAspectRatio(true);
                        }
                    }, 300);
                } catch (Exception e) {
                    cropLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(ImageEditActivity.this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }

            }
        }


        // Reads the URI string from the crop_to_imageEdit extra and decodes it. The image is
        // fitted to the screen and shown, then applyTransform(1, 0) centres it at its own midpoint
        // with no scale or rotation.
        if (resultCode == 10 && requestCode == 20) {
            Uri cropResultInput = Uri.parse(data.getStringExtra("crop_to_imageEdit"));
            try (InputStream is = getContentResolver().openInputStream(cropResultInput)) {
                originalBitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            originalBitmap = scaleBitmap(originalBitmap,screenWidth,screenHeight);
            faceImageView.setImageBitmap(originalBitmap);
            applyTransform(faceImageView, 1, 0);

            // editBitmap follows the new image on the crop and eraser paths, but not on the
            // request-60 path.
            editBitmap = originalBitmap;
            System.out.println("zzzzzzzzz Image Width Suit Edit OnActivity Result" + originalBitmap.getWidth()
                    + "zzzzzzzzz Image Height OnActivity Result" + originalBitmap.getHeight());
        }
        // The eraser result takes the same path as the crop result, using the eraserToImageEdit
        // extra.
        if (resultCode == 15 && requestCode == 22) {
            Uri cropResultInput = Uri.parse(data.getStringExtra("eraserToImageEdit"));
            try (InputStream is = getContentResolver().openInputStream(cropResultInput)) {
                originalBitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            originalBitmap = scaleBitmap(originalBitmap,screenWidth,screenHeight);
            faceImageView.setImageBitmap(originalBitmap);
            applyTransform(faceImageView, 1, 0);

            editBitmap = originalBitmap;
            System.out.println("zzzzzzzzz Image Width Suit Edit OnActivity Result" + originalBitmap.getWidth()
                    + "zzzzzzzzz Image Height OnActivity Result" + originalBitmap.getHeight());
        }

        // Request 60 with result 65 reads the tempuri extra and reloads the image the same way.
        if (resultCode == 65 && requestCode == 60) {
            Uri cropResultInput = Uri.parse(data.getStringExtra("tempuri"));
            try (InputStream is = getContentResolver().openInputStream(cropResultInput)) {
                originalBitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            originalBitmap = scaleBitmap(originalBitmap, screenWidth, screenHeight);
            faceImageView.setImageBitmap(originalBitmap);
            applyTransform(faceImageView, 1, 0);
            System.out.println("zzzzzzzzz Image Width Suit Edit OnActivity Result" + originalBitmap.getWidth()
                    + "zzzzzzzzz Image Height OnActivity Result" + originalBitmap.getHeight());
        }
    }


    /**
     * Recycles the bitmaps this activity holds, destroys the native ad, drops any pending
     * interstitial show and clears the cache. Garbage collection is requested before and after.
     */
    @Override
    protected void onDestroy() {
        java.lang.Runtime.getRuntime().runFinalization();
        java.lang.Runtime.getRuntime().gc();
        clearCache(this);
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (bitmapW != null) {
            bitmapW.recycle();
            bitmapW = null;
        }
        if (bitmapX != null) {
            bitmapX.recycle();
            bitmapX = null;
        }
        if (workingBitmap != null) {
            workingBitmap.recycle();
            workingBitmap = null;
        }
        if (bitmapY != null) {
            bitmapY.recycle();
            bitmapY = null;
        }
        if (bitmapA != null) {
            bitmapA.recycle();
            bitmapA = null;
        }
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }

        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }

        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Removing the callbacks stops the delayed interstitial show from running after the
        // activity is gone.
        adHandler.removeCallbacksAndMessages(null);
        clearCache(this);
        java.lang.Runtime.getRuntime().runFinalization();
        java.lang.Runtime.getRuntime().gc();
        super.onDestroy();
    }


    /**
     * Restores savedPicUri from the key that onSaveInstanceState writes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedPicUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("picUri", savedPicUri);
    }

    /**
     * Every event goes to all four detectors before the matrix is rebuilt from the fields they
     * changed. The image is scaled about the origin, rotated about its scaled centre, and moved so
     * that centre lands on the focus. For example, 400x600 at scale 0.5 with focus 540 and 800
     * gives a pivot of 100 and 150 and a translation of 440 and 650.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        alphaDetector.onTouchEvent(event);
        //set the attributes
        float px = focusWidth * scale / 2;
        float py = focusHeight * scale / 2;

        //set the transform matrix
        matrixValue.reset();
        matrixValue.postScale(scale, scale);
        matrixValue.postRotate(rotation, px, py);
        matrixValue.postTranslate(focusX - px, focusY - py);
        ImageView im = (ImageView) view;
        im.setImageMatrix(matrixValue);
        im.setAlpha(alpha);
        // Returning true consumes the DOWN event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * Sets AdFlags.adShowing before leaving for the picker. The result returns with request code
     * 20 and RESULT_OK, which opens the crop overlay.
     */
    public void openGallery(View view) {
        AdFlags.adShowing = true;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);

        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        Uri picturesUri = Uri.parse(path.toString());
        galleryIntent.setDataAndType(picturesUri, "image/*");

        startActivityForResult(galleryIntent, 20);
    }

    /**
     * Shared click handler, chosen by view id. The game button opens a store listing. Each
     * category button stores its key, rebuilds the dress adapter with that category's item count,
     * and swaps the category list for the grid.
     */
    public void openApps(View view) {
        if (view.getId() == R.id.gameButton) {
            // Does nothing while another app is in the foreground.
            if (isOtherAppForeground(this))
                return;
            final String appPackageName = "com.example.app";
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // When no activity handles the market scheme, the same listing is opened as a web
                // link.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
        if (view.getId() == R.id.traditionalSuit) {
            categoryName = "traditionalCat";
            // The key must be stored before the DressAdapter constructor runs, because the
            // constructor reads it to pick the drawable prefix.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TempValue", "traditional");
            editor.commit();
            // The count is the number of drawables shown: items 1 to 48 for this category.
            dressAdapter = new DressAdapter(this, 48);
            dressGridView.setAdapter(dressAdapter);
            textHeadLine2.setText("Traditional");
            dressGridViewLayout.setVisibility(View.VISIBLE);
            dressCategoryLayout.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.suitCat) {
            categoryName = "suitCat";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TempValue", "suitCat");
            editor.commit();
            dressAdapter = new DressAdapter(this, 29);
            dressGridView.setAdapter(dressAdapter);
            textHeadLine2.setText("Suit");
            dressGridViewLayout.setVisibility(View.VISIBLE);
            dressCategoryLayout.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.arbicDress) {
            categoryName = "arbiCat";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TempValue", "arbic");
            editor.commit();
            dressAdapter = new DressAdapter(this, 16);
            dressGridView.setAdapter(dressAdapter);
            textHeadLine2.setText("Arbic");
            dressGridViewLayout.setVisibility(View.VISIBLE);
            dressCategoryLayout.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.blazer) {
            categoryName = "blazerCat";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TempValue", "blazer");
            editor.commit();
            dressAdapter = new DressAdapter(this, 26);
            dressGridView.setAdapter(dressAdapter);
            textHeadLine2.setText("Blazer");
            dressGridViewLayout.setVisibility(View.VISIBLE);
            dressCategoryLayout.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.royalDress) {
            categoryName = "royalCat";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TempValue", "royal");
            editor.commit();
            dressAdapter = new DressAdapter(this, 14);
            dressGridView.setAdapter(dressAdapter);
            textHeadLine2.setText("Royal");
            dressGridViewLayout.setVisibility(View.VISIBLE);
            dressCategoryLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a progress dialog, then 1000 ms later captures tempLayout, writes it as temp100.png
     * and opens StickerActivity with that URI and the background extra. The dialog is dismissed
     * even when no screen is started.
     */
    public void saveImage(View view) {
        progressDialog = ProgressDialog.show(ImageEditActivity.this, "Please Wait",
                "Image is processing");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                workingBitmap = captureLayout();
                saveTempPng(workingBitmap, 100);


                if (!isOtherAppForeground(ImageEditActivity.this)) {
                    Intent intent = new Intent(ImageEditActivity.this, StickerActivity.class);
                    intent.putExtra("imageToSticker_uri", tempImageUri.toString());
                    // The same rule as the eraser path: send the cropped background's URI if
                    // croppedFlag is set, otherwise the built-in background position.
                    if (croppedFlag) {
                        intent.putExtra("backgroundImage_uri", backgroundUri.toString());
                    } else {
                        intent.putExtra("bg_position", backgroundPosition);
                    }
                    startActivity(intent);
                }
                progressDialog.dismiss();
            }
        }, 1000);


    }

    /**
     * Grid of dress thumbnails for one category. The constructor copies the TempValue preference
     * into the activity's tempValue field, and bind uses it to choose the drawable prefix. Tapping
     * an item sets suitPosition, loads that drawable into dressImageView and hides the grid.
     */
    public class DressAdapter extends RecyclerView.Adapter {

        Context context;
        /**
         * The item count comes from openApps; onCreate builds an instance with 30 that is not
         * attached.
         */
        int count;
        int screenWidth;
        int screenHeight;
        Bitmap cachedBitmap = null;

        public DressAdapter(Context context, int count) {
            this.context = context;
            this.count = count;
            DisplayMetrics displayMetricsC = context.getResources().getDisplayMetrics();
            screenWidth = displayMetricsC.widthPixels;
            screenHeight = displayMetricsC.heightPixels;
            // Writes to the activity's own prefs and tempValue fields, so the most recently built
            // adapter decides the category used by every bind.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            tempValue = prefs.getString("TempValue", "");
        }


        public class DressViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public DressViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.catImageView);
            }
        }

        @Override
        public int getItemCount() {
            System.out.println("%%%%%%%%%%  size " + count);
            return count;
        }

        @Override
        public DressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridimagelist, parent, false);
            return new DressViewHolder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bind((DressViewHolder) holder, position);

        }

        /**
         * Item at position p loads the drawable <prefix>_<p + 1>, so position 0 maps to blazer_1,
         * traditi_1 and so on. A tempValue that matches no case binds nothing.
         */
        public void bind(DressViewHolder holder, int position) {
            switch (tempValue) {
                case "blazer":

                    int blazerId = getApplicationContext().getResources()
                            .getIdentifier("blazer_" + (holder.getAdapterPosition() + 1), "drawable", getApplicationContext().getPackageName());
                    Glide.with(context).load(blazerId).into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read when the tap happens, so it stays correct if
                            // the item has moved since it was bound.
                            suitPosition = holder.getAdapterPosition() + 1;
                            int blazerId = getApplicationContext().getResources().getIdentifier("blazer_" + suitPosition, "drawable",
                                    getApplicationContext().getPackageName());
                            Glide.with(context).load(blazerId).into(dressImageView);
                            dressGridViewLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
                case "traditional":

                    int tradiId = getApplicationContext().getResources()
                            .getIdentifier("traditi_" + (holder.getAdapterPosition() + 1), "drawable", getApplicationContext().getPackageName());
                    Glide.with(context).load(tradiId).into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickCount++;
                            suitPosition = holder.getAdapterPosition() + 1;
                            int tradiNamId = getApplicationContext().getResources().getIdentifier("traditi_" + suitPosition,
                                    "drawable", getApplicationContext().getPackageName());
                            Glide.with(context).load(tradiNamId).into(dressImageView);
                            dressGridViewLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
                case "royal":

                    int royalDressId = getApplicationContext().getResources()
                            .getIdentifier("img_" + (holder.getAdapterPosition() + 1), "drawable", getApplicationContext().getPackageName());
                    Glide.with(context).load(royalDressId).into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            suitPosition = holder.getAdapterPosition() + 1;
                            int royalDressNamId = getApplicationContext().getResources().getIdentifier("img_" + suitPosition,
                                    "drawable", getApplicationContext().getPackageName());
                            Glide.with(context).load(royalDressNamId).into(dressImageView);
                            dressGridViewLayout.setVisibility(View.INVISIBLE);
                        }
                    });

                    break;

                case "arbic":

                    int arbiId = getApplicationContext().getResources()
                            .getIdentifier("arab_" + (holder.getAdapterPosition() + 1), "drawable", getApplicationContext().getPackageName());
                    Glide.with(context).load(arbiId).into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            suitPosition = holder.getAdapterPosition() + 1;
                            int arbiNewId = getApplicationContext().getResources().getIdentifier("arab_" + suitPosition,
                                    "drawable", getApplicationContext().getPackageName());
                            Glide.with(context).load(arbiNewId).into(dressImageView);
                            dressGridViewLayout.setVisibility(View.INVISIBLE);
                        }
                    });

                    break;

                case "suitCat":
                    int suitId = getApplicationContext().getResources()
                            .getIdentifier("suit_" + (holder.getAdapterPosition() + 1), "drawable", getApplicationContext().getPackageName());
                    Glide.with(context).load(suitId).into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            suitPosition = holder.getAdapterPosition() + 1;
                            int suitNamId = getApplicationContext().getResources().getIdentifier("suit_" + suitPosition,
                                    "drawable", getApplicationContext().getPackageName());
                            Glide.with(context).load(suitNamId).into(dressImageView);
                            dressGridViewLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Grid of backgrounds. Position 0 shows the drawable background0 and opens the gallery. Every
     * other position p shows background_p, and tapping it makes background_p the imageLayout
     * background.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter {

        Context context;
        int count;
        int screenWidth;
        int screenHeight;

        public BackgroundAdapter(Context context, int count) {
            this.context = context;
            this.count = count;
            DisplayMetrics displayMetricsC = context.getResources().getDisplayMetrics();
            screenWidth = displayMetricsC.widthPixels;
            screenHeight = displayMetricsC.heightPixels;
        }


        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public BackgroundViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.catImageView2);
            }
        }


        @Override
        public BackgroundAdapter.BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridimagelist2, parent, false);
            return new BackgroundAdapter.BackgroundViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((BackgroundViewHolder) holder, position);
        }

        public void bind(BackgroundViewHolder holder, int position) {
            int backgroundId;
            // the first item is the "pick from gallery" entry
            if (holder.getAdapterPosition() == 0) {
                // Only the first item's drawable name has no underscore.
                backgroundId = getApplicationContext().getResources()
                        .getIdentifier("background" + holder.getAdapterPosition(), "drawable", getApplicationContext().getPackageName());
            } else {
                backgroundId = getApplicationContext().getResources()
                        .getIdentifier("background_" + holder.getAdapterPosition(), "drawable", getApplicationContext().getPackageName());
            }
            Glide.with(ImageEditActivity.this).load(backgroundId).into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A gallery background comes back through onActivityResult and the crop
                    // overlay; the done button then sets croppedFlag.
                    if (holder.getAdapterPosition() == 0) {
                        openGallery(v);
                        backgroundLayout.setVisibility(View.INVISIBLE);
                    } else {
                        // Clearing the flag makes the eraser and save paths send bg_position and
                        // no longer the URI from an earlier crop.
                        croppedFlag = false;
                        int backgroundResId = getApplicationContext().getResources().
                                getIdentifier("background_" + (holder.getAdapterPosition()), "drawable", getApplicationContext().getPackageName());

                        imageLayout.setBackgroundResource(backgroundResId);
                        backgroundLayout.setVisibility(View.INVISIBLE);
                        // The position is stored only after the background has been applied, and
                        // is later sent as bg_position.
                        backgroundPosition = holder.getAdapterPosition();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            System.out.println("%%%%%%%%%%  size " + count);
            return count;
        }
    }

    /**
     * Multiplies scale by the factor for each event and keeps the result between 0.1 and 5. For
     * example, 4.5 × 1.2 = 5.4, which is clamped to 5.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale = scale * detector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 5.0f));

            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The detector's angle is subtracted and added up without a limit; values past 360
            // degrees simply give extra full turns in postRotate.
            rotation = rotation - detector.getAngleDegrees();
            return true;
        }
    }

    private class AlphaListener extends ShoveGestureDetector.SimpleShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            // The vertical shove delta is added and the sum clamped to 0 to 255, but the last
            // assignment in this method sets the value onTouch uses.
            alpha = (int) (alpha + detector.getDeltaY());


            if (alpha > 255)
                alpha = 255;
            else {
                if (alpha < 0)
                    alpha = 0;
            }

            // the image is always kept fully opaque
            alpha = 255;
            return true;
        }
    }

    /**
     * Adds the gesture's focus movement to the image centre position, then clamps it. focusX stays
     * between 0 and screenWidth, and focusY between 0 and screenHeight - 200 pixels. On a
     * 2000-pixel-high screen, focusY is capped at 1800.
     */
    private class MoveListener extends MoveGestureDetector.SimpleMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            focusX = focusX + d.x;
            focusY = focusY + d.y;

            if (focusX <= 0)
                focusX = 0;
            if (focusY <= 0)
                focusY = 0;
            if (focusX > screenWidth)
                focusX = screenWidth;
            // The 200-pixel margin is a fixed pixel amount and does not change with screen
            // density.
            if (focusY > (screenHeight - (20 * 10)))
                focusY = (screenHeight - (20 * 10));

            return true;
        }
    }

    /**
     * Same PNG write as the other save helpers, setting tempImageUri. saveImage calls it with 100,
     * writing temp100.png in the private directory.
     */
    private void saveTempPng(Bitmap image, int fileNumber) {

        String imageFileName = "temp" + fileNumber + ".png";
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Men Wedding Dress", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageFileName);


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        tempImageUri = Uri.fromFile(mypath);


    }

}
