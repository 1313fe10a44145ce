// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// nothing loads one, so only a test's own subclass is ever shown.
package com.google.android.gms.ads.appopen;

import android.app.Activity;

/**
 * No static load here, unlike the SDK.
 */
public abstract class AppOpenAd {
    public abstract void show(Activity activity);
}
