/*
 * Fills a native ad layout with the ad's headline, body, call-to-action text and icon, registers
 * each of those views with the NativeAdView, and finally hands the ad to it. The second
 * constructor does the same and also puts the icon on a separate image button.
 */
package utils;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalladex.groomphotoeditor.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdBinder {

    public NativeAdBinder(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        // An ad may come without an icon; the icon view then keeps whatever image it had.
        if (nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);
        // Comes after the asset views are registered, so the ad view already knows which view
        // shows which asset when it receives the ad.
        adView.setNativeAd(nativeAd);
    }

    public NativeAdBinder(NativeAd nativeAd, NativeAdView adView, ImageButton adButton) {
        this(nativeAd, adView);
        if (nativeAd.getIcon() != null) {
            adButton.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
    }
}
