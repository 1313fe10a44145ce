// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// a banner view that stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Does nothing; the SDK loads and shows a banner.
     */
    public void destroy() {
    }
}
