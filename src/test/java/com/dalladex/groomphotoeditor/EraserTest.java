/*
 * Exercises Eraser1 on a 200×200 PNG that is red on its left half and blue on its right. Manual
 * erase, repair, auto erase, undo/redo and Done are checked by rendering the eraser view and
 * reading its pixels. A second test covers zoom drags, the background toggle and the back-button
 * dialog. Coordinates are picture pixels times s, the view's width over 200. Every drag is shifted
 * down by OFFSET, and the offset bar is set from the same constant before any stroke.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    /**
     * Added to the y of every touch in drag(). Changing it also changes the progress given to
     * seek_offset.
     */
    private static final int OFFSET = 100;

    @Test
    public void eraseRepairAutoEraseUndoRedoAndDoneReturnTheErasedPicture() throws Exception {
        Eraser1 a = start();
        View v = eraserView(a);
        // View pixels per picture pixel, so 50 * s means picture column or row 50 whatever the
        // view's size.
        float s = v.getWidth() / 200f;
        ((SeekBar) a.findViewById(R.id.seek_offset)).setProgress(OFFSET - 70);
        ((SeekBar) a.findViewById(R.id.seek_brush)).setProgress(22);

        a.findViewById(R.id.eraser).performClick();
        // A horizontal stroke through picture row 50 on the red half. Row 150 is off the stroke's
        // path and stays red.
        drag(v, 20 * s, 50 * s, 80 * s, 50 * s);
        assertEquals(0, Color.alpha(pixel(v, 50 * s, 50 * s)));
        assertEquals(Color.RED, pixel(v, 50 * s, 150 * s));

        a.findViewById(R.id.repair).performClick();
        drag(v, 20 * s, 50 * s, 80 * s, 50 * s);
        // Repair over the same stroke brings the red back.
        assertEquals(Color.RED, pixel(v, 50 * s, 50 * s));

        a.findViewById(R.id.auto_eraser).performClick();
        // Start equals end, so this is a tap at picture point (50,150). Auto erase also clears red
        // at (10,10), far from the tap, while the blue half stays.
        drag(v, 50 * s, 150 * s, 50 * s, 150 * s);
        assertEquals(0, Color.alpha(pixel(v, 50 * s, 150 * s)));
        assertEquals(0, Color.alpha(pixel(v, 10 * s, 10 * s)));
        assertEquals(Color.BLUE, pixel(v, 150 * s, 100 * s));

        // Undo steps back one action at a time, first the auto erase and then the repair, which
        // leaves the manual erase. Redo replays them in the same order.
        a.findViewById(R.id.undo).performClick();
        assertEquals(Color.RED, pixel(v, 50 * s, 150 * s));
        a.findViewById(R.id.undo).performClick();
        assertEquals(0, Color.alpha(pixel(v, 50 * s, 50 * s)));
        a.findViewById(R.id.redo).performClick();
        assertEquals(Color.RED, pixel(v, 50 * s, 50 * s));
        a.findViewById(R.id.redo).performClick();
        assertEquals(0, Color.alpha(pixel(v, 50 * s, 150 * s)));

        a.findViewById(R.id.done_eraser).performClick();
        // Done finishes through delayed steps, so the clock is moved before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(15, shadowOf(a).getResultCode());
        String uri = shadowOf(a).getResultIntent().getStringExtra("eraserToImageEdit");
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
        // The saved picture has the view's width, so its pixels are read with the same s scale.
        assertEquals(v.getWidth(), saved.getWidth());
        assertEquals(0, Color.alpha(saved.getPixel((int) (50 * s), (int) (150 * s))));
        assertEquals(Color.BLUE, saved.getPixel((int) (150 * s), (int) (100 * s)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void zoomDragKeepsPixelsBackAsksBeforeLeavingAndBgButtonSwapsPattern() throws Exception {
        Eraser1 a = start();
        View v = eraserView(a);
        float s = v.getWidth() / 200f;
        a.findViewById(R.id.eraser).performClick();
        a.findViewById(R.id.zoom).performClick();
        Bitmap before = draw(v);
        // These two drags cancel out. With zoom chosen, the rendered view must then match the
        // earlier snapshot pixel for pixel.
        drag(v, 30 * s, 190 * s, 90 * s, 190 * s);
        drag(v, 90 * s, 190 * s, 30 * s, 190 * s);
        assertTrue(before.sameAs(draw(v)));

        View root = a.findViewById(R.id.rootRelative12);
        a.findViewById(R.id.bgChangeButton).performClick();
        // Drawables from the same resource share a ConstantState, so comparing those shows which
        // pattern is set. Each click alternates between transparent_2 and transparent_1.
        assertEquals(a.getResources().getDrawable(R.drawable.transparent_2).getConstantState(),
                root.getBackground().getConstantState());
        a.findViewById(R.id.bgChangeButton).performClick();
        assertEquals(a.getResources().getDrawable(R.drawable.transparent_1).getConstantState(),
                root.getBackground().getConstantState());

        a.onBackPressed();
        // Back only shows the confirmation layout; the screen finishes after Yes is clicked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.DialogBoxLayout).getVisibility());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreadablePictureClosesTheScreen() throws Exception {
        // croppedFlag is static on ImageEditActivity, so it keeps its value across tests. It is
        // reset here as start() does.
        ImageEditActivity.croppedFlag = false;
        CropActivityTest.assertUnreadablePictureCloses(Eraser1.class, "imageToErase_uri");
    }

    private static Eraser1 start() throws Exception {
        // Static fields outlive a single test, so both are set before the activity is built.
        ads.AdConfig.sharedPreferences = null;
        ImageEditActivity.croppedFlag = false;
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        // Blue fills the whole bitmap, then the clip limits red to columns 0–99, which gives the
        // two halves.
        c.clipRect(0, 0, 100, 200);
        c.drawColor(Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "erase.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Eraser1.class)
                .putExtra("imageToErase_uri", Uri.fromFile(f).toString())
                .putExtra("suit_position", 1).putExtra("bg_position", 0);
        return Robolectric.buildActivity(Eraser1.class, i).setup().get();
    }

    private static View eraserView(Eraser1 a) {
        return ((ViewGroup) a.findViewById(R.id.rootLayout)).getChildAt(0);
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // Uses real uptime as the down time, with event times t+1 to t+11, so the events are in
        // order.
        long t = SystemClock.uptimeMillis();
        y0 += OFFSET;
        y1 += OFFSET;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten evenly spaced moves. A drag whose ends are equal sends the same point eleven times.
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static Bitmap draw(View v) {
        // Renders the view into a new bitmap of its size. pixel() renders again on every call, so
        // it reads the current state.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int pixel(View v, float x, float y) {
        return draw(v).getPixel((int) x, (int) y);
    }
}
