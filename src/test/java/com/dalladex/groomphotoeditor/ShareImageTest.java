/*
 * Exercises the share screen, which is started with the file URI of a small PNG in the
 * "imageToShare-uri" extra. The first test checks that each app button sends an ACTION_SEND with
 * the picture as EXTRA_STREAM, and that the last button wraps that send in a chooser. The second
 * test turns on activity checking to reach the fallbacks for apps that are not there. The third
 * test covers the rate dialog across two starts. Helpers write the picture, build intent filters
 * and build the activity.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    @Test
    public void eachButtonSendsThePictureToItsApp() throws Exception {
        String uri = picture();
        ComponentName insta = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        // A launcher activity for Instagram's package is registered in the shadow package manager
        // so that a lookup of that package resolves; nothing is registered for the other two apps
        // in this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(insta);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(insta, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        ShareImage share = start(uri);

        // Parallel arrays: clicking buttons[i] must send to package apps[i], for example index 1
        // goes to com.instagram.android.
        int[] buttons = {R.id.facebook, R.id.instagram, R.id.whatsapp};
        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(apps[i], sent.getPackage());
            assertSent(uri, sent);
        }
        share.findViewById(R.id.multiple).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so the picture is checked on
        // that inner intent.
        assertSent(uri, chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void missingAppsGiveTheirMessages() throws Exception {
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only an https VIEW handler is registered, so the Facebook
        // button's web sharer link can start, while the other two buttons fail and show their
        // toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Web");
        IntentFilter web = filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        ShareImage share = start(picture());

        share.findViewById(R.id.facebook).performClick();
        Intent sharer = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sharer.getAction());
        assertTrue(sharer.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php"));

        share.findViewById(R.id.instagram).performClick();
        // The toast texts are matched exactly, so any change to their wording breaks these checks.
        assertEquals("Instagram not installed please try later!!!", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.whatsapp).performClick();
        assertEquals("Whatsapp have not been installed, Please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogShowsUntilRated() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the "FirstTime" preferences makes this start count as the first, so the rate
        // dialog is expected.
        app.getSharedPreferences("FirstTime", Context.MODE_PRIVATE).edit().clear().commit();
        // An AdConfig is built before its static sharedPreferences is written on the next line,
        // which stores consent as false.
        new ads.AdConfig(app);
        ads.AdConfig.sharedPreferences.edit().putBoolean("consent", false).commit();
        String uri = picture();

        ShareImage share = start(uri);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling runs the pending layout pass; before it, the dialog's buttons still have zero
        // size.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.suggestions, R.id.rate_now}) {
            View button = dialog.findViewById(id);
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        }
        dialog.findViewById(R.id.rate_now).performClick();
        Intent market = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dalladex.groomphotoeditor", market.getDataString());

        // A second start must not show a new dialog. The latest dialog being the same object
        // proves that the rating was remembered across activity instances.
        start(uri);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Compares the stream extra with a parsed Uri, so the string form of the URI must round-trip
     * exactly.
     */
    private static void assertSent(String uri, Intent sent) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.parse(uri), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }

    private static ShareImage start(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImage.class)
                .putExtra("imageToShare-uri", uri);
        return Robolectric.buildActivity(ShareImage.class, intent).setup().get();
    }

    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }
}
