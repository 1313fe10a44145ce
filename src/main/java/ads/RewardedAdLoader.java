/*
 * Requests one rewarded ad for the unit named in a string resource as soon as it is constructed.
 * On success it stores the ad in BaseApplication.rewardedAd; a failed load leaves that field
 * unchanged.
 */
package ads;

import android.content.Context;

import com.dalladex.groomphotoeditor.BaseApplication;
import com.dalladex.groomphotoeditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdLoader {
    public RewardedAdLoader(Context context) {
        RewardedAd.load(context, context.getString(R.string.rewarded_ad), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        BaseApplication.rewardedAd = ad;
                    }
                });
    }
}
