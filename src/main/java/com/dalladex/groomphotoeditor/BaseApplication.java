/*
 * Abstract Application subclass that only declares static ad state: a rewarded ad, a native ad and
 * its loader builder, an ads-enabled flag starting false, and a package-visible counter starting
 * at 1.
 */
package com.dalladex.groomphotoeditor;

import android.app.Application;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public abstract class BaseApplication extends Application {
    public static RewardedAd rewardedAd;

    static int counter = 1;


    public static boolean adsEnabled = false;

    public static AdLoader.Builder adLoaderBuilder;
    public static NativeAd nativeAd;

}
