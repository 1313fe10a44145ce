// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// told when MobileAds.initialize completes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
