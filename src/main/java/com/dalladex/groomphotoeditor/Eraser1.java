/*
 * Lets the user erase parts of a chosen photo over an outfit image and a background, then saves
 * the composed screen as a PNG and returns its file URI to the caller. onCreate reads the outfit
 * category from default preferences and the image, outfit and background choices from the intent.
 * It decodes and scales the photo, places an EraserView in rootLayout, and wires the tool, slider,
 * dialog and ad controls. Tool buttons set the public static mode flags and call EraserView's
 * setMode and setTouchModes. Done captures rootLayout after a 500 ms delay, writes temp100.png and
 * finishes with result code 15. Ads load alongside: a native ad into an overlay panel, and an
 * interstitial shown 2.5 seconds after start when consent is stored.
 */
package com.dalladex.groomphotoeditor;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdConfig;
import ads.AdManager;
import utils.EraserView;
import utils.NativeAdBinder;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Eraser1 extends AppCompatActivity {

    /**
     * Toggled by the background button to choose which checker drawable sits behind the photo.
     */
    boolean bgTransparent = false;
    /**
     * Set true only after a native ad view has been inflated and attached to the ad frame; the ad
     * button opens the ad panel only while this is true.
     */
    boolean adLoaded;

    /**
     * Each tool click handler, and onStart, sets one of these four flags true and the other three
     * false; they are static, so they keep their values across instances of this activity.
     */
    public static boolean autoEraseMode = false;
    public static boolean eraserMode = true;
    public static boolean repairMode = false;
    public static boolean zoomMode = false;

    /**
     * Static option panels assigned in onCreate; each tool handler shows or hides them to match
     * the tool.
     */
    public static LinearLayout brushOffsetLayout;
    public static RelativeLayout thresholdLayout;
    public static RelativeLayout smoothnessLayout;

    public RelativeLayout rootLayout, mainLayout, rootRelative;
    RelativeLayout dialogBoxLayout, lottieAdLayout;
    ImageView suitImage;
    LinearLayout bottomLayout;
    ImageButton autoEraserButton, eraserButton, repairButton, zoomButton, undoButton, redoButton, doneButton, adButton, closeAdButton, bgChangeButton;
    TextView autoEraseText, eraserText, repairText, zoomText, undoText, redoText, doneText, adText, bgChangeText;
    Button yesButton, noButton;
    public SeekBar brushSeekBar, offsetSeekBar, thresholdSeekBar, smoothnessSeekBar;
    public RelativeLayout adLayout;
    NativeAd nativeAd;
    AdLoader adLoader;
    /**
     * originalBitmap is the scaled photo given to EraserView; drawingCacheBitmap and
     * renderedBitmap are produced by captureRootLayout, and resultBitmap refers to renderedBitmap.
     * All non-null bitmaps here are recycled in onDestroy.
     */
    Bitmap originalBitmap, drawingCacheBitmap, renderedBitmap, resultBitmap, spareBitmap;
    /**
     * resultUri first holds the parsed source image URI; saveTempBitmap later replaces it with the
     * saved file's URI, or null when saving fails.
     */
    Uri resultUri, backgroundUri;
    /**
     * tempValue is the outfit category key read from the "TempValue" preference; it selects the
     * drawable name prefix in onCreate.
     */
    String backgroundImageUri, imageToEraseUri, tempValue;
    int suitImageResId, bgPosition, suitPosition;
    /**
     * Runs the delayed UI work: the interstitial show, button highlight resets and the Done
     * capture; onDestroy removes every pending callback.
     */
    Handler handler = new Handler();
    /**
     * Screen size in pixels, filled in onCreate and used as the bounding box when scaling the
     * photo.
     */
    int screenWidth=0 ,screenHeight = 0;
    EraserView drawView;
    ProgressDialog progressDialog;

    Bitmap backgroundBitmap;
    Bitmap backupBitmap;
    boolean active = true;

    SharedPreferences prefs;

    /**
     * Deletes the whole app cache directory tree, including the directory itself; any exception is
     * printed and swallowed. Called from both onStop and onDestroy.
     */
    public static void clearAppCache(Context context) {
        try {

            File cacheDirectory = context.getCacheDir();
            deleteRecursive(cacheDirectory);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first and returns true only if every entry was removed. It stops at the first
     * child that fails, leaving later siblings in place. Null, or a path that is neither a file
     * nor a directory, returns false. Example: dir holding a.png and sub/b.png removes a.png, then
     * sub/b.png, then sub, then dir.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                // A failed child means the parent cannot be emptied, so its own delete would fail
                // too; returning early reports that failure up the call chain.
                if (!success)            //if false is returned, it has failed, we want to exit
                    return false;
            }
            // The directory is removed only after its children, because File.delete fails on a
            // non-empty directory.
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }
    /**
     * Writes the bitmap as a PNG named "temp" plus the counter into an app-private directory;
     * counter 100 gives temp100.png. Each call overwrites the file of the same name. On success
     * resultUri becomes the file URI; otherwise it stays null.
     */
    private void saveTempBitmap(Bitmap bitmap, int counter) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Men Wedding Dress", Context.MODE_PRIVATE);
        File file = new File(directory, "temp" + counter + ".png");
        FileOutputStream fileOutputStream = null;
        // Cleared before writing so that every early return leaves null, which the Done handler
        // treats as a failed save.
        resultUri = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; a false return means
            // nothing usable was written, and the method exits before the URI is set.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                // The stream is closed on every path, including after a failed compress or an
                // exception.
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        resultUri = Uri.fromFile(file);
    }

    /**
     * Builds a loader for the native ad unit named in resources. When an ad arrives, it destroys
     * any previously held ad, inflates ad_unified_layout, binds the new ad with the ad button, and
     * places the view in the ad frame. The failure callback is empty, so a failed load leaves
     * adLoaded unchanged.
     */
    public void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.eraser_native));
        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // While the loader still reports loading, the delivered ad is neither kept nor
                // shown, and adLoaded is cleared.
                if (adLoader.isLoading()) {
                    adLoaded = false;
                } else {
                    // Only one native ad is held at a time; the old one is destroyed before the
                    // field is replaced.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = unifiedNativeAd;
                    FrameLayout frameLayout = findViewById(R.id.frameLAyout);
                    NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                    if (nativeAd == null) {
                        adLoaded = false;
                    } else {
                        new NativeAdBinder(unifiedNativeAd, adView, adButton);
                        // Without the frame in the layout, the bound view is never attached and
                        // adLoaded keeps its previous value.
                        if (frameLayout != null) {
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                            adLoaded = true;
                        }

                    }
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        // The request starts the asynchronous load; the results arrive later through the listeners
        // above.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Requests finalization and then two collections; these are hints that the runtime may ignore.
     */
    public void forceGc() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Returns the current on-screen composition of rootLayout as a new ARGB_8888 bitmap. The view
     * must already be laid out with a non-zero size, because the drawing cache supplies the
     * dimensions. The result is also kept in renderedBitmap, and the cache copy in
     * drawingCacheBitmap.
     */
    public Bitmap captureRootLayout() {
        View rootView = findViewById(R.id.rootLayout);
        rootView.setDrawingCacheEnabled(true);
        // The cache is copied first because disabling the cache on the next line releases the
        // cached bitmap.
        drawingCacheBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        // ARGB_8888 keeps an alpha channel, so erased areas of the drawn view stay transparent in
        // the saved PNG.
        renderedBitmap = Bitmap.createBitmap(drawingCacheBitmap.getWidth(), drawingCacheBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(renderedBitmap);
        // Draws the view tree directly into the new bitmap instead of returning the cache copy.
        rootView.draw(canvas);
        return renderedBitmap;
    }

    /**
     * Removes the highlight from seven controls: auto-erase, eraser, repair, zoom, done, undo and
     * redo. The background and ad buttons are left unchanged. Each tool handler calls this before
     * highlighting its own button.
     */
    public void resetToolColors() {
        autoEraserButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        autoEraseText.setTextColor(getResources().getColor(R.color.unselected));
        eraserButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        eraserText.setTextColor(getResources().getColor(R.color.unselected));
        repairButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        repairText.setTextColor(getResources().getColor(R.color.unselected));
        zoomButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        zoomText.setTextColor(getResources().getColor(R.color.unselected));
        doneButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        doneText.setTextColor(getResources().getColor(R.color.unselected));
        undoButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        undoText.setTextColor(getResources().getColor(R.color.unselected));
        redoButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        redoText.setTextColor(getResources().getColor(R.color.unselected));
    }

    /**
     * True only when the first running task has a top activity from another package. If no task is
     * returned, or any exception occurs, the result is false.
     */
    public boolean isAppInBackground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True as soon as any reported network is in the CONNECTED state; a missing service or a null
     * list gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scales the bitmap by one factor so it fits inside the given box with its aspect ratio kept,
     * which may also enlarge it. Example: 2000x1000 into 1080x1920 gives ratioX 0.54 and ratioY
     * 1.92; the smaller value, 0.54, yields 1080x540. A null bitmap finishes the activity and
     * returns null.
     */
    public Bitmap scaleBitmapToFit(Bitmap bitmap, int screenWidth , int screenHeight) {
        if(bitmap==null) {
            // finish only schedules the close, so null is returned and onCreate checks for it and
            // stops.
            super.finish();
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if(height != screenHeight || width != screenWidth){
            float ratioX = screenWidth / (float)width;
            float ratioY = screenHeight / (float)height;
            float ratio = Math.min(ratioX, ratioY);
            // Compound assignment truncates the float product back to int; for example 999 * 0.54
            // = 539.46 becomes 539.
            height *= ratio;
            width *= ratio;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Back shows the in-layout confirmation box instead of leaving; only its yes button actually
     * goes back.
     */
    @Override
    public void onBackPressed() {
        dialogBoxLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eraser1);

        lottieAdLayout = findViewById(R.id.rel_lottie_ad);
        // When AdConfig has no preferences yet, an AdConfig is constructed with this activity and
        // no ad work is done on this launch.
        if (AdConfig.sharedPreferences == null) {
            new AdConfig(this);
        } else {

            // Ads are loaded only when the stored "consent" flag is true and a network is
            // connected.
            if (AdConfig.sharedPreferences.getBoolean("consent", false)) {
                if (isNetworkConnected()) {

                    loadNativeAd();

                    // Cleared here and set true only when the delayed show actually runs.
                    AdFlags.interstitialShowing = false;
                    if (AdManager.interstitialAd != null) {
                        // The overlay stays visible during the 2500 ms wait and is hidden just
                        // before the interstitial is shown.
                        lottieAdLayout.setVisibility(View.VISIBLE);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdFlags.interstitialShowing = true;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                AdManager.interstitialAd.show(Eraser1.this);
                            }
                        }, 2500);

                        // Registered right after the show is scheduled, so it is already in place
                        // when the show runs 2.5 seconds later. Dismissal and failure both clear
                        // the flag, hide the overlay, and construct a new AdManager.
                        AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdFlags.interstitialShowing = false;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                new AdManager(Eraser1.this);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                AdFlags.interstitialShowing = false;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                new AdManager(Eraser1.this);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                AdFlags.interstitialShowing = true;
                            }
                        });
                    } else {
                        // With no interstitial ready, an AdManager is constructed with this
                        // activity instead.
                        new AdManager(this);
                    }
                }
            }
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read from default shared preferences; a value that matches none of the switch cases
        // below leaves suitImage with whatever image the layout gives it.
        tempValue = prefs.getString("TempValue", "");

        mainLayout = findViewById(R.id.main_layout);
        rootLayout = findViewById(R.id.rootLayout);
        rootRelative = findViewById(R.id.rootRelative12);
        suitImage = findViewById(R.id.suit_image);
        bottomLayout = findViewById(R.id.bottom_layout);

        autoEraserButton = findViewById(R.id.auto_eraser);
        eraserButton = findViewById(R.id.eraser);
        repairButton = findViewById(R.id.repair);
        zoomButton = findViewById(R.id.zoom);
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        doneButton = findViewById(R.id.done_eraser);
        bgChangeButton = findViewById(R.id.bgChangeButton);

        bgChangeText = findViewById(R.id.bgChangeText);
        autoEraseText = findViewById(R.id.auto_erase_text);
        eraserText = findViewById(R.id.eraser_text);
        zoomText = findViewById(R.id.zoom_text);
        repairText = findViewById(R.id.repair_text);
        undoText = findViewById(R.id.undo_text);
        redoText = findViewById(R.id.redo_text);
        adText = findViewById(R.id.ad_text);
        doneText = findViewById(R.id.done_eraser_text);

        brushOffsetLayout = findViewById(R.id.brush_offset_layout);
        thresholdLayout = findViewById(R.id.threshold_layout);
        smoothnessLayout = findViewById(R.id.smoothness_layout);

        brushSeekBar = findViewById(R.id.seek_brush);
        offsetSeekBar = findViewById(R.id.seek_offset);
        thresholdSeekBar = findViewById(R.id.seek_threshold);
        smoothnessSeekBar = findViewById(R.id.seek_smoothness);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels ;
        screenHeight = metrics.heightPixels;
        float density = getResources().getDisplayMetrics().density;

        // The image URI extra must be present, since it is parsed below; a missing suit position
        // defaults to 0.
        imageToEraseUri = getIntent().getStringExtra("imageToErase_uri");
        suitPosition = getIntent().getIntExtra("suit_position", 0);

        // Builds a drawable name from the category prefix plus the position; for example "blazer"
        // with position 3 looks up blazer_3. getIdentifier returns 0 when no such drawable exists.
        switch (tempValue) {
            case "suitCat": suitImageResId = getResources().getIdentifier("suit_"+suitPosition, "drawable", getPackageName());suitImage.setImageResource(suitImageResId);break;
            case "traditional": suitImageResId = getResources().getIdentifier("traditi_"+suitPosition, "drawable", getPackageName());suitImage.setImageResource(suitImageResId);break;
            case "blazer": suitImageResId = getResources().getIdentifier("blazer_"+suitPosition, "drawable", getPackageName());suitImage.setImageResource(suitImageResId);break;
            case "arbic": suitImageResId = getResources().getIdentifier("arab_"+suitPosition, "drawable", getPackageName());suitImage.setImageResource(suitImageResId);break;
            case "royal": suitImageResId = getResources().getIdentifier("img_"+suitPosition, "drawable", getPackageName());suitImage.setImageResource(suitImageResId);break;
        }

        // A static flag from ImageEditActivity selects the background source: a decoded image from
        // the background URI extra, or a bundled drawable chosen by position.
        if (ImageEditActivity.croppedFlag) {
            backgroundImageUri = getIntent().getStringExtra("backgroundImage_uri");
            backgroundUri = Uri.parse(backgroundImageUri);
            // try-with-resources closes the stream; an IOException is printed and leaves
            // backgroundBitmap null.
            try (InputStream inputStream = getContentResolver().openInputStream(backgroundUri)) {
                backgroundBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
            mainLayout.setBackground(bitmapDrawable);

        } else {
            bgPosition = getIntent().getIntExtra("bg_position", 0);
            // For example, bg_position 5 resolves the drawable named background_5; a missing extra
            // uses position 0.
            int bgResId = getApplicationContext().getResources().getIdentifier("background_" + bgPosition, "drawable", getApplicationContext().getPackageName());
            mainLayout.setBackgroundResource(bgResId);
        }

        resultUri = Uri.parse(imageToEraseUri);
        // A failed open is printed and leaves originalBitmap null, which scaleBitmapToFit then
        // turns into finishing the activity.
        try (InputStream stream = getContentResolver().openInputStream(resultUri)) {
            originalBitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The photo is fitted to the screen before EraserView receives it. On null, onCreate
        // returns before any listener is wired.
        originalBitmap = scaleBitmapToFit(originalBitmap, screenWidth,screenHeight);
        if (originalBitmap == null) return;

        drawView = new EraserView(this, originalBitmap);
        // Inserted at index 0, so it is drawn beneath every other child of rootLayout.
        rootLayout.addView(drawView, 0);
        System.out.println("zzzzzzzzzz Eraser1 image"+ originalBitmap.getWidth()+" "+originalBitmap.getHeight());
        // The editor starts in zoom mode, with both touch modes off; this is the same state
        // onStart restores.
        drawView.setTouchModes(false, false);
        eraserMode = false;
        repairMode = false;
        autoEraseMode = false;
        zoomMode = true;

        // Runs one undo step and flashes the button highlight for 300 ms.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoButton.setColorFilter(getResources().getColor(R.color.selected));
                undoText.setTextColor(getResources().getColor(R.color.selected));
                drawView.undo();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        undoButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                        undoText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 300);
            }
        });

        // Runs one redo step and flashes the button highlight for 300 ms.
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoButton.setColorFilter(getResources().getColor(R.color.selected));
                redoText.setTextColor(getResources().getColor(R.color.selected));
                drawView.redo();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redoButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                        redoText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 300);
            }
        });

        // Flips between two checker backgrounds on rootRelative and swaps the button icon; only
        // the label's colour flashes.
        bgChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgChangeText.setTextColor(getResources().getColor(R.color.selected));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bgChangeText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 300);
                if (!bgTransparent) {
                    bgTransparent = true;
                    bgChangeButton.setImageResource(R.drawable.trans_icon1);
                    rootRelative.setBackgroundResource(R.drawable.transparent_2);
                } else {
                    bgTransparent = false;
                    bgChangeButton.setImageResource(R.drawable.trans_icon2);
                    rootRelative.setBackgroundResource(R.drawable.transparent_1);
                }

            }
        });

        // Highlights Done, shows a progress dialog, puts EraserView in mode 0 with both touch
        // modes off, then schedules the capture-and-return work.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolColors();
                doneButton.setColorFilter(getResources().getColor(R.color.selected));
                doneText.setTextColor(getResources().getColor(R.color.selected));
                progressDialog = ProgressDialog.show(Eraser1.this, "Please Wait", "Image is processing");

                drawView.setMode(0);
                drawView.setTouchModes(false, false);

                // The capture runs 500 ms later on the main-thread handler, not inside the click
                // itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        resultBitmap = captureRootLayout();
                        saveTempBitmap(resultBitmap, 100);
                        // If saving failed or another app is on top, the dialog closes and the
                        // activity stays open; otherwise the saved file URI is returned.
                        if(resultUri == null || isAppInBackground(Eraser1.this)){
                            progressDialog.dismiss();
                            doneButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                            doneText.setTextColor(getResources().getColor(R.color.unselected));
                            active = false;
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("eraserToImageEdit", resultUri.toString());
                            // The caller receives result code 15, with the saved PNG's URI string
                            // under "eraserToImageEdit".
                            setResult(15, intent);
                            progressDialog.dismiss();
                            doneButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                            doneText.setTextColor(getResources().getColor(R.color.unselected));
                            active = false;
                            finish();
                        }

                    }
                }, 500);

            }
        });

        // Auto-erase uses EraserView mode 2 with touch modes (false, true), and shows the
        // threshold and offset panels.
        autoEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolColors();
                autoEraserButton.setColorFilter(getResources().getColor(R.color.selected));
                autoEraseText.setTextColor(getResources().getColor(R.color.selected));
                autoEraseMode = true;
                eraserMode = false;
                repairMode = false;
                zoomMode = false;
                drawView.setMode(2);
                drawView.setTouchModes(false, true);
                thresholdLayout.setVisibility(View.VISIBLE);
                brushOffsetLayout.setVisibility(View.VISIBLE);
                smoothnessLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Manual erase uses mode 0 with touch modes (true, false), and shows the offset and
        // smoothness panels.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolColors();
                eraserButton.setColorFilter(getResources().getColor(R.color.selected));
                eraserText.setTextColor(getResources().getColor(R.color.selected));
                autoEraseMode = false;
                eraserMode = true;
                repairMode = false;
                zoomMode = false;
                drawView.setMode(0);
                drawView.setTouchModes(true, false);
                thresholdLayout.setVisibility(View.INVISIBLE);
                brushOffsetLayout.setVisibility(View.VISIBLE);
                smoothnessLayout.setVisibility(View.VISIBLE);

            }
        });

        // Repair uses mode 1 with touch modes (true, false); only the offset panel is shown.
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolColors();
                repairButton.setColorFilter(getResources().getColor(R.color.selected));
                repairText.setTextColor(getResources().getColor(R.color.selected));
                autoEraseMode = false;
                eraserMode = false;
                repairMode = true;
                zoomMode = false;
                drawView.setMode(1);
                drawView.setTouchModes(true, false);
                thresholdLayout.setVisibility(View.INVISIBLE);
                brushOffsetLayout.setVisibility(View.VISIBLE);
                smoothnessLayout.setVisibility(View.INVISIBLE);

            }
        });

        // Zoom turns both touch modes off without calling setMode, so EraserView keeps its last
        // mode; all option panels are hidden.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolColors();
                zoomButton.setColorFilter(getResources().getColor(R.color.selected));
                zoomText.setTextColor(getResources().getColor(R.color.selected));
                autoEraseMode = false;
                eraserMode = false;
                repairMode = false;
                zoomMode = true;
                drawView.setTouchModes(false, false);
                thresholdLayout.setVisibility(View.INVISIBLE);
                brushOffsetLayout.setVisibility(View.INVISIBLE);
                smoothnessLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Hidden to match the zoom mode the editor starts in.
        thresholdLayout.setVisibility(View.INVISIBLE);
        brushOffsetLayout.setVisibility(View.INVISIBLE);
        smoothnessLayout.setVisibility(View.INVISIBLE);

        // Progress 0 to 100 maps to a stroke width of progress + 8, so 8 to 108. The initial
        // progress is set before the listener is attached, so no callback fires for it.
        brushSeekBar.setMax(100);
        brushSeekBar.setProgress(30);
        brushSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        brushSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawView.setPaintStrokeWidth(progress + 8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress 0 to 200 maps to an offset of progress + 70, so 70 to 270; the starting
        // progress of 100 corresponds to 170 once the user moves the slider.
        offsetSeekBar.setMax(200);
        offsetSeekBar.setProgress(100);
        offsetSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        offsetSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawView.setOffset(progress+70);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress 0 to 50 is passed to EraserView unchanged; it starts at 20.
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(20);
        thresholdSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        thresholdSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawView.sethresoldSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress 0 to 40 maps to smoothness progress + 2, so 2 to 42; the starting progress of
        // 15 corresponds to 17.
        smoothnessSeekBar.setMax(40);
        smoothnessSeekBar.setProgress(15);
        smoothnessSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        smoothnessSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        smoothnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawView.setSmoothness(progress+2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The confirmation box for leaving: no just hides it, and yes hides it and then goes back.
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        dialogBoxLayout = findViewById(R.id.DialogBoxLayout);
        dialogBoxLayout.setVisibility(View.INVISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBoxLayout.setVisibility(View.INVISIBLE);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBoxLayout.setVisibility(View.INVISIBLE);
                // Calls the base implementation directly, because this class's own onBackPressed
                // would only show the box again.
                Eraser1.super.onBackPressed();

            }
        });

        // The ad button needs a network: offline it shows a toast. Online with a loaded ad it
        // toggles the ad panel; online without one it keeps the panel hidden.
        adButton = findViewById(R.id.ad);
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.INVISIBLE);
        closeAdButton = findViewById(R.id.close_ad);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {
                    if (adLoaded) {
                        if (adLayout.getVisibility() == View.INVISIBLE) {
                            adLayout.setVisibility(View.VISIBLE);
                        } else {
                            adLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        adLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(Eraser1.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.setVisibility(View.INVISIBLE);
            }
        });
        // The shake animation is started once, when the activity is created.
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        adButton.startAnimation(shakeAnimation);

    }

    /**
     * Releases every held bitmap, the native ad and all pending handler work. It clears
     * EraserView's static undo and redo lists and empties the app cache.
     */
    @Override
    protected void onDestroy() {
        Runtime.getRuntime().gc();
        active = false;
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (backupBitmap != null) {
            backupBitmap.recycle();
            backupBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (drawingCacheBitmap != null) {
            drawingCacheBitmap.recycle();
            drawingCacheBitmap = null;
        }
        if (renderedBitmap != null) {
            renderedBitmap.recycle();
            renderedBitmap = null;
        }
        if (spareBitmap != null) {
            spareBitmap.recycle();
            spareBitmap = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // A null token removes all pending callbacks, so a scheduled interstitial show or Done
        // capture cannot run after destruction.
        handler.removeCallbacksAndMessages(null);

        // Looks up the rootRelative12 view and removes all of its children.
        rootLayout = findViewById(R.id.rootRelative12);
        rootLayout.removeAllViews();
        // These lists are static, so without clearing them the next editor instance would start
        // with this session's undo and redo history.
        EraserView.undoPaths.clear();
        EraserView.redoPaths.clear();

        clearAppCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Each time the activity becomes visible, the tool state returns to zoom, with highlights,
     * flags, touch modes and panels reset. This relies on drawView having been created in
     * onCreate.
     */
    @Override
    protected void onStart() {
        resetToolColors();
        zoomButton.setColorFilter(getResources().getColor(R.color.selected));
        zoomText.setTextColor(getResources().getColor(R.color.selected));
        autoEraseMode = false;
        eraserMode = false;
        repairMode = false;
        zoomMode = true;
        drawView.setTouchModes(false, false);
        thresholdLayout.setVisibility(View.INVISIBLE);
        brushOffsetLayout.setVisibility(View.INVISIBLE);
        smoothnessLayout.setVisibility(View.INVISIBLE);
        super.onStart();

    }

    /**
     * Every stop empties the app cache directory and requests finalization and garbage collection.
     */
    @Override
    protected void onStop() {
        clearAppCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        forceGc();
        super.onStop();

    }

}
