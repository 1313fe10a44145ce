/*
 * Lets the user take a photo or pick one from the gallery, scales it to fit the screen above a 50
 * dp bottom bar, and shows it in a crop view with free, square and rotate controls. Camera results
 * return to onActivityResult under request code 1888 and gallery picks under 20. The camera result
 * is read back from photoUri, which is saved and restored across activity recreation. Done crops
 * the image, writes it as a PNG to a private directory and starts ImageEditActivity with that
 * directory's path. When a stored consent flag is set and a network is up, onCreate also starts
 * native, banner, interstitial and rewarded ad loads, and onDestroy frees the bitmaps, the ads and
 * the cache directory.
 */
package com.dalladex.groomphotoeditor;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import ads.AdConfig;
import ads.AdManager;
import ads.RewardedAdLoader;
import ads.SecondaryAdManager;
import utils.NativeAdBinder;

import com.dalladex.groomphotoeditor.openadclasses.AdFlags;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseActivity extends AppCompatActivity {

    ImageButton cameraButton;
    ImageButton galleryButton;
    /**
     * Holds the activity itself so the anonymous listeners and the Glide call can use it as a
     * Context without qualifying the outer class.
     */
    Context context = this;
    CardView cardView;
    CropImageView cropView;
    RelativeLayout cropLayout;
    Button freeSizeButton;
    Button squareButton;
    Button rotateButton;
    Button doneButton;
    /**
     * Holds the bitmap shown in the crop view, already scaled to fit the screen; the rotate
     * handler reads it and onDestroy recycles it.
     */
    Bitmap sourceBitmap;
    /**
     * Display size in pixels, filled in onCreate and used as the Glide override size for gallery
     * picks.
     */
    int screenWidth, screenHeight;
    float density;
    ProgressDialog progressDialog;
    private Uri photoUri = null;
    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Stays 0 in the shown code, so each rotate press computes 90.
     */
    int rotation = 0;
    Bitmap previewBitmap;
    Handler handler = new Handler();
    boolean nativeAdLoaded = false;
    NativeAd nativeAd;
    AdLoader nativeAdLoader;
    String imagePath;
    Snackbar snackbar;
    SharedPreferences prefs;
    AdView adView;
    Timer timer;
    /**
     * Creates a new empty JPEG file in the app's external Pictures directory for the camera to
     * write into, and records its absolute path in imagePath. createTempFile adds a unique part
     * between prefix and suffix, so repeated captures within the same second don't collide. The
     * IOException reaches the caller, and each caller then launches the camera without an output
     * URI or not at all.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  ".jpg", storageDir);
        imagePath = image.getAbsolutePath();
        return image;
    }



    /**
     * Deletes everything under the app cache directory, including the directory itself, and
     * swallows any exception so teardown can go on.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {

        }
    }

    /**
     * Deletes a file, or a directory depth first. It returns false for null or for a path that is
     * neither a file nor a directory, and stops at the first child that fails. For example, if a
     * locked file sits in the second of three subdirectories, the third is never visited and the
     * parent stays.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    /**
     * Sets the shared open-ad flag before handing off to the system picker.
     */
    private void onGalleryClick(View v) {
        AdFlags.openAdFlag = true;
        openGallery(v);
    }

    private void onCameraClick(View v) {
        AdFlags.openAdFlag = true;

        if (sdkVersion <= android.os.Build.VERSION_CODES.KITKAT){
            launchCameraIntent();
        }else {
            openCamera(v);
        }


    }

    /**
     * Writes the bitmap as a lossless PNG named "temp" plus n plus ".png" in a private app
     * directory (getDir creates it if absent). It returns the directory path rather than the file
     * path, so with n = 100 the caller must know the file is temp100.png. It returns null if
     * compression reports failure or any exception occurs, and the stream is closed in every case.
     */
    private String saveBitmapToFile(Bitmap bitmap, int n) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Men Wedding Dress", Context.MODE_PRIVATE);
        File myPath = new File(directory, "temp" + n + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Builds a native ad loader for the first-screen unit and starts one load. On success it shows
     * the ad in fl_adplaceholder. On failure it clears nativeAdLoaded, and onCreate and onRestart
     * copy that flag into AdFlags.openAdFlag.
     */
    public void loadNativeAd() {
         nativeAdLoader = new AdLoader.Builder(this, getResources().getString(R.string.first_screen_native))

                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd1) {
                        // The callback acts only once the loader has finished loading. The
                        // previous ad is destroyed before the new one replaces it, so only one
                        // native ad is held at a time.
                        if(!nativeAdLoader.isLoading()){
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAdLoaded = true;
                            nativeAd = nativeAd1;

                            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                            // The inflated view is passed to NativeAdBinder together with the ad,
                            // and it replaces whatever the placeholder held before.
                            if (nativeAd!=null && frameLayout!=null) {
                                new NativeAdBinder(nativeAd1,adView);
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }


                        }

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        nativeAdLoaded=false;
                        System.out.println("@@@@@@@@@@@@@@@@@ failed admob main "+adError.getMessage());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // Load the Native ad.
         nativeAdLoader.loadAd(new AdRequest.Builder().build());}

    public void launchCameraIntent() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            photoUri = Uri.fromFile(createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
            // Request code 1888 marks camera results in onActivityResult.
            startActivityForResult(intent, 1888);


    }

    /**
     * Only requests finalization and collection; the runtime is free to ignore both.
     */
    public void collectGarbage() {

        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
    /**
     * Asks ActivityManager for the single most recent task and reports true only when its top
     * activity belongs to another package. A missing service, an empty list or any exception
     * yields false, so the caller treats that as this app being in front.
     */
    public boolean isOtherAppOnTop(Context aContext) {
        boolean otherAppOnTop = false;
        try {
            ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);

            if (!alltasks.isEmpty()) {

                if (!alltasks.get(0).topActivity.getPackageName().equals(aContext.getPackageName())) {
                    otherAppOnTop = true;
                }

            }

        } catch (Exception e) {
        }

        return otherAppOnTop;
    }  public Boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null)
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
        }
        return false;
    }  public Bitmap scaleBitmapToFit(Bitmap srcBmp, int dstWidth, int dstHeight) {
        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();
        float newWidth = dstWidth;
        float newHeight = dstHeight;
        if (srcHeight != dstHeight || srcWidth != dstWidth) {
            float widthScale = (float) dstWidth / (float) srcWidth;
            float heightScale = (float) dstHeight / (float) srcHeight;
            // keep the aspect ratio: use the smaller of the two scale factors
            float scale = widthScale < heightScale ? widthScale : heightScale;
            newHeight = srcHeight * scale;
            newWidth = srcWidth * scale;
        }
        return Bitmap.createScaledBitmap(srcBmp, (int) newWidth, (int) newHeight, true);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: the image is read from photoUri, not from data, because EXTRA_OUTPUT
        // makes the camera write into that file and it usually returns no data.
        if (requestCode == 1888 && resultCode == RESULT_OK) {
            Uri selectedImageUri = photoUri;
            System.out.println("#### selectedImageUri " + selectedImageUri);

            // photoUri can be null if the activity was recreated before it was set, or if file
            // creation failed in launchCameraIntent.
            if (selectedImageUri != null) {
                try {
                    try (InputStream input = getContentResolver().openInputStream(selectedImageUri)) {
                        sourceBitmap = BitmapFactory.decodeStream(input);
                    }
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int displayWidth = displayMetrics.widthPixels;
                    int displayHeight =  displayMetrics.heightPixels;
                    // 50 dp converted to pixels and kept free for the bottom button bar, so the
                    // bitmap fits the height left above it.
                    int bottomLayoutHeight = (int) (50 * getResources().getDisplayMetrics().density);
                    // Images of 10 px or less on a side, or streams that fail to decode, are
                    // rejected, and the crop panel stays hidden.
                    if (sourceBitmap!=null && sourceBitmap.getHeight()>10 && sourceBitmap.getWidth()>10 ){
                        sourceBitmap = scaleBitmapToFit(sourceBitmap, displayWidth, displayHeight - bottomLayoutHeight);
                        cropLayout.setVisibility(View.VISIBLE);

                        // Sizes the crop view to the scaled bitmap so the crop window matches the
                        // image exactly.
                        cropView.getLayoutParams().width = sourceBitmap.getWidth();
                        cropView.getLayoutParams().height = sourceBitmap.getHeight();
                        System.out.println("###################"+sourceBitmap.getWidth()+" ### "+sourceBitmap.getHeight());
                        cropView.setImageBitmap(sourceBitmap);
                        // Stores a 1:1 ratio for the Square button but leaves it unlocked, so
                        // cropping starts in free-size mode, which the button colours reflect.
                        cropView.setAspectRatio(5,5);
                        cropView.setFixedAspectRatio(false);
                        squareButton.setTextColor(getResources().getColor(R.color.white));
                        freeSizeButton.setTextColor(getResources().getColor(R.color.selected));

                    }else {
                        cropLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(ChooseActivity.this, "Incompatible image Bitmap", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    cropLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(ChooseActivity.this, "Incompatible image try and catch", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(ChooseActivity.this, "No camera uri", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == 1888 && resultCode == RESULT_CANCELED) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { }
            }, 1500 );
        }
        else if( requestCode == 20 && resultCode == RESULT_OK) {
            if (data != null) {
                final Uri uri = data.getData();
                if (uri != null) {
                    // Glide decodes the image in the background at the screen size minus the 50 dp
                    // bar. showImage applies its bitmap only if the crop panel is already visible
                    // by then, replacing the bitmap set by the synchronous decode below.
                    Glide.with(context)
                            .asBitmap()
                            .load(uri)
                            .apply( new RequestOptions().override(screenWidth, (int) (screenHeight-(density * 50.0F))))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    showImage(bitmap,transition);
                                }

                                @Override
                                public void onLoadCleared(Drawable errorDrawable) {
                                    // On clear, the runtime is asked to collect and the cache
                                    // directory is wiped.
                                    collectGarbage();
                                    clearCache(ChooseActivity.this);
                                    Runtime runtime = Runtime.getRuntime();
                                    runtime.runFinalization();
                                    runtime.gc();

                                }
                                public void showImage(Bitmap bitmapOne, Transition<? super Bitmap> transition) {
                                    if (cropLayout.getVisibility() != View.VISIBLE) return;
                                    sourceBitmap=bitmapOne;
                                    cropLayout.setVisibility(View.VISIBLE);
                                    cropView.getLayoutParams().width = sourceBitmap.getWidth();
                                    cropView.getLayoutParams().height = sourceBitmap.getHeight();
                                    System.out.println("###################" + sourceBitmap.getWidth() + " ### " + sourceBitmap.getHeight());
                                    cropView.setImageBitmap(sourceBitmap);
                                    cropView.setAspectRatio(5, 5);
                                    cropView.setFixedAspectRatio(false);
                                    freeSizeButton.setTextColor(getResources().getColor(R.color.selected));
                                    squareButton.setTextColor(getResources().getColor(R.color.unselected));
                                }
                            });
                    try {
                        // This synchronous decode and scale runs right away on the main thread and
                        // is what first makes the crop panel visible for a gallery pick.
                        try (InputStream input = getContentResolver().openInputStream(uri)) {
                            sourceBitmap = BitmapFactory.decodeStream(input);
                        }

                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        int displayWidth = displayMetrics.widthPixels;
                        int displayHeight = displayMetrics.heightPixels;
                        int bottomLayoutHeight = (int) (50 * getResources().getDisplayMetrics().density);

                        // Same rule as the camera path: a bitmap that failed to decode or is 10 px
                        // or less on a side shows a toast.
                        if (sourceBitmap != null && sourceBitmap.getWidth() > 10 && sourceBitmap.getHeight() > 10) {
                            sourceBitmap = scaleBitmapToFit(sourceBitmap, displayWidth, displayHeight - bottomLayoutHeight);
                            cropLayout.setVisibility(View.VISIBLE);
                            cropView.getLayoutParams().width = sourceBitmap.getWidth();
                            cropView.getLayoutParams().height = sourceBitmap.getHeight();
                            System.out.println("###################" + sourceBitmap.getWidth() + " ### " + sourceBitmap.getHeight());
                            cropView.setImageBitmap(sourceBitmap);
                            cropView.setAspectRatio(5, 5);
                            cropView.setFixedAspectRatio(false);
                            freeSizeButton.setTextColor(getResources().getColor(R.color.selected));
                            squareButton.setTextColor(getResources().getColor(R.color.unselected));
                        } else {
                            Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
                        cropLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        else if (requestCode == 20 && resultCode == RESULT_CANCELED) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1500);
        }
    }

    /**
     * The first back press closes the crop panel and returns to the choice screen; only a press
     * with the panel hidden finishes the activity. Any snackbar is dismissed first.
     */
    @Override
    public void onBackPressed() {
        if (snackbar!=null){
            snackbar.dismiss();
        }
        if (cropLayout.getVisibility()==View.VISIBLE){
            cropLayout.setVisibility(View.INVISIBLE);
        }else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        // Ads are set up only when AdConfig already holds preferences, the stored consent flag is
        // true and a network is connected. Without those preferences a new AdConfig is created
        // instead and nothing loads this time.
        if (AdConfig.sharedPreferences!=null){
            if (AdConfig.sharedPreferences.getBoolean("consent",false)){
                if(isNetworkConnected()){
                    // nativeAdLoaded is still false at this point in onCreate, so this branch sets
                    // openAdFlag to false.
                    if (nativeAdLoaded){
                        AdFlags.openAdFlag=true;
                    }else {
                        AdFlags.openAdFlag=false;
                    }


                    loadNativeAd();
                    if(BaseApplication.rewardedAd ==null){
                        new RewardedAdLoader(this);
                    }
                    // A secondary interstitial manager is created only when the primary
                    // interstitial already exists.
                    if(AdManager.interstitialAd ==null){
                        new AdManager(this);
                    }else  if(SecondaryAdManager.interstitialAd == null){
                        new SecondaryAdManager(this);
                    }

                    adView = findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);


                }
            }
        }else {
            new AdConfig(this);
        }
        ShimmerLayout shimmer = findViewById(R.id.shimmer_text);
        shimmer.startShimmerAnimation();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        cameraButton = findViewById(R.id.camera);
        galleryButton = findViewById(R.id.gallery);
        cropView = findViewById(R.id.CropImageView);
        cropLayout = findViewById(R.id.Crop_Activity);
        freeSizeButton = findViewById(R.id.free_size);
        squareButton = findViewById(R.id.square);
        rotateButton = findViewById(R.id.rotate);
        doneButton = findViewById(R.id.done);
        // The crop panel starts hidden; onActivityResult shows it once an image is decoded, and
        // its visibility decides what the back button does.
        cropLayout.setVisibility(View.INVISIBLE);
        cardView = findViewById(R.id.card_view);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Screen density, used to turn the 50 dp bottom bar into pixels for the Glide size.
        density = getResources().getDisplayMetrics().density;
        galleryButton.setOnClickListener(view -> onGalleryClick(view));
        cameraButton.setOnClickListener(view -> onCameraClick(view));

        freeSizeButton.setTextColor(getResources().getColor(R.color.selected));

        findViewById(R.id.free_size).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlocks the crop window so it can take any shape, and marks Free Size as the
                // selected mode.
                cropView.setFixedAspectRatio(false);
                squareButton.setTextColor(getResources().getColor(R.color.white));
                freeSizeButton.setTextColor(getResources().getColor(R.color.selected));

            }
        });

        findViewById(R.id.square).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Locks the crop window to the 1:1 ratio set when the image was loaded.
                cropView.setFixedAspectRatio(true);
                squareButton.setTextColor(getResources().getColor(R.color.selected));
                freeSizeButton.setTextColor(getResources().getColor(R.color.white));

            }
        });

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Highlights the button for 200 ms as press feedback.
                rotateButton.setTextColor(getResources().getColor(R.color.selected));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateButton.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200 );
                int newRotation = rotation + 90;

                // Resets rotation after a full turn, before the value is used.
                if (rotation==360){
                    rotation=0;
                }

                // With rotation left at 0, each press passes 90 to rotateImage.
                cropView.rotateImage(newRotation);


                System.out.println("###################"+sourceBitmap.getWidth()+" ### &&&&&&&&& "+sourceBitmap.getHeight());
            }
        });


        // Crops, saves and opens the editor. The button is disabled here and enabled again only in
        // onResume, which blocks double submits while the work runs.
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doneButton.setEnabled(false);
                progressDialog = ProgressDialog.show(ChooseActivity.this, "Please Wait", "Image is processing");
                doneButton.setTextColor(getResources().getColor(R.color.selected));
                Handler handler = new Handler();
                // The work is posted 500 ms later so the progress dialog can show before the crop
                // and PNG encode run on the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap croppedImage = cropView.getCroppedImage();
                        // 100 becomes part of the file name, so the PNG is written as temp100.png
                        // inside the returned directory.
                        String uri = saveBitmapToFile(croppedImage, 100);
                        System.out.println("@@@@@@ uri " +  uri);
                         // The editor is started only if saving worked and no other app's task is
                         // on top.
                         if (uri != null && !isOtherAppOnTop(getApplicationContext())){
                             Intent intent;
                             if (sdkVersion <= android.os.Build.VERSION_CODES.KITKAT){
                                 intent = new Intent(ChooseActivity.this, ImageEditActivity.class); }
                             else {
                                 intent = new Intent(ChooseActivity.this, ImageEditActivity.class); }
                             // The extra carries the directory path; the file inside it is
                             // temp100.png.
                             intent.putExtra("image_edit_uri", uri);
                             // Brings an existing ImageEditActivity to the front instead of
                             // stacking a second one.
                             intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                             startActivity(intent);
                         }
                        // The dialog is dismissed and the crop panel kept visible whether or not
                        // the editor was started, so the user can crop again.
                        progressDialog.dismiss();
                        cropLayout.setVisibility(View.VISIBLE);
                        doneButton.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 500 );

            }
        });


    }

    /**
     * Releases memory and ad resources: both bitmaps are recycled, the native and banner ads are
     * destroyed, then the cache directory is deleted and collection is requested.
     */
    @Override
    protected void onDestroy() {
        if (snackbar!=null){
            snackbar.dismiss();
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        Runtime runtime = Runtime.getRuntime();
        runtime.runFinalization();
        runtime.gc();
        clearCache(this);
        collectGarbage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (snackbar!=null){
            snackbar.dismiss();
        }
        // Stops the repeating orientation task started in onResume so it doesn't run while the
        // activity is paused.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Coming back from another activity, the open-ad flag is set again from whether a native ad
     * loaded. If a network is up but AdConfig holds no preferences yet, AdConfig is created.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (nativeAdLoaded){
            AdFlags.openAdFlag=true;
        }else {
            AdFlags.openAdFlag=false;
        }
        if(isNetworkConnected()){
            if(AdConfig.sharedPreferences ==null){
                new AdConfig(this);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera output URI so a camera result that arrives after the activity was
        // recreated can still find the photo.
        photoUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables Done, which the Done handler disabled, once the user returns to this screen.
        doneButton.setEnabled(true);
        // On Android 8.1 and newer, a timer sets portrait orientation right away and then every
        // 200 ms until onPause cancels it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    ChooseActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            };
            timer.schedule(task, 0, 200);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output URI, since the camera app may cause this activity to be
        // destroyed before the result arrives.
        outState.putParcelable("picUri", photoUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the shared app tag each time this screen starts.
        AppConstants.appTag = "watermark";

    }

        public void openCamera(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile " + photoFile);

            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The URI is stored in photoUri before launch so onActivityResult can read the
                // saved image from it.
                photoUri = FileProvider.getUriForFile(this, "com.dalladex.groomphotoeditor.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, 1888);
            }
        }
    }

    /**
     * Opens the system picker over external images; the result returns under request code 20.
     */
    public void openGallery(View view) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 20);
    }

}
