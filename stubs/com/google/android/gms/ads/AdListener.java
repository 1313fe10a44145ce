// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// told when a native or banner load fails.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The SDK class also has onAdLoaded, onAdClicked and others.
     */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
