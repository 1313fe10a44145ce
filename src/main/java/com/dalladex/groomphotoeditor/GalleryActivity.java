/*
 * Shows where edited images are saved, offers a back button that closes the screen, and may show
 * an interstitial ad on entry. If ad preferences exist, consent is stored as true and a network is
 * connected, an already loaded interstitial is shown after a 2.5 second loading overlay. Otherwise
 * a new AdManager or AdConfig is constructed. The shared AdFlags.adShowing flag tracks whether the
 * ad is on screen, and onDestroy cancels the pending delayed show.
 */
package com.dalladex.groomphotoeditor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import ads.AdConfig;
import ads.AdManager;
import com.dalladex.groomphotoeditor.openadclasses.AdFlags;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class GalleryActivity extends AppCompatActivity {
    ImageButton backButton;
    TextView pathText;
    RelativeLayout loadingOverlay;
    boolean adShowing=false;
    Handler handler = new Handler();

    /**
     * Returns true as soon as any network reported by the connectivity service is CONNECTED.
     * Returns false when the service or its network list is null, or when none is connected.
     */
    public Boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if(netInfo !=null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery);
        backButton = findViewById(R.id.main_backButton);

        loadingOverlay = findViewById(R.id.rel_lottie_ad);
        pathText = findViewById(R.id.pathTv);
        // Android 10 (Q) and later gets the path under Pictures, and older versions get the folder
        // name alone.
        pathText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "Saved Images Path : \nPictures/MenWeddingDress/" : "Saved Images Path : \nMenWeddingDress/");

        // Without stored preferences no ad is attempted, and a new AdConfig is constructed
        // instead.
        if (AdConfig.sharedPreferences != null) {
            if (AdConfig.sharedPreferences.getBoolean("consent", false) && isNetworkConnected()) {
                // Cleared before scheduling, so the flag reads false during the loading delay.
                AdFlags.adShowing = false;
                if(AdManager.interstitialAd != null){
                    loadingOverlay.setVisibility(View.VISIBLE);
                    // Show the loaded ad after a short loading delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdFlags.adShowing = true;
                            loadingOverlay.setVisibility(View.INVISIBLE);
                            AdManager.interstitialAd.show(GalleryActivity.this);
                        }
                    }, 2500);
                    // The callback is installed right after posting, long before the 2500 ms delay
                    // ends, so it is in place when show runs.
                    AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();

                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dismissal and failure to show both clear the flag, hide the overlay
                            // and construct a new AdManager.
                            AdFlags.adShowing = false;
                            loadingOverlay.setVisibility(View.INVISIBLE);
                            new AdManager(GalleryActivity.this);
                        }


                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AdFlags.adShowing = false;
                            loadingOverlay.setVisibility(View.INVISIBLE);
                            new AdManager(GalleryActivity.this);
                        }


                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Set again here, although the delayed runnable already set it just
                            // before calling show.
                            AdFlags.adShowing = true;
                        }
                    });
                } else {
                    // With no loaded interstitial nothing is shown, and a new AdManager is
                    // constructed.
                    new AdManager(GalleryActivity.this);
                }
            }
        } else {
            new AdConfig(GalleryActivity.this);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback, so the delayed show cannot run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
