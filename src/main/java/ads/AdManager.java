/*
 * Starts an interstitial ad load when constructed and keeps the loaded ad in a static field for
 * other code to show. The static load helper, also used by SecondaryAdManager, reads the ad unit
 * id from a string resource and sends a default request.
 */
package ads;

import android.content.Context;

import com.dalladex.groomphotoeditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdManager {
    public static InterstitialAd interstitialAd;

    public AdManager(Context context) {
        // Only success is handled here; after a failed load the field keeps whatever value it had
        // before, which may be null.
        load(context, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    static void load(Context context, InterstitialAdLoadCallback callback) {
        InterstitialAd.load(context, context.getString(R.string.interstitial_ad), new AdRequest.Builder().build(), callback);
    }
}
