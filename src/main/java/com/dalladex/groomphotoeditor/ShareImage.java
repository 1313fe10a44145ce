/*
 * Shows share buttons for an image whose URI string arrives in the "imageToShare-uri" extra, and
 * surrounds them with ads and a one-time rate prompt. On creation, stored consent and connectivity
 * decide the path. With both, a banner and a native ad load, and a ready interstitial shows after
 * a 2.5 s overlay. The rate dialog follows once the interstitial closes, or at once when there is
 * none. Each button builds an ACTION_SEND intent, either aimed at one app package or sent through
 * a chooser. Stop and destroy hooks delete the cache directory and request garbage collection.
 */
package com.dalladex.groomphotoeditor;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdConfig;
import ads.AdManager;
import utils.NativeAdBinder;

import com.dalladex.groomphotoeditor.openadclasses.AdFlags;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShareImage extends AppCompatActivity {
    ImageButton facebookButton;
    ImageButton instagramButton;
    ImageButton whatsappButton;
    ImageButton multipleButton;
    RelativeLayout lottieAdLayout;
    boolean adDisplayed =false;

    private AdView adView;
    NativeAd nativeAd;
    String nativeAdUnitId;
    AdLoader nativeAdLoader;
    /**
     * Set true only by the native-ad load callback. On a fresh onCreate it is still false when
     * AdFlags.enabled is set, because loading starts afterwards.
     */
    boolean nativeAdLoaded = false;

    /**
     * Decoded once from the shared URI and recycled in onDestroy.
     */
    Bitmap sharedBitmap;
    Handler handler = new Handler();

    /**
     * Value written under "isFirstTime" when the user taps rate; once it is stored,
     * showRateDialogIfNeeded no longer opens the dialog.
     */
    String rateFlagKey = "IsFirstTimeclicked";

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_image);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        nativeAdUnitId = getResources().getString(R.string.share_screen_native);

        lottieAdLayout = findViewById(R.id.rel_lottie_ad);
        // When AdConfig has not created its preferences yet, this launch only constructs AdConfig.
        // No ads load and no rate dialog shows; onRestart retries the construction.
        SharedPreferences adprefs = AdConfig.sharedPreferences;
        if (adprefs != null) {
            boolean consent = adprefs.getBoolean("consent", false);
            if (consent && isNetworkAvailable()) {

                if (nativeAdLoaded) AdFlags.enabled = true;
                else AdFlags.enabled = false;

                loadNativeAd();


                // If consent received and network connected, load ad.
                // Gather a reference to our AdView.
                adView = findViewById(R.id.adView);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);


                // Show the full-screen ad after a short loading delay.
                if (AdManager.interstitialAd != null) {
                    lottieAdLayout.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                            AdManager.interstitialAd.show(ShareImage.this);
                        }
                    }, 2500);
                    AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {

                            lottieAdLayout.setVisibility(View.INVISIBLE);

                            new AdManager(ShareImage.this);
                            showRateDialogIfNeeded();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            lottieAdLayout.setVisibility(View.INVISIBLE);

                            new AdManager(ShareImage.this);
                            showRateDialogIfNeeded();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });
                } else {
                    new AdManager(this);
                    showRateDialogIfNeeded();
                }

            } else {
                // Without consent or network, only the rate prompt is tried, and it still requires
                // a network.
                showRateDialogIfNeeded();
            }
        } else {
            new AdConfig(this);
        }


        facebookButton = findViewById(R.id.facebook);
        instagramButton = findViewById(R.id.instagram);
        whatsappButton = findViewById(R.id.whatsapp);
        multipleButton = findViewById(R.id.multiple);

        // Requires the extra to be present; every share method re-reads the same string.
        Uri imageToShareOnMultiple = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));

        // Try-with-resources closes the stream. A missing file is an IOException and is only
        // logged, leaving sharedBitmap null.
        try (InputStream inputStream = getContentResolver().openInputStream(imageToShareOnMultiple)) {
            sharedBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToFacebook();

            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Instagram(view);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWhatsApp();
            }
        });
        multipleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage(view);
            }
        });

    }

    /**
     * Does nothing while another app's task is on top. Otherwise it targets the Facebook app with
     * the image. If starting that fails, for instance because the app is absent, it opens a web
     * sharer link instead. The outer catch logs any failure of the fallback.
     */
    private void shareToFacebook() {

        try {
            if (!isOtherAppInForeground(ShareImage.this)) {
                try {

                    Intent share = new Intent();
                    share.setPackage("com.facebook.katana");

                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");

                    share.putExtra(Intent.EXTRA_TITLE, "Men Wedding Dress");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.groomphotoeditor");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Created by Men Wedding Dress app");


                    // Replaces the earlier "text/plain", so the intent goes out as image/png.
                    share.setType("image/png");

                    Uri imageToShareOnFacebook = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
                    share.putExtra(Intent.EXTRA_STREAM, imageToShareOnFacebook);
                    startActivity(share);

                } catch (Exception e) {
                    // Fall back to the Facebook web sharer when the app cannot be used
                    Intent appLinkIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=com.dalladex.groomphotoeditor"));

                    appLinkIntent.putExtra(Intent.EXTRA_TITLE, "Men Wedding Dress");
                    appLinkIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.groomphotoeditor");
                    appLinkIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by Men Wedding Dress app");

                    Uri imageToShareOnMultiple = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));

                    appLinkIntent.putExtra(Intent.EXTRA_STREAM, imageToShareOnMultiple);
                    startActivity(appLinkIntent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The loaded callback acts only once the loader is no longer loading. It destroys any previous
     * native ad, stores the new one, and binds a freshly inflated ad view through NativeAdBinder.
     * That view then replaces the placeholder's children. A load failure just clears
     * nativeAdLoaded.
     */
    public void loadNativeAd() {

        nativeAdLoader = new AdLoader.Builder(this,
                getResources().getString(R.string.share_screen_native)).forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        if (!nativeAdLoader.isLoading()) {
                            // Release the previously shown ad before replacing it
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;
                            nativeAdLoaded = true;

                            FrameLayout frameLayout =
                                    findViewById(R.id.fl_adplaceholder);
                            NativeAdView adView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_unified_layout, null);


                            // Skips binding when the layout has no placeholder view.
                            if (nativeAd != null && frameLayout != null) {
                                new NativeAdBinder(unifiedNativeAd, adView);
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }


                        }
                    }
                })
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                System.out.println("@@@@@@@@@@@@@@@@@ failed admob main " + adError.getMessage());
                                nativeAdLoaded = false;

                            }
                        })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        nativeAdLoader.loadAd(new AdRequest.Builder()
                .build());

    }

    /**
     * Builds the rate dialog. Close and suggestion taps cancel it, and the suggestion tap also
     * opens a chooser for a prefilled feedback email. A rate tap stores the flag first, then opens
     * the store through the market: scheme. It falls back to the store web page when nothing
     * handles that scheme.
     */
    public void showRateDialog() {

        final Dialog dialog = new Dialog(context, R.style.Theme_DialogCustom);
        dialog.setContentView(R.layout.dialogbox_rateus);
        View suggestionButton = dialog.findViewById(R.id.suggestions);
        View rateButton = dialog.findViewById(R.id.rate_now);

        ImageButton closeDialogbox = dialog.findViewById(R.id.close_view);

        closeDialogbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });


        suggestionButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Men Wedding Dress app");
                Email.putExtra(Intent.EXTRA_TEXT, " Your suggestion here....");
                Email.putExtra(Intent.EXTRA_CC, "cc@mail.example");
                Email.setType("text/html");
                Email.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(Email, "Send mail"));

                dialog.cancel();

            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saved before the store opens, so the dialog stays suppressed even if launching
                // the store fails.
                saveFirstTimeValue(rateFlagKey);

                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "market://details?id=" + "com.dalladex.groomphotoeditor")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + "com.dalladex.groomphotoeditor")));

                }

                dialog.cancel();

            }
        });

        // Showing a dialog on a finishing activity would throw a window token error.
        if (!isFinishing()) {
            dialog.show();
        }


    }


    /**
     * Returns null until saveFirstTimeValue has run.
     */
    public String getFirstTimeValue() {
        SharedPreferences prefs = getSharedPreferences("FirstTime",
                MODE_PRIVATE);
        return prefs.getString("isFirstTime", null);
    }

    /**
     * The second EXTRA_TEXT overwrites the first, so only the store link is sent. A missing app
     * raises ActivityNotFoundException, which becomes a toast.
     */
    public void shareToWhatsApp() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // Get image to share from intent
        Uri imageToShare = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        share.setPackage("com.whatsapp");
        share.putExtra(Intent.EXTRA_STREAM, imageToShare);

        share.putExtra(Intent.EXTRA_TEXT, "men wedding dress");
        share.putExtra(Intent.EXTRA_SUBJECT, "Created by Men Wedding Dress App");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.groomphotoeditor");
        share.setType("image/*");
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Whatsapp have not been installed, Please try later", Toast.LENGTH_SHORT).show();
        }
    }

    public void saveFirstTimeValue(String value) {
        SharedPreferences prefs = getSharedPreferences("FirstTime",
                MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("isFirstTime", value);
        // apply queues an asynchronous write; commit then writes synchronously on the calling
        // thread.
        edit.apply();
        edit.commit();
    }

    /**
     * Deletes the app's cache directory, including the directory itself; failures are logged, not
     * thrown.
     */
    public void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursively(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete that stops at the first failure, leaving later entries in place. For
     * cache/a/b.txt it deletes b.txt, then a, then cache. A null or nonexistent path returns
     * false. A null listing throws, and clearCache catches that.
     */
    public boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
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
     * Only requests finalization and collection; the runtime decides whether to act.
     */
    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * True only when the top task's top activity belongs to another package. Any exception, such
     * as a null topActivity, yields false.
     */
    public boolean isOtherAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                if (!taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onDestroy() {


        // Pending handler callbacks are removed so the delayed interstitial cannot show on a
        // destroyed activity. The bitmap, native ad and banner are released between two cache
        // clears.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        clearCache(this);
        if (sharedBitmap != null) {
            sharedBitmap.recycle();
            sharedBitmap = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }

        clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Re-syncs the ad flag with the native-ad state and constructs AdConfig if onCreate found
        // no preferences and a network is now up.
        if (nativeAdLoaded) AdFlags.enabled = true;
        else AdFlags.enabled = false;


        if (isNetworkAvailable() && AdConfig.sharedPreferences==null){

            new AdConfig(this);

        }

    }

@Override
protected void onResume() {

    super.onResume();

}

    @Override
    protected void onStop() {
        // The cache directory is wiped every time the activity stops.
        clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        forceGarbageCollection();
        super.onStop();
    }

    /**
     * True if any network reports CONNECTED; a null manager or list counts as offline.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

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
     * Never saved returns null, which differs from rateFlagKey, so the dialog shows. After a rate
     * tap the stored value matches and the dialog is skipped.
     */
    public void showRateDialogIfNeeded() {
        if (isNetworkAvailable()) {

            if (!rateFlagKey.equals(getFirstTimeValue())) {
                System.out.println("==========================");
                showRateDialog();
            }

        }
    }

    /**
     * A missing launch intent is treated as the app not being installed. The image is always
     * labelled image/jpeg.
     */
    public void Instagram(View v) {
        PackageManager packageManager = getPackageManager();
        Intent instagram = packageManager.getLaunchIntentForPackage("com.instagram.android");
        if (instagram != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Get image to share from intent
            Uri imageToShare = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
            share.setPackage("com.instagram.android");
            share.putExtra(Intent.EXTRA_STREAM, imageToShare);
            share.setType("image/jpeg");
            startActivity(share);
        } else {

            Toast.makeText(context, "Instagram not installed please try later!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends through a system chooser; the second EXTRA_TEXT replaces the first, and both read and
     * write URI grants are set.
     */
    public void shareImage(View view) {

        Intent share = new Intent(Intent.ACTION_SEND);

        Uri imageToShareOnMultiple = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));

        share.setType("image/png");


        share.putExtra(Intent.EXTRA_STREAM, imageToShareOnMultiple);

        share.putExtra(Intent.EXTRA_TEXT, "men wedding dress");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.groomphotoeditor");
        share.putExtra(Intent.EXTRA_SUBJECT, "Created by Men Wedding Dress");
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivity(Intent.createChooser(share, "Men Wedding Dress"));


    }
}
