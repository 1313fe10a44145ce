/*
 * Robolectric checks of ChooseActivity's picture intake: gallery pick and camera capture, the crop
 * window's square, free and rotate controls, saving on done, refusal of tiny pictures, the back
 * button, and an orientation timer that must stop while paused. Helpers answer the gallery
 * request, register a camera app, and write PNGs whose left half is red and right half blue, so
 * assertHalves can tell whether the picture was rotated.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

    @Test
    public void galleryPictureIsSquaredFreedRotatedAndSentToTheEditor() throws Exception {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        gallery(choose, 300, 200);
        assertEquals(View.VISIBLE, choose.cropLayout.getVisibility());
        Bitmap full = choose.cropView.getCroppedImage();
        int w = full.getWidth(), h = full.getHeight();
        // The crop starts as the whole picture, so its ratio must be 300/200 = 1.5 whatever
        // scaling the activity applied.
        assertEquals(1.5, w / (double) h, 0.01);
        assertHalves(full, true);

        choose.findViewById(R.id.square).performClick();
        // A square crop keeps the full height, so both sides equal h.
        assertEquals(h, choose.cropView.getCroppedImage().getWidth());
        assertEquals(h, choose.cropView.getCroppedImage().getHeight());
        choose.findViewById(R.id.free_size).performClick();
        // With free size back on, rotating gives an h-wide, w-tall crop whose red and blue halves
        // now lie top and bottom.
        choose.findViewById(R.id.rotate).performClick();
        Bitmap rotated = choose.cropView.getCroppedImage();
        assertEquals(h, rotated.getWidth());
        assertEquals(w, rotated.getHeight());
        assertHalves(rotated, false);

        choose.findViewById(R.id.done).performClick();
        // Lets 500 ms of looper time pass so the save completes before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent edit = shadowOf(choose).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        File dir = choose.getDir("Men Wedding Dress", Context.MODE_PRIVATE);
        // The editor receives the directory path, not the file path, under image_edit_uri; the
        // file temp100.png inside it must hold the rotated crop.
        assertEquals(dir.getAbsolutePath(), edit.getStringExtra("image_edit_uri"));
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "temp100.png").getPath());
        assertEquals(h, saved.getWidth());
        assertEquals(w, saved.getHeight());
        assertHalves(saved, false);
    }

    @Test
    public void cameraPictureComesBackThroughTheFileProvider() throws Exception {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        Uri output = camera(choose, 300, 200).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target must come from the app's FileProvider and name the file at imagePath.
        assertEquals("com.dalladex.groomphotoeditor.fileprovider", output.getAuthority());
        assertEquals(new File(choose.imagePath).getName(), output.getLastPathSegment());
        assertEquals(View.VISIBLE, choose.cropLayout.getVisibility());
        Bitmap shown = choose.cropView.getCroppedImage();
        // The expected size equals 300×200 scaled by 320/300, which gives 213.33 and truncates to
        // 213.
        assertEquals(320, shown.getWidth());
        assertEquals(213, shown.getHeight());
        assertHalves(shown, true);
    }

    @Test
    public void doneStaysOnTheCropWindowWhenThePictureCannotBeWritten() throws Exception {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        gallery(choose, 300, 200);
        // Replacing temp100.png with a directory makes writing it fail; done must then start
        // nothing and leave the crop window showing.
        File temp = new File(choose.getDir("Men Wedding Dress", Context.MODE_PRIVATE), "temp100.png");
        temp.delete();
        assertTrue(temp.mkdir());
        // Drops the activities started earlier, so only one started by done would be seen.
        shadowOf(choose).clearNextStartedActivities();
        choose.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertEquals(View.VISIBLE, choose.cropLayout.getVisibility());
        // Removes the directory so that later runs can write the file.
        temp.delete();
    }

    @Test
    public void orientationTimerStopsWhilePausedAndRestartsOnResume() throws Exception {
        assertTimerStopsWhilePaused(Robolectric.buildActivity(ChooseActivity.class).setup(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Uses real sleeps rather than looper time, so it exercises a timer that fires without the
     * main looper being idled. Timeline: within 400 ms the activity sets its orientation; while
     * paused, a landscape request made 100 ms in must survive 700 ms; after resume, the
     * orientation must be forced back within 400 ms.
     */
    static void assertTimerStopsWhilePaused(ActivityController<?> controller, int orientation) throws Exception {
        Activity a = controller.get();
        Thread.sleep(400);
        assertEquals(orientation, a.getRequestedOrientation());
        controller.pause();
        Thread.sleep(100);
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Thread.sleep(700);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        controller.resume();
        Thread.sleep(400);
        assertEquals(orientation, a.getRequestedOrientation());
    }

    @Test
    public void tooSmallPictureIsRefusedFromGalleryAndCamera() throws Exception {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // A 5×5 picture is refused on both paths, each with its own toast text, and the crop
        // window stays hidden.
        gallery(choose, 5, 5);
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, choose.cropLayout.getVisibility());

        camera(choose, 5, 5);
        assertEquals("Incompatible image Bitmap", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, choose.cropLayout.getVisibility());
    }

    @Test
    public void backHidesTheCropWindowThenLeaves() throws Exception {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        camera(choose, 300, 200);
        // The first back only hides the crop window; the second one finishes the activity.
        choose.onBackPressed();
        assertEquals(View.INVISIBLE, choose.cropLayout.getVisibility());
        assertFalse(choose.isFinishing());
        choose.onBackPressed();
        assertTrue(choose.isFinishing());
    }

    /**
     * Clicks gallery, checks for a pick request with code 20, writes a PNG and returns it as the
     * result. Decoding happens off the main thread, so it polls up to 300 times, sleeping 10 ms
     * and idling the looper each time, until sourceBitmap changes; for a refused picture it can
     * run the full 3 seconds.
     */
    private static void gallery(ChooseActivity choose, int w, int h) throws Exception {
        choose.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(20, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = png(new File(choose.getFilesDir(), "picked.png"), w, h);
        shadowOf(choose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Bitmap decoded = choose.sourceBitmap;
        for (int i = 0; i < 300 && choose.sourceBitmap == decoded; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent camera(ChooseActivity choose, int w, int h) throws Exception {
        // Clears FileProvider's private static cache through reflection, so path roots cached
        // under an earlier run's app are not reused.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the camera intent resolves
        // to something.
        ComponentName app = new ComponentName("org.camera", "org.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(choose.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(choose.getPackageManager()).addIntentFilterForActivity(app, filter);
        choose.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(1888, capture.requestCode);
        // Writes the picture at imagePath, where the activity reads the capture, then returns
        // RESULT_OK with no data, as a camera app does when EXTRA_OUTPUT is given.
        png(new File(choose.imagePath), w, h);
        shadowOf(choose).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return capture.intent;
    }

    /**
     * Pixel i is red when its column, i % w, is below w / 2; for w = 5, columns 0 and 1 are red
     * and 2 to 4 blue.
     */
    private static File png(File file, int w, int h) throws Exception {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % w < w / 2 ? Color.RED : Color.BLUE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Samples the quarter points of the middle row when the halves are side by side, or of the
     * middle column when they are stacked: red must lie in the first half and blue in the second.
     */
    private static void assertHalves(Bitmap b, boolean sideBySide) {
        int w = b.getWidth(), h = b.getHeight();
        assertEquals(Color.RED, sideBySide ? b.getPixel(w / 4, h / 2) : b.getPixel(w / 2, h / 4));
        assertEquals(Color.BLUE, sideBySide ? b.getPixel(3 * w / 4, h / 2) : b.getPixel(w / 2, 3 * h / 4));
    }
}
