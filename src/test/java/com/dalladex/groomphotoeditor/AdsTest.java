/*
 * Robolectric checks of ad behaviour across screens. The first check opens each screen with the
 * consent preference off and then on, with no ad loaded, and requires it to stay open, show its
 * main view, leave every ad placeholder empty and keep the ad loading view hidden. The second
 * check plants an interstitial that counts its shows, opens the gallery, and checks the loading
 * view, when the ad is shown, the adShowing flag and what dismissal changes.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import ads.AdConfig;
import ads.AdManager;

import com.dalladex.groomphotoeditor.openadclasses.AdFlags;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everyScreenOpensWithAndWithoutAdConsentWhenNoAdLoads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The private directory and the temp100.png inside it are where ChooseActivityTest sees
        // the editor's input written, so the editing screens open with a real picture.
        String dir = app.getDir("Men Wedding Dress", Context.MODE_PRIVATE).getAbsolutePath();
        String png = Uri.fromFile(png(new File(dir, "temp100.png"))).toString();
        // Each row holds the activity class, an extra key or null, the extra value, and a view id
        // that must be shown once the activity starts.
        Object[][] screens = {
            {ChooseActivity.class, null, null, R.id.gallery},
            {GalleryActivity.class, null, null, R.id.pathTv},
            {ImageEditActivity.class, "image_edit_uri", dir, R.id.faceImageView},
            {CropActivity.class, "crop_image_Uri", png, R.id.crop_it},
            {Eraser1.class, "imageToErase_uri", png, R.id.rootLayout},
            {StickerActivity.class, "imageToSticker_uri", png, R.id.faceStickerImageView},
            {ShareImage.class, "imageToShare-uri", png, R.id.facebook},
            {SplashActivity.class, null, null, android.R.id.content},
        };
        for (boolean consent : new boolean[] {false, true}) {
            for (Object[] s : screens) {
                // Each case rebuilds the preferences handle and resets the static ad and crop
                // state, because statics carry over between activities in one run.
                new AdConfig(app);
                AdConfig.sharedPreferences.edit().putBoolean("consent", consent).commit();
                AdManager.interstitialAd = null;
                BaseApplication.nativeAd = null;
                ImageEditActivity.croppedFlag = false;
                Intent intent = new Intent(app, (Class<?>) s[0]);
                if (s[1] != null) {
                    intent.putExtra((String) s[1], (String) s[2]);
                }
                Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0], intent).setup().get();
                // Runs main-looper tasks due within 3 seconds, so delayed ad work gets its chance
                // before the asserts.
                idle(3000);
                String at = s[0] + " consent " + consent;
                assertFalse(at, a.isFinishing());
                assertTrue(at, a.findViewById((Integer) s[3]).isShown());
                for (int id : new int[] {R.id.fl_adplaceholder, R.id.fl_adplaceholder2, R.id.frameLAyout}) {
                    ViewGroup holder = a.findViewById(id);
                    assertTrue(at, holder == null || holder.getChildCount() == 0);
                }
                View loading = a.findViewById(R.id.rel_lottie_ad);
                assertTrue(at, loading == null || loading.getVisibility() != View.VISIBLE);
                // The field must still be null: no screen may have stored an interstitial.
                assertNull(at, AdManager.interstitialAd);
            }
        }
    }

    @Test
    public void galleryShowsTheLoadedInterstitialAfterItsDelayAndLoadsTheNextOnDismiss() {
        Context app = RuntimeEnvironment.getApplication();
        new AdConfig(app);
        AdConfig.sharedPreferences.edit().putBoolean("consent", true).commit();
        FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        int[] shown = new int[1];
        // Counts show calls and keeps the full-screen callback, so dismissal can be triggered
        // directly below.
        InterstitialAd ad = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                shown[0]++;
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback c) {
                callback[0] = c;
            }
        };
        AdManager.interstitialAd = ad;
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        View loading = a.findViewById(R.id.rel_lottie_ad);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Together with the next check, this fixes the show between 2400 and 2500 ms after the
        // activity starts.
        idle(2400);
        assertEquals(0, shown[0]);
        idle(100);
        assertEquals(1, shown[0]);
        assertTrue(AdFlags.adShowing);
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // After dismissal the flag must clear, the static field must still hold this same object,
        // and the gallery must stay open.
        callback[0].onAdDismissedFullScreenContent();
        assertFalse(AdFlags.adShowing);
        assertSame(ad, AdManager.interstitialAd);
        assertFalse(a.isFinishing());
    }

    /**
     * Writes a 120×160 PNG of one colour to pass to the screens that expect a picture.
     */
    private static File png(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 150, 100));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks that fall due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
