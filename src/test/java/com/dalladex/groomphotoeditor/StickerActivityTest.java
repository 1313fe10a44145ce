/*
 * Drives the sticker editor under Robolectric. Before each test, a 200x200 face of four coloured
 * quadrants is written and passed in as a file URI with bg_position 1. The tests cover placing,
 * flipping, fading, cancelling and baking a sticker, and where the sticker sits under a touch.
 * They also cover effects and reset, and saving into the MediaStore, including a write that fails.
 * The rewarded ad that removes the watermark and the order in which back closes things are tested
 * too. The helpers share the field a. They pick the first sticker, swap in a known red and blue
 * sticker, save and decode the result, and search for the watermark colour.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ads.AdConfig;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    /**
     * Quadrant colours, indexed as row*2+col: top-left, top-right, bottom-left, bottom-right.
     */
    private static final int[] COLOURS = {0xFF966450, 0xFF3C78B4, 0xFF50A050, 0xFFC8C832};

    private Bitmap face;
    private StickerActivity a;

    @Before
    public void start() throws Exception {
        // These statics outlive a single test, so they are reset before each activity is built. A
        // leftover cropped flag or rewarded ad would change the screen's behaviour.
        ImageEditActivity.croppedFlag = false;
        BaseApplication.rewardedAd = null;
        new AdConfig(RuntimeEnvironment.getApplication());
        AdConfig.sharedPreferences.edit().putBoolean("consent", false).commit();
        face = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int[] px = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // The index picks the quadrant; for example, x=150, y=40 gives 0*2+1 = 1, which is
                // 0xFF3C78B4.
                px[y * 200 + x] = COLOURS[(y / 100) * 2 + x / 100];
            }
        }
        face.setPixels(px, 0, 200, 0, 0, 200, 200);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("imageToSticker_uri", Uri.fromFile(file).toString()).putExtra("bg_position", 1);
        a = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        // 100 ms of simulated time lets delayed posts from setup run before the test starts.
        idle(100);
    }

    @Test
    public void stickerIsPlacedFlippedFadedCancelledAndBakedIntoTheFace() {
        ImageView preview = a.findViewById(R.id.stickerImageView);
        pickFirstSticker();
        // The first grid item is expected to be the hair_1 drawable, compared pixel for pixel.
        assertTrue(shown(preview).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.hair_1)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.setStickerLayout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.stickerCatLayout).getVisibility());

        // The sticker is swapped for a known 100x100 bitmap, red on the left half and blue on the
        // right, so pixel positions can be predicted.
        useTwoColourSticker(preview);
        a.findViewById(R.id.flipButton).performClick();
        // After a flip, x=10 turns blue and x=90 turns red, which shows a horizontal mirror.
        assertEquals(Color.BLUE, shown(preview).getPixel(10, 50));
        assertEquals(Color.RED, shown(preview).getPixel(90, 50));
        ((SeekBar) a.findViewById(R.id.FadeSeekBar)).setProgress(100);
        // Fade progress 100 is expected to give an image alpha of 175. After cancel, the alpha
        // must return to 252.
        assertEquals(175, preview.getImageAlpha());

        a.findViewById(R.id.cancelButton).performClick();
        assertNull(shown(preview));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.setStickerLayout).getVisibility());
        assertEquals(252, preview.getImageAlpha());

        pickFirstSticker();
        useTwoColourSticker(preview);
        // The point (25,50) lies in the red half of the sticker. It is mapped to view coordinates
        // before Done, because Done clears the preview and its matrix can no longer be used.
        float[] p = {25, 50};
        preview.getImageMatrix().mapPoints(p);
        a.findViewById(R.id.DoneButton).performClick();
        View root = a.findViewById(R.id.rootRelative);
        Bitmap baked = shown(a.findViewById(R.id.faceStickerImageView));
        // The baked face is the size of the root layout, so view coordinates can index it
        // directly.
        assertEquals(root.getWidth(), baked.getWidth());
        assertEquals(root.getHeight(), baked.getHeight());
        int c = baked.getPixel((int) p[0], (int) p[1]);
        // The check is loose (red above 240, blue below 15) to allow for resampling; the hex
        // colour is printed if it fails.
        assertTrue(Integer.toHexString(c), Color.red(c) > 240 && Color.blue(c) < 15);
        assertNull(shown(preview));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.setStickerLayout).getVisibility());
    }

    @Test
    public void stickerShowsWhereItIsPlacedAndTurnsAroundItsCentre() {
        ImageView preview = a.findViewById(R.id.stickerImageView);
        pickFirstSticker();
        Bitmap sticker = shown(preview);
        // The sticker's centre pixel must be opaque, so the centre checks below test real sticker
        // content.
        assertEquals(255, Color.alpha(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2)));
        // The placed sticker's centre must land at (353,149) within one pixel. After a
        // single-finger down at (100,100), it must stay there within 0.01.
        assertCentre(preview, 353, 149, 1);
        preview.dispatchTouchEvent(GestureDetectorTest.event(0, MotionEvent.ACTION_DOWN, 1, 100, 100));
        assertCentre(preview, 353, 149, 0.01);
    }

    /**
     * Maps the bitmap's centre through the preview's image matrix into view coordinates.
     */
    private static void assertCentre(ImageView preview, float x, float y, double delta) {
        float[] centre = {shown(preview).getWidth() / 2f, shown(preview).getHeight() / 2f};
        preview.getImageMatrix().mapPoints(centre);
        assertEquals(x, centre[0], delta);
        assertEquals(y, centre[1], delta);
    }

    @Test
    public void effectsChangeTheFaceAndResetRestoresIt() {
        a.findViewById(R.id.effectButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.horizontalScrollView3).getVisibility());
        ImageView faceView = a.findViewById(R.id.faceStickerImageView);
        // Effect 5 must raise red and blue by 30 in every quadrant. The four sample points are
        // quadrant centres; for example, i=3 gives (150,150), the bottom-right quadrant.
        a.findViewById(R.id.effectimage5).performClick();
        for (int i = 0; i < 4; i++) {
            int c = shown(faceView).getPixel(50 + i % 2 * 100, 50 + i / 2 * 100);
            assertEquals(Color.red(COLOURS[i]) + 30, Color.red(c));
            assertEquals(Color.blue(COLOURS[i]) + 30, Color.blue(c));
        }
        // After effect 1, the top-left pixel must match neither the original colour nor effect 5's
        // red.
        a.findViewById(R.id.effectimage1).performClick();
        assertNotEquals(COLOURS[0], shown(faceView).getPixel(50, 50));
        assertNotEquals(Color.red(COLOURS[0]) + 30, Color.red(shown(faceView).getPixel(50, 50)));

        a.findViewById(R.id.resetButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ResetDialogBoxLayout).getVisibility());
        a.findViewById(R.id.resetyes).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ResetDialogBoxLayout).getVisibility());
        // After reset, the face must equal the source bitmap pixel for pixel.
        assertTrue(shown(faceView).sameAs(face));
    }

    @Test
    public void saveWritesThePictureWithWatermarkToTheMediaStoreAndOpensShare() throws Exception {
        assertTrue(hasWatermark(save()));
    }

    @Test
    public void saveThatCannotBeWrittenSharesNothingAndDropsItsEntry() throws Exception {
        a.findViewById(R.id.save).performClick();
        idle(1100);
        // The first save supplies a MediaStore URI. The test expects the second save's entry to
        // take the next id.
        Uri first = Uri.parse(shadowOf(a).getNextStartedActivity().getStringExtra("imageToShare-uri"));
        Uri entry = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(first) + 1);
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // The stream is closed before it is registered for that entry, so writing the second save
        // fails with an IOException.
        FileOutputStream full = new FileOutputStream(new File(a.getFilesDir(), "full.png"));
        full.close();
        resolver.registerOutputStream(entry, full);
        // The queue is cleared so the null check below sees only what the failed save started.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.save).performClick();
        idle(1100);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(Collections.singletonList(entry), resolver.getDeletedUris());
    }

    @Test
    public void rewardedAdRemovesTheWatermarkOnlyWhenOneIsThere() throws Exception {
        View mark = a.findViewById(R.id.waterMarkLayout);
        // No rewarded ad is set, so "watch now" must show the no-ad toast, close the dialog and
        // leave the watermark visible.
        mark.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.but_watchnow).performClick();
        assertEquals("There is no Ad Try later ", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, mark.getVisibility());

        AdConfig.sharedPreferences.edit().putBoolean("consent", true).commit();
        // A fake ad that grants its reward as soon as it is shown; its full-screen callback is
        // ignored.
        BaseApplication.rewardedAd = new RewardedAd() {
            @Override
            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                listener.onUserEarnedReward(new RewardItem() { });
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }
        };
        mark.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_watchnow).performClick();
        assertEquals(View.GONE, mark.getVisibility());
        // With the watermark removed, the app name text must be empty and the saved picture must
        // not contain the watermark colour.
        assertEquals("", ((TextView) a.findViewById(R.id.appname22)).getText().toString());
        assertFalse(hasWatermark(save()));
    }

    @Test
    public void backClosesSettingsThenCategoriesThenAsksToExit() {
        ImageView preview = a.findViewById(R.id.stickerImageView);
        pickFirstSticker();
        // Each back press closes one layer: first the sticker settings, then the category list,
        // and only then the exit dialog, whose yes button finishes the activity.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.setStickerLayout).getVisibility());
        assertNull(shown(preview));
        a.findViewById(R.id.stickerButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.stickerCatLayout).getVisibility());
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.stickerCatLayout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.DialogBoxLayout).getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.DialogBoxLayout).getVisibility());
        a.findViewById(R.id.yes).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Idling after opening the categories lets the grid lay out its children; getChildAt(0) is
     * null until that happens.
     */
    private void pickFirstSticker() {
        a.findViewById(R.id.stickerButton).performClick();
        idle(100);
        GridView grid = a.findViewById(R.id.stickerGridview);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
    }

    /**
     * The bitmap is set both on the activity field and on the preview so that flip, Done and the
     * pixel checks all use the same known image.
     */
    private void useTwoColourSticker(ImageView preview) {
        Bitmap sticker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.RED);
        for (int y = 0; y < 100; y++) {
            for (int x = 50; x < 100; x++) {
                sticker.setPixel(x, y, Color.BLUE);
            }
        }
        a.stickerBitmap = sticker;
        preview.setImageBitmap(sticker);
    }

    /**
     * Clicks save and waits 1100 simulated milliseconds. It then requires that the share screen
     * was started with a MediaStore images URI. It returns the decoded picture after checking that
     * its size matches the root layout.
     */
    private Bitmap save() throws Exception {
        a.findViewById(R.id.save).performClick();
        idle(1100);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Uri uri = Uri.parse(share.getStringExtra("imageToShare-uri"));
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        Bitmap saved = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri));
        View root = a.findViewById(R.id.rootRelative);
        assertEquals(root.getWidth(), saved.getWidth());
        assertEquals(root.getHeight(), saved.getHeight());
        return saved;
    }

    /**
     * Scans the bottom 60 rows of the right half for an exact match of the selected colour; a
     * 400-pixel-wide picture scans x from 200 to 399. The picture must be at least 60 pixels tall.
     */
    private boolean hasWatermark(Bitmap saved) {
        int selected = a.getResources().getColor(R.color.selected);
        int right = saved.getWidth(), bottom = saved.getHeight();
        for (int y = bottom - 60; y < bottom; y++) {
            for (int x = right / 2; x < right; x++) {
                if (saved.getPixel(x, y) == selected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Throws if the drawable is not a BitmapDrawable. It returns null when that drawable holds no
     * bitmap, which is what the cleared-preview checks rely on.
     */
    private static Bitmap shown(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
