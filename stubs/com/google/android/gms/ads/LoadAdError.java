// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// the error every load ends in here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
