// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// what MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

/**
 * The SDK's getAdapterStatusMap is absent here.
 */
public interface InitializationStatus {
}
