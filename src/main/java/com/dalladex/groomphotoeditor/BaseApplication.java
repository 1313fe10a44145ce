package com.dalladex.groomphotoeditor;

import android.app.Application;

public abstract class BaseApplication extends Application {
    public static c4.c_2 cachedAd;

    static int counter = 1;


    public static boolean adsEnabled = false;

    public static k3.e_2.a_2 adLoaderBuilder;
    public static com.google.android.gms.ads.nativead.a_2 nativeAd;

}
