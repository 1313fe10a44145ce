/*
 * Loads a second interstitial through AdManager's shared load helper, using the same ad unit, and
 * keeps it in its own static field, separate from AdManager.interstitialAd.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SecondaryAdManager {
    public static InterstitialAd interstitialAd;

    public SecondaryAdManager(Context context) {
        AdManager.load(context, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }
}
