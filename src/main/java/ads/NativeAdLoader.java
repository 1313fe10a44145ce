/*
 * Builds a native ad loader for the ad unit named in a string resource, keeps the builder in
 * BaseApplication, and starts one load. When an ad arrives, the listener stores it in
 * BaseApplication.nativeAd, where other code picks it up; each new ad replaces the reference held
 * there.
 */
package ads;

import android.content.Context;

import com.dalladex.groomphotoeditor.BaseApplication;
import com.dalladex.groomphotoeditor.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdLoader {
    public NativeAdLoader(Context context) {
        BaseApplication.adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.native_ad))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        BaseApplication.nativeAd = nativeAd;
                    }
                });
        BaseApplication.adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());
    }
}
