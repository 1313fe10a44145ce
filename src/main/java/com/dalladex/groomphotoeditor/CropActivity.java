/*
 * Loads the image whose URI arrives in the intent extra crop_image_Uri, scales it to fit the
 * screen minus margins, and places a CropView over it. When the user taps done, applyMask builds a
 * filled path from the static CropView.points list and draws sourceBitmap through it, keeping the
 * part inside or outside the path depending on CropView.isInverse(). The result is trimmed of
 * transparent borders and shown in ourImage. About 600 ms later, showCroppedOutput captures the
 * rootRelative view, saves it as a PNG in a private app directory and shows it in outputImageView.
 * The use-image button then returns that file's URI with result code 10 and finishes.
 */
package com.dalladex.groomphotoeditor;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import views.CropView;

public class CropActivity extends AppCompatActivity {
    /**
     * Full display size in pixels. applyMask sizes the mask bitmap to it, while sourceBitmap is
     * scaled to a smaller box, so the mask holds the image at its top-left with transparent space
     * around it.
     */
    int screenWidth, screenHeight;
    Uri imageUri,outputUri;
    /**
     * Decoded and scaled once in onCreate. Each new CropView receives it, applyMask draws it
     * through the path, and onDestroy recycles it.
     */
    Bitmap sourceBitmap;
    CropView cropView;
    ImageView ourImage,showImage;
    RelativeLayout cropLayout,closeView;
    ImageButton resetButton, closeButton,drawButton,doneButton;
    LinearLayout buttonsLayout;
    TextView resetText, doneText,progressText;
    RelativeLayout rootLayout,adLayout,dialogLayout;
    private Animation shakeAnimation;
    Button useImageButton, cropAgainButton,noButton,yesButton;
    ImageView doneIcon;
    /**
     * Kept as fields so that onDestroy can recycle whichever of them were created.
     */
    Bitmap maskBitmap = null, screenshotBitmap = null, captureBitmap= null;
    ProgressDialog progressDialog;
    String manufacturer, imageUriString;
    /**
     * Written by applyMask. It is true when the masked bitmap has no pixels that differ from a
     * fresh blank bitmap.
     */
    boolean resultBlank = false;
    ProgressBar progressBar;
    ImageView outputImageView, magnifierImage;
    RelativeLayout magnifierLayout;
    /**
     * A snapshot of CropView.points.size() taken in processCrop. applyMask rejects any crop with
     * 12 points or fewer.
     */
    int pointCount;
    Bitmap drawingCacheBitmap;
    Bitmap blankBitmap;
    SharedPreferences preferences;


    /**
     * Writes the bitmap as temp<counter>.png into an app-private directory, replacing any file
     * with that name. outputUri ends up pointing at the file only when both compress and write
     * succeed.
     */
    private void saveBitmapToFile(Bitmap bitmap, int counter) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Men Wedding Dress", Context.MODE_PRIVATE);
        File file = new File(directory, "temp" + counter + ".png");

        FileOutputStream fos = null;
        // Clearing outputUri first means that any failure path returns with it null, and
        // showCroppedOutput checks for that before showing the result.
        outputUri = null;
        try {
            fos = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        outputUri = Uri.fromFile(file);
    }

    /**
     * Crops away fully transparent rows and columns by scanning inward from each edge for the
     * first non-transparent pixel. For example, a 5x4 bitmap with visible pixels only at (1,1) and
     * (3,2) gives left 1, right 3, top 1 and bottom 2, so the result is a 3x2 region starting at
     * (1,1). The bitmap needs at least one visible pixel, and applyMask only calls this after
     * ruling out a blank mask.
     */
    public static Bitmap trimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        //TRIM WIDTH - LEFT
        int startWidth = -1;
        // The outer loop stops as soon as a column has been found. The scan still reads each pixel
        // through getPixel, so a mostly transparent bitmap costs close to width times height
        // calls.
        for (int x = 0; x < imgWidth; x++) {
            if (startWidth == -1) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        startWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM WIDTH - RIGHT
        int endWidth = -1;
        for (int x = imgWidth - 1; x >= 0; x--) {
            if (endWidth == -1) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        endWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - TOP
        int startHeight = -1;
        for (int y = 0; y < imgHeight; y++) {
            if (startHeight == -1) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        startHeight = y;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - BOTTOM
        int endHeight = -1;
        for (int y = imgHeight - 1; y >= 0; y--) {
            if (endHeight == -1) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        endHeight = y;
                        break;
                    }
                }
            } else break;
        }

        // The bounds are inclusive, which is why one is added to each difference.
        return Bitmap.createBitmap(
                bmp,
                startWidth,
                startHeight,
                endWidth - startWidth + 1,
                endHeight - startHeight + 1
        );
    }




    private Handler animationHandler = new Handler();
    /**
     * Delay in milliseconds between repeats of the shake animation on the use-image layout.
     */
    private int blinkIntervalMs = 2200;  // it tell, after how much time it should blink

    /**
     * Once posted, this runnable plays the shake animation and then posts itself again after
     * blinkIntervalMs, so it repeats until its callbacks are removed from animationHandler.
     */
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                View useImageLayout = findViewById(R.id.use_image_layout);
                useImageLayout.startAnimation(shakeAnimation);

            } finally {
                // The repost sits in finally, so the cycle continues even when finding the view or
                // starting the animation throws.
                animationHandler.postDelayed(animationRunnable, blinkIntervalMs);
            }
        }
    };

    /**
     * Created on the activity's thread, so every runnable posted here runs on the UI thread and
     * can touch views.
     */
    Handler handler = new Handler();
    private void startShakeAnimation() {
        View useImageLayout = findViewById(R.id.use_image_layout);
        useImageLayout.startAnimation(shakeAnimation);
    }

    /**
     * Runs 600 ms after being called. It screenshots rootRelative, saves it as temp100.png and,
     * only if the save produced a URI, shows it and unlocks the use-image button.
     */
    public void showCroppedOutput() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                screenshotBitmap = captureScreen();
                saveBitmapToFile(screenshotBitmap, 100);


                if (outputUri != null) {
                    ViewGroup.LayoutParams params = outputImageView.getLayoutParams();
                    // The preview height is 30 percent of the screen width; on a screen 1080
                    // pixels wide that gives 324.
                    params.height = (int) (screenWidth * 0.3);
                    outputImageView.setImageURI(outputUri);
                    progressText.setText("Cropped output image ");
                    progressBar.setVisibility(View.INVISIBLE);
                    // This is the only place the button becomes clickable, and it happens after
                    // outputUri was checked as non-null, so the use-image handler can read it.
                    useImageButton.setClickable(true);
                    startShakeAnimation();

                }

                // Cleared after the capture, so the trimmed image has already been included in the
                // saved screenshot.
                ourImage.setImageBitmap(null);

            }
        }, 600);

    }

    /**
     * Entry point for the done button. It validates a first capture, resets the output area to a
     * processing state, then after 600 ms runs applyMask followed by showCroppedOutput, which
     * waits another 600 ms.
     */
    public void processCrop() {

        // rootRelative is the view that captureScreen draws, so it is made visible before the
        // first capture.
        rootLayout.setVisibility(View.VISIBLE);

        pointCount = CropView.points.size();
        Bitmap mybitmap = captureScreen();
        // A missing capture, or one 10 pixels or less in either dimension, stops processing and
        // gives the buttons back to the user.
        if (mybitmap == null || mybitmap.getWidth() <= 10 || mybitmap.getHeight() <= 10) {
            Toast.makeText(this, "Please crop it", Toast.LENGTH_SHORT).show();
            buttonsLayout.setVisibility(View.VISIBLE);
            return;
        }


        View useImageLayout = findViewById(R.id.use_image_layout);
        useImageLayout.clearAnimation();
        // The button stays disabled until showCroppedOutput succeeds, so a stale outputUri cannot
        // be used while a new crop is running.
        useImageButton.setClickable(false);
        outputImageView.setImageURI(null);
        outputImageView.getLayoutParams().height = 0;
        progressText.setText("Image is processing...");
        progressBar.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            public void run() {
                // The inverse flag picks whether applyMask keeps the inside or the outside of the
                // drawn path.
                boolean inverse = CropView.isInverse();
                System.out.println("boolean_value" + inverse);
                applyMask(inverse);
                showCroppedOutput();
                buttonsLayout.setVisibility(View.VISIBLE);
            }
        }, 600);
    }


    /**
     * Fills the path of CropView.points with the default opaque paint on a transparent bitmap of
     * screen size. It then draws sourceBitmap at the origin with SRC_IN, keeping pixels inside the
     * path, or with SRC_OUT, keeping those outside. A non-blank result from more than 12 points is
     * trimmed and shown; anything else resets the crop view.
     */
    public void applyMask(boolean isInverse) {
        System.out.println("ImageCrop=-=-=-=-=-");
        maskBitmap = Bitmap.createBitmap(screenWidth, screenHeight, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path path = new Path();
        for (int i = 0; i < CropView.points.size(); i++) {
            // The first point opens the path with moveTo. Each point, including the first, is then
            // joined with lineTo, and drawing with the fill style closes the shape.
            if (i == 0) path.moveTo(CropView.points.get(i).x, CropView.points.get(i).y);
            path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);

        }
        System.out.println("points" + CropView.points.size());
        canvas.drawPath(path, paint);
        if (isInverse) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        // A freshly created bitmap is fully transparent, so sameAs against it tells whether the
        // mask let any source pixel through.
        blankBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), maskBitmap.getConfig());

        if (maskBitmap.sameAs(blankBitmap)) {
            resultBlank = true;
            System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
        } else {
            resultBlank = false;
        }

        // Requiring more than 12 points rejects taps or very short strokes even when they produced
        // some visible pixels.
        if (maskBitmap != null && pointCount > 12 && resultBlank == false) {
            Bitmap trimmedBitmap = trimBitmap(maskBitmap);

            ourImage.setImageBitmap(trimmedBitmap);

            System.out.println("rrrrrrres  " + maskBitmap + " ppp " + pointCount);
        } else {
            // On rejection, the screen returns to the editable state, a new CropView replaces the
            // old one, and the shake animation is stopped.
            Toast.makeText(this, "Please crop it properly", Toast.LENGTH_SHORT).show();

            adLayout.setVisibility(View.INVISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            resetCropView();
            shakeAnimation.reset();
            shakeAnimation.cancel();
        }
    }

    /**
     * Throws away the current CropView, together with whatever it held, and builds a fresh one
     * over sourceBitmap. The crop area is resized again to the bitmap's exact pixel size, matching
     * the origin at which applyMask draws sourceBitmap.
     */
    public void resetCropView() {
        cropLayout.removeAllViews();

        ourImage.setImageBitmap(null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        params.height = sourceBitmap.getHeight();
        params.width = sourceBitmap.getWidth();

        cropLayout.setLayoutParams(params);
        cropView = new CropView(CropActivity.this, sourceBitmap, magnifierImage, magnifierLayout);
        cropLayout.addView(cropView);


    }


    /**
     * Deletes the app's cache directory tree and ignores any exception. It runs from both onStop
     * and onDestroy.
     */
    public void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete that stops at the first child it fails to delete and returns false. The
     * directory is removed only after all its children are gone. A null or nonexistent path also
     * returns false.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    /**
     * Only asks the runtime to run finalizers and collect garbage. Neither call guarantees that
     * memory is freed.
     */
    public void runGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    /**
     * Returns a new ARGB_8888 bitmap of rootRelative as it is currently drawn, or null if anything
     * throws.
     */
    public Bitmap captureScreen() {
        try {
            View v = findViewById(R.id.rootRelative);

            v.setDrawingCacheEnabled(true);
            // The drawing cache is copied and then disabled again right away. Only the copy's
            // width and height are used afterwards.
            drawingCacheBitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            captureBitmap = Bitmap.createBitmap(drawingCacheBitmap.getWidth(), drawingCacheBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(captureBitmap);
            // Drawing the view onto a fresh canvas gives the real pixels, including transparency,
            // at the size of the cache.
            v.draw(c);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            captureBitmap = null;
        }
        return captureBitmap;
    }


    /**
     * Reports true only when the top running task belongs to another package. An empty list or any
     * exception yields false.
     */
    public boolean isOtherAppInForeground(Context mContext) {
        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            if (!runningTaskInfos.isEmpty()) {
                if (!runningTaskInfos.get(0).topActivity.getPackageName().equals(mContext.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Scales by the smaller of the two ratios, so the whole image fits inside the box and keeps
     * its aspect ratio. For example, a 2000x1000 image in a 1000x1600 box gives ratios 0.5 and
     * 1.6; 0.5 is chosen and the result is 1000x500. A null input finishes the activity and
     * returns null.
     */
    public Bitmap scaleToFit(Bitmap srcBitmap, int deviceWidth, int deviceHeight) {
        if (srcBitmap == null) {
            finish();
            return null;
        }
        int imgWidth = srcBitmap.getWidth();
        int imgHeight = srcBitmap.getHeight();
        float mRatio = 1;
        if (imgHeight != deviceHeight || imgWidth != deviceWidth) {
            float rw = ((float) deviceWidth) / imgWidth;
            float rh = ((float) deviceHeight) / imgHeight;
            mRatio = rw < rh ? rw : rh;
            // The compound assignment converts back to int, so fractional pixels are truncated
            // rather than rounded.
            imgHeight *= mRatio;
            imgWidth *= mRatio;
        }
        return Bitmap.createScaledBitmap(srcBitmap, imgWidth, imgHeight, true);
    }

    @Override
    public void onBackPressed() {
        // Closes right away without setting a result, so the caller gets no crop URI.
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        manufacturer = Build.MANUFACTURER;
        System.out.println("manufacturer" + manufacturer);
        cropLayout = findViewById(R.id.crop_it);
        resetButton = findViewById(R.id.reset);
        doneButton = findViewById(R.id.done);
        closeView = findViewById(R.id.closeView);
        closeView.setVisibility(View.INVISIBLE);
        // The close view is shown only while the shared counter is 1. Setting it to 2 keeps it
        // hidden on later openings of this screen.
        if (BaseApplication.counter == 1) {
            System.out.println("Myssssss "+BaseApplication.counter);
            closeView.setVisibility(View.VISIBLE);
            BaseApplication.counter =2;
        }

        closeButton = findViewById(R.id.CloseView);

        final Context context = getApplicationContext();
        String mDrawableName = "crop";
        // The drawable is looked up by its name at runtime and loaded into the close button
        // through Glide.
        int resID = context.getResources().getIdentifier(mDrawableName, "drawable", context.getPackageName());
        Glide.with(this).load(resID).into(closeButton);


        showImage = findViewById(R.id.show);
        ourImage = findViewById(R.id.our_image);
        buttonsLayout = findViewById(R.id.buttons);
        doneIcon = findViewById(R.id.done_icon);
        doneIcon.setColorFilter(Color.WHITE);
        resetText = findViewById(R.id.reset_text);
        doneText = findViewById(R.id.done_text);
        adLayout = findViewById(R.id.crop_activity_ad_layout);
        adLayout.setVisibility(View.INVISIBLE);

        useImageButton = findViewById(R.id.use_image);
        cropAgainButton = findViewById(R.id.crop_again);

        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progressesbar);
        outputImageView = findViewById(R.id.show_out_put_image);
        ViewGroup.LayoutParams params = outputImageView.getLayoutParams();
        // The output preview starts with zero height and gets its size only in showCroppedOutput.
        params.height = 0;
        rootLayout = findViewById(R.id.rootRelative);
        // The capture area stays hidden until processCrop makes it visible.
        rootLayout.setVisibility(View.INVISIBLE);

        magnifierImage = findViewById(R.id.imageview_magnifire);
        magnifierLayout = findViewById(R.id.magnifire_layout);
        DisplayMetrics disp = getResources().getDisplayMetrics();
        screenWidth = disp.widthPixels;
        screenHeight = disp.heightPixels;
        float density = getResources().getDisplayMetrics().density;
        System.out.println("************" + density);
        // The margins are given in dp and converted with density. For example, at density 2.0 on a
        // screen 1080 pixels wide, maxWidth is 1080 minus 80, which is 1000.
        int maxWidth = screenWidth - (int) (40 * density);
        int maxHeight = screenHeight - (int) (100 * density);
        imageUriString = getIntent().getStringExtra("crop_image_Uri");
        imageUri = Uri.parse(imageUriString);
        // try-with-resources closes the stream. If opening or decoding fails, sourceBitmap stays
        // null and scaleToFit then finishes the activity.
        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
            sourceBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sourceBitmap = scaleToFit(sourceBitmap, maxWidth, maxHeight);
        // Returning here skips wiring up every listener, which is acceptable only because finish
        // has already been requested.
        if (sourceBitmap == null) return;
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation_ad);


        // The crop layout takes the scaled bitmap's exact pixel size, the same sizing that
        // resetCropView repeats.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        params2.height = sourceBitmap.getHeight();
        params2.width = sourceBitmap.getWidth();


        cropLayout.setLayoutParams(params2);
        cropView = new CropView(CropActivity.this, sourceBitmap, magnifierImage, magnifierLayout);
        cropLayout.addView(cropView);
        // Highlights the button, rebuilds the crop view, and restores the normal colours after 300
        // ms.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButton.setColorFilter(getResources().getColor(R.color.selected));
                resetText.setTextColor(getResources().getColor(R.color.selected));
                resetCropView();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        resetButton.setColorFilter(getResources().getColor(R.color.unselected));
                        resetText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 300);
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView.setVisibility(View.INVISIBLE);
            }
        });



        // Same highlight pattern as reset, but it starts the crop pipeline through processCrop.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButton.setColorFilter(getResources().getColor(R.color.selected));
                doneText.setTextColor(getResources().getColor(R.color.selected));
                processCrop();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        doneButton.setColorFilter(getResources().getColor(R.color.unselected));
                        doneText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 300);

            }
        });
        drawButton = findViewById(R.id.draw_on_image);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CropActivity.this, "Draw on Image ", Toast.LENGTH_SHORT).show();
            }
        });


        useImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed on both branches below, so it never outlives the tap.
                progressDialog = ProgressDialog.show(CropActivity.this, "Please Wait", "Image is processing");
                handler.postDelayed(new Runnable() {
                    public void run() {

                        boolean otherAppInForeground = isOtherAppInForeground(CropActivity.this);

                        // If another app's task is on top, the result is not delivered and the
                        // activity stays open.
                        if (otherAppInForeground) {
                            adLayout.setVisibility(View.INVISIBLE);
                            active = false;
                            shakeAnimation.reset();
                            shakeAnimation.cancel();
                            progressDialog.dismiss();
                        } else {
                            Intent intent = new Intent(CropActivity.this, Eraser1.class);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("TempValue2","crop");
                            // commit writes synchronously, so the stored value is on disk before
                            // finish runs.
                            editor.commit();

                            intent.putExtra("crop_to_imageEdit", outputUri.toString());
                            // The saved PNG's URI goes back to the caller under crop_to_imageEdit
                            // with result code 10.
                            setResult(10, intent);
                            adLayout.setVisibility(View.INVISIBLE);
                            active = false;
                            shakeAnimation.reset();
                            shakeAnimation.cancel();
                            progressDialog.dismiss();
                            finish();
                        }
                    }
                }, 300);
            }
        });
        cropAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.setVisibility(View.INVISIBLE);
                // Discards the shown result and starts a new crop over the same sourceBitmap.
                resetCropView();
                shakeAnimation.reset();
                shakeAnimation.cancel();
            }
        });



        noButton=findViewById(R.id.no);
        yesButton=findViewById(R.id.yes);
        dialogLayout=findViewById(R.id.DialogBoxLayout);
        dialogLayout.setVisibility(View.INVISIBLE);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No only hides the confirmation layout, while yes hides it and finishes the
                // activity.
                dialogLayout.setVisibility(View.INVISIBLE);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLayout.setVisibility(View.INVISIBLE);
                finish();
            }
        });



    }

    /**
     * Set to false when the result is delivered, when the other-app check fails, and in onDestroy.
     */
    boolean active = true;
    Timer timer;

    /**
     * Recycles every bitmap field that was created and sets it to null before super.onDestroy,
     * then clears the cache directory.
     */
    @Override
    protected void onDestroy() {

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if (screenshotBitmap != null) {
            screenshotBitmap.recycle();
            screenshotBitmap = null;
        }

        if (captureBitmap != null) {
            captureBitmap.recycle();
            captureBitmap = null;
        }

        if (drawingCacheBitmap != null) {
            drawingCacheBitmap.recycle();
            drawingCacheBitmap = null;
        }
        active = false;
        clearCache(this);

        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        timer = new Timer();

        // Reapplies sensor-portrait orientation every 300 ms starting right away. The task runs on
        // the Timer's own thread rather than the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }, 0, 300);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Each onResume creates a new Timer, and this cancels it so that no timers pile up across
        // pause and resume.
        timer.cancel();
        super.onPause();
    }

    ObjectAnimator animator = null;
    boolean processing = false;

    @Override
    protected void onStop() {
        // The cache directory is emptied whenever the activity stops, not only when it is
        // destroyed.
        clearCache(this);

        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        runGarbageCollection();

        super.onStop();
    }
    /**
     * Reads the adLoaded flag from the broadcast's extras and logs that the broadcast arrived.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            boolean adLoaded = data.getBoolean("adLoaded");
            System.out.println("Ad loaded ***********************");
        }
    };

}
