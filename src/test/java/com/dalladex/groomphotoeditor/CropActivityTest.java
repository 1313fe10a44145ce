/*
 * Drives CropActivity under Robolectric with a generated four-colour PNG. A finger outline is
 * traced on the crop view, Done shows the cut piece, and Use Image returns its saved path, while a
 * too-short outline is refused. Timed steps move the main looper's clock with idle() so that
 * delayed work runs. The static helpers check that decoded bitmaps keep the red, green, blue and
 * yellow quadrant layout, and EraserTest also uses assertUnreadablePictureCloses.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Test
    public void outlineAndDoneShowTheCroppedPartAndUseImageReturnsIt() throws Exception {
        CropActivity a = start();
        View crop = ((ViewGroup) a.findViewById(R.id.crop_it)).getChildAt(0);
        // The touch coordinates below are in this 280 px view's pixels, not in the 200 px
        // picture's pixels.
        assertEquals(280, crop.getWidth());
        send(crop, MotionEvent.ACTION_DOWN, 70, 70);
        // A closed square of side 140 from (70,70) to (210,210). The fifth entry repeats the start
        // so that corner[side + 1] exists for the last side.
        int[][] corner = {{70, 70}, {210, 70}, {210, 210}, {70, 210}, {70, 70}};
        for (int side = 0; side < 4; side++) {
            for (int k = 1; k <= 7; k++) {
                // Integer steps of 140 * k / 7 = 20k px, so side 0 sends x = 90, 110, ..., 210.
                // That makes 28 moves in all.
                send(crop, MotionEvent.ACTION_MOVE, corner[side][0] + (corner[side + 1][0] - corner[side][0]) * k / 7,
                        corner[side][1] + (corner[side + 1][1] - corner[side][1]) * k / 7);
            }
        }
        send(crop, MotionEvent.ACTION_UP, 70, 70);

        a.findViewById(R.id.done).performClick();
        // Advancing the clock lets Done's delayed steps run before our_image is read.
        idle(600);
        Bitmap trimmed = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.our_image)).getDrawable()).getBitmap();
        // The square outline gives a square 140×140 piece, the outline's size in view pixels.
        assertEquals(140, trimmed.getWidth());
        assertEquals(140, trimmed.getHeight());
        idle(700);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.show_out_put_image)).getDrawable()).getBitmap();
        // The shown bitmap is trimmed first, so a transparent border does not shift the quarter
        // points that assertQuadrants samples.
        assertQuadrants(CropActivity.trimBitmap(shown));

        a.findViewById(R.id.use_image).performClick();
        idle(400);
        // Result code 10 and the crop_to_imageEdit key are the pair that ImageEditActivityTest
        // hands back to its activity as a crop result.
        assertEquals(10, shadowOf(a).getResultCode());
        String uri = shadowOf(a).getResultIntent().getStringExtra("crop_to_imageEdit");
        // The extra is a file URI string, so its path is decoded straight from disk.
        Bitmap saved = CropActivity.trimBitmap(BitmapFactory.decodeFile(Uri.parse(uri).getPath()));
        assertEquals(140, saved.getWidth());
        assertQuadrants(saved);
        assertTrue(a.isFinishing());
    }

    @Test
    public void shortOutlineTrimBoundsScaleToFitAndBack() throws Exception {
        CropActivity a = start();
        View crop = ((ViewGroup) a.findViewById(R.id.crop_it)).getChildAt(0);
        send(crop, MotionEvent.ACTION_DOWN, 70, 70);
        send(crop, MotionEvent.ACTION_MOVE, 200, 70);
        send(crop, MotionEvent.ACTION_MOVE, 200, 200);
        send(crop, MotionEvent.ACTION_MOVE, 70, 200);
        send(crop, MotionEvent.ACTION_UP, 70, 70);
        a.findViewById(R.id.done).performClick();
        idle(1300);
        // This outline has only four move events, against 28 in the first test, and Done answers
        // with this toast instead of a crop.
        assertEquals("Please crop it properly", ShadowToast.getTextOfLatestToast());

        // x = 5 puts the 5×4 red block inside the bitmap and x = 0 puts it against the top-left
        // edge. trimBitmap must cut it out exactly in both cases.
        for (int x : new int[]{5, 0}) {
            Bitmap block = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(block);
            c.clipRect(x, x, x + 5, x + 4);
            c.drawColor(Color.RED);
            Bitmap t = CropActivity.trimBitmap(block);
            assertEquals(5, t.getWidth());
            assertEquals(4, t.getHeight());
        }

        // Fitting 400×200 into a 100×100 box is limited by the width, a factor of 0.25, which
        // gives 100×50 with the aspect kept.
        Bitmap fit = a.scaleToFit(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreadablePictureClosesTheScreen() throws Exception {
        assertUnreadablePictureCloses(CropActivity.class, "crop_image_Uri");
    }

    /**
     * Writes a text file that cannot decode as a picture. It then opens the screen once with that
     * file and once with a file that was never written, and in both cases create() alone must
     * leave the activity finishing.
     */
    static void assertUnreadablePictureCloses(Class<? extends Activity> screen, String extra) throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        for (File f : new File[] {text, new File(text.getParent(), "missing.png")}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, Uri.fromFile(f).toString());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, i).create();
            assertTrue(c.get().isFinishing());
            c.destroy();
        }
    }

    @Test
    public void orientationTimerStopsWhilePausedAndRestartsOnResume() throws Exception {
        // The timer check lives in ChooseActivityTest. This passes it a set-up CropActivity and
        // the sensor-portrait orientation constant.
        ChooseActivityTest.assertTimerStopsWhilePaused(Robolectric.buildActivity(CropActivity.class, open(picture())).setup(),
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private static CropActivity start() throws Exception {
        // setup() takes the activity through resume and makes it visible, so views are laid out
        // and widths such as 280 are set.
        return Robolectric.buildActivity(CropActivity.class, open(picture())).setup().get();
    }

    private static File picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            // clipRect intersects with the current clip, so save/restore keeps each quadrant's
            // clip separate. Without restore, every quadrant after the first would draw nothing.
            c.save();
            // i % 2 picks the column and i / 2 the row. So i = 0 is red top-left, 1 green
            // top-right, 2 blue bottom-left and 3 yellow bottom-right.
            c.clipRect(i % 2 * 100, i / 2 * 100, i % 2 * 100 + 100, i / 2 * 100 + 100);
            c.drawColor(colors[i]);
            c.restore();
        }
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static Intent open(File f) {
        return new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("crop_image_Uri", Uri.fromFile(f).toString());
    }

    private static void assertQuadrants(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // Samples the centre of each quadrant. For a 140 px square these are (35,35), (105,35),
        // (35,105) and (105,105).
        assertEquals(Color.RED, b.getPixel(w / 4, h / 4));
        assertEquals(Color.GREEN, b.getPixel(w * 3 / 4, h / 4));
        assertEquals(Color.BLUE, b.getPixel(w / 4, h * 3 / 4));
        assertEquals(Color.YELLOW, b.getPixel(w * 3 / 4, h * 3 / 4));
    }

    private static void send(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void idle(long ms) {
        // Advances Robolectric's paused main looper by ms, running the tasks posted with delays up
        // to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
