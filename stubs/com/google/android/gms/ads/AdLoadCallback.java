// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// told how a full-screen ad's load ended.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
