// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// options carry nothing.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
