/*
 * Starts ImageEditActivity on a 200×200 gradient picture written as temp100.png and checks its
 * features through clicks, touches and returned results. These cover dress choice, brightness and
 * saturation, flip, preset and gallery backgrounds, and saving into StickerActivity. They also
 * cover faces returned by Eraser1 and CropActivity, move/rotate/pinch gestures, two bitmap helpers
 * and the back-button order. Started activities and their results go through the Robolectric
 * shadow, not real screens. Tests read the activity's fields and the face view's bitmap and matrix
 * directly, and the static croppedFlag is set before each start.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /**
     * Both constants refer to the second finger, pointer index 1.
     */
    private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void dressCategoryThenDressPutsDressOnAndHidesGrid() throws Exception {
        ImageEditActivity a = start();
        // The dress drawable can arrive late, so waitForDrawable polls first for any drawable and
        // later for one that differs from it.
        Drawable before = waitForDrawable(a.dressImageView, null);
        a.findViewById(R.id.traditionalSuit).performClick();
        assertEquals(View.VISIBLE, a.dressGridViewLayout.getVisibility());
        item(a.dressGridView, 0).performClick();
        assertNotNull(waitForDrawable(a.dressImageView, before));
        Bitmap dressed = Bitmap.createBitmap(a.dressImageView.getWidth(), a.dressImageView.getHeight(), Bitmap.Config.ARGB_8888);
        a.dressImageView.draw(new Canvas(dressed));
        // The new dress is transparent in the middle and opaque near the bottom, which a plain
        // fill would not be.
        assertEquals(0, Color.alpha(dressed.getPixel(dressed.getWidth() / 2, dressed.getHeight() / 2)));
        assertEquals(255, Color.alpha(dressed.getPixel(dressed.getWidth() / 2, dressed.getHeight() * 9 / 10)));
        // Clicking adapter item 0 is expected to record suitPosition 1.
        assertEquals(1, a.suitPosition);
        assertEquals(View.INVISIBLE, a.dressGridViewLayout.getVisibility());
    }

    @Test
    public void brightnessBrightensAndSaturationGreysTheFace() throws Exception {
        ImageEditActivity a = start();
        a.brightnessSeekBar.setProgress(32);
        // Picture pixel (30,40) is rgb(45,60,133). Brightness progress 32 must add 105 to each
        // channel, giving (150,165,238), all under 255 so nothing clips.
        int p = face(a).getPixel(30, 40), o = picture().getPixel(30, 40);
        assertEquals(Color.rgb(Color.red(o) + 105, Color.green(o) + 105, Color.blue(o) + 105), p);
        a.saturationSeekBar.setProgress(0);
        p = face(a).getPixel(30, 40);
        // Saturation 0 must leave equal channels, which is a grey.
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.green(p), Color.blue(p));
    }

    @Test
    public void flipMirrorsTheFace() throws Exception {
        ImageEditActivity a = start();
        a.findViewById(R.id.flipButton).performClick();
        Bitmap f = face(a), o = picture();
        for (int x = 0; x < 200; x += 13) {
            // A mirror across x: column x of the face is column 199 - x of the original, sampled
            // every 13 px.
            assertEquals(o.getPixel(199 - x, 50), f.getPixel(x, 50));
        }
    }

    @Test
    public void presetBackgroundSetsImageLayoutBackground() throws Exception {
        ImageEditActivity a = start();
        // There is no background until one is chosen.
        assertNull(a.imageLayout.getBackground());
        a.findViewById(R.id.backgroundButton).performClick();
        assertEquals(View.VISIBLE, a.backgroundLayout.getVisibility());
        item(a.backgroundRecyclerView, 1).performClick();
        assertNotNull(a.imageLayout.getBackground());
        assertEquals(1, a.backgroundPosition);
        assertEquals(View.INVISIBLE, a.backgroundLayout.getVisibility());
    }

    @Test
    public void galleryBackgroundGoesThroughCropWindow() throws Exception {
        ImageEditActivity a = start();
        a.findViewById(R.id.backgroundButton).performClick();
        // Item 0 starts ACTION_PICK with request code 20 instead of setting a background.
        item(a.backgroundRecyclerView, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(20, pick.requestCode);
        // Hands back a 400×300 picture as the pick result. It opens the in-screen crop layout, not
        // a new activity.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("bg.png", halves(400, 300)))));
        assertEquals(View.VISIBLE, a.cropLayout.getVisibility());
        a.findViewById(R.id.done).performClick();
        assertNotNull(((BitmapDrawable) a.imageLayout.getBackground()).getBitmap());
        // Besides putting the cropped bitmap behind the image, Done sets the static croppedFlag.
        assertTrue(ImageEditActivity.croppedFlag);
        assertEquals(View.INVISIBLE, a.cropLayout.getVisibility());
    }

    @Test
    public void saveCapturesPictureAndOpensStickerActivity() throws Exception {
        ImageEditActivity a = start(true);
        a.findViewById(R.id.saveButton).performClick();
        // Saving ends through delayed steps, so the clock moves 1100 ms before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), next.getComponent().getClassName());
        Uri uri = Uri.parse(next.getStringExtra("imageToSticker_uri"));
        assertEquals("file", uri.getScheme());
        // The capture carries the same name as the input, temp100.png, and has tempLayout's size.
        assertEquals("temp100.png", uri.getLastPathSegment());
        Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
        View temp = a.findViewById(R.id.tempLayout);
        assertEquals(temp.getWidth(), saved.getWidth());
        assertEquals(temp.getHeight(), saved.getHeight());
        assertEquals(0, next.getIntExtra("bg_position", -1));
    }

    @Test
    public void eraserAndCropResultsReplaceTheFace() throws Exception {
        ImageEditActivity a = start();
        // Screen width in pixels; the returned faces are checked against it.
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        a.findViewById(R.id.eraserButton).performClick();
        // The eraser launch runs after a delay, so the clock moves first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowActivity.IntentForResult erase = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Eraser1.class.getName(), erase.intent.getComponent().getClassName());
        assertEquals(22, erase.requestCode);
        assertNotNull(BitmapFactory.decodeFile(Uri.parse(erase.intent.getStringExtra("imageToErase_uri")).getPath()));
        // Result code 15 and key eraserToImageEdit, the pair EraserTest expects Eraser1 to send.
        // The 2w×w/2 picture must become w×w/4, fitted to width w with its aspect kept.
        shadowOf(a).receiveResult(erase.intent, 15, new Intent().putExtra("eraserToImageEdit", Uri.fromFile(png("e.png", halves(w * 2, w / 2))).toString()));
        assertFace(a, w, w / 4);

        a.findViewById(R.id.cropButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(20, crop.requestCode);
        assertNotNull(BitmapFactory.decodeFile(Uri.parse(crop.intent.getStringExtra("crop_image_Uri")).getPath()));
        // Result code 10 and key crop_to_imageEdit, the pair CropActivityTest expects CropActivity
        // to send. The w/2 square must grow to w×w.
        shadowOf(a).receiveResult(crop.intent, 10, new Intent().putExtra("crop_to_imageEdit", Uri.fromFile(png("c.png", halves(w / 2, w / 2))).toString()));
        assertFace(a, w, w);
    }

    private static Bitmap halves(int w, int h) {
        // A blue left half and a green right half; assertFace samples one point in each.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Canvas c = new Canvas(b);
        c.clipRect(w / 2, 0, w, h);
        c.drawColor(Color.GREEN);
        return b;
    }

    private static void assertFace(ImageEditActivity a, int w, int h) {
        Bitmap f = a.originalBitmap;
        // Size is compared as a WxH string so that a failure shows both numbers.
        assertEquals(w + "x" + h, f.getWidth() + "x" + f.getHeight());
        assertEquals(Color.BLUE, f.getPixel(w / 4, h / 2));
        assertEquals(Color.GREEN, f.getPixel(w * 3 / 4, h / 2));
        // The face view must show a bitmap equal to originalBitmap.
        assertEquals(f, face(a));
    }

    @Test
    public void moveRotateAndPinchTransformTheFace() throws Exception {
        ImageEditActivity a = start();
        ImageView v = a.faceImageView;
        // One finger drags from (100,150) to (130,190), which must give translation 30,40 with the
        // scale left at 1.
        touch(v, 0, MotionEvent.ACTION_DOWN, 100, 150);
        touch(v, 10, MotionEvent.ACTION_MOVE, 110, 160);
        touch(v, 20, MotionEvent.ACTION_MOVE, 130, 190);
        touch(v, 30, MotionEvent.ACTION_UP, 130, 190);
        float[] m = values(v);
        assertEquals(30, m[Matrix.MTRANS_X], 0.01);
        assertEquals(40, m[Matrix.MTRANS_Y], 0.01);
        assertEquals(1, m[Matrix.MSCALE_X], 0.001);

        touch(v, 1000, MotionEvent.ACTION_DOWN, 160, 200);
        touch(v, 1010, POINTER_DOWN, 160, 200, 260, 200);
        // The first finger stays at (160,200) while the second, starting 100 px to its right,
        // moves round to 15°, 30° and 45°.
        for (int deg = 15; deg <= 45; deg += 15) {
            double r = Math.toRadians(deg);
            touch(v, 1010 + deg, MotionEvent.ACTION_MOVE, 160, 200, 160 + 100 * (float) Math.cos(r), 200 + 100 * (float) Math.sin(r));
        }
        // (230.7,270.7) is the 45° point: 160 + 70.7 and 200 + 70.7.
        touch(v, 1100, POINTER_UP, 160, 200, 230.7f, 270.7f);
        touch(v, 1110, MotionEvent.ACTION_UP, 160, 200);
        m = values(v);
        // A 45° turn gives MSCALE_X = cos 45° and MSKEW_X = -sin 45°.
        assertEquals(Math.cos(Math.PI / 4), m[Matrix.MSCALE_X], 0.01);
        assertEquals(-Math.sin(Math.PI / 4), m[Matrix.MSKEW_X], 0.01);

        touch(v, 2000, MotionEvent.ACTION_DOWN, 160, 130);
        // Two fingers 200 px apart on x = 160 spread by 30 px per move, reaching 350 px after five
        // moves.
        touch(v, 2010, POINTER_DOWN, 160, 130, 160, 330);
        for (int i = 1; i <= 5; i++) {
            touch(v, 2010 + 20 * i, MotionEvent.ACTION_MOVE, 160, 130 - 15 * i, 160, 330 + 15 * i);
        }
        touch(v, 2200, POINTER_UP, 160, 55, 160, 405);
        touch(v, 2210, MotionEvent.ACTION_UP, 160, 55);
        m = values(v);
        // With a rotation in the matrix, the scale is the length of the first column (MSCALE_X,
        // MSKEW_Y). The finger spread grew 350/200 = 1.75 times, and the test only asks for more
        // than 1.2.
        double scale = Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]);
        assertTrue("scale " + scale, scale > 1.2);
        // Dividing by the scale leaves the rotation, which must still be -sin 45° after the pinch.
        assertEquals(-Math.sin(Math.PI / 4), m[Matrix.MSKEW_X] / scale, 0.01);

        touch(v, 3000, MotionEvent.ACTION_DOWN, 100, 300);
        touch(v, 3010, MotionEvent.ACTION_MOVE, 110, 300);
        touch(v, 3020, MotionEvent.ACTION_MOVE, 120, 300);
        touch(v, 3030, MotionEvent.ACTION_UP, 120, 300);
        // A later 20 px single-finger drag must raise translation x by exactly 20.
        assertEquals(m[Matrix.MTRANS_X] + 20, values(v)[Matrix.MTRANS_X], 0.01);
    }

    @Test
    public void trimTransparentAndScaleBitmap() throws Exception {
        Bitmap b = Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888);
        // When every pixel is transparent, trimTransparent returns null.
        assertNull(ImageEditActivity.trimTransparent(b));
        for (int x = 5; x <= 9; x++) {
            for (int y = 3; y <= 7; y++) {
                // An opaque 5×5 block at x 5–9 and y 3–7, with each pixel's colour set from its
                // position.
                b.setPixel(x, y, Color.rgb(x * 20, y * 20, 77));
            }
        }
        Bitmap t = ImageEditActivity.trimTransparent(b);
        assertEquals(5, t.getWidth());
        assertEquals(5, t.getHeight());
        // Pixel (0,0) of the trimmed bitmap is old (5,3), rgb(100,60,77). Pixel (4,4) is old
        // (9,7), rgb(180,140,77).
        assertEquals(Color.rgb(100, 60, 77), t.getPixel(0, 0));
        assertEquals(Color.rgb(180, 140, 77), t.getPixel(4, 4));

        ImageEditActivity a = start();
        // scaleBitmap fits the picture inside the box with its aspect kept. 400×200 in a 100×100
        // box becomes 100×50, and 100×400 in a 200×200 box becomes 50×200.
        Bitmap s = a.scaleBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(100, s.getWidth());
        assertEquals(50, s.getHeight());
        s = a.scaleBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 200, 200);
        assertEquals(50, s.getWidth());
        assertEquals(200, s.getHeight());
    }

    @Test
    public void backButtonClosesPanelsThenAsksBeforeLeaving() throws Exception {
        ImageEditActivity a = start();
        // Each back press closes one thing, and the crop layout goes first even with the
        // background panel open.
        a.cropLayout.setVisibility(View.VISIBLE);
        a.findViewById(R.id.backgroundButton).performClick();
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.cropLayout.getVisibility());
        assertEquals(View.VISIBLE, a.backgroundLayout.getVisibility());
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.backgroundLayout.getVisibility());
        // The third press brings up the dress grid with the category row hidden. The fourth press
        // swaps back to the categories, and only the fifth shows the leave dialog, still without
        // finishing.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.dressGridViewLayout.getVisibility());
        assertEquals(View.INVISIBLE, a.dressCategoryLayout.getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.dressCategoryLayout.getVisibility());
        assertEquals(View.INVISIBLE, a.dialogBoxLayout.getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.dialogBoxLayout.getVisibility());
        assertFalse(a.isFinishing());
    }

    private static ImageEditActivity start() throws Exception {
        return start(false);
    }

    private static ImageEditActivity start(boolean croppedBefore) throws Exception {
        // croppedFlag is static, so each start sets it explicitly.
        ImageEditActivity.croppedFlag = croppedBefore;
        // The picture is written as temp100.png in the app's "Men Wedding Dress" directory, and
        // the extra carries the directory path, not the file path.
        File dir = RuntimeEnvironment.getApplication().getDir("Men Wedding Dress", Context.MODE_PRIVATE);
        png(new File(dir, "temp100.png"), picture());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class).putExtra("image_edit_uri", dir.getAbsolutePath());
        return Robolectric.buildActivity(ImageEditActivity.class, i).setup().get();
    }

    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Every pixel's colour comes from its x and y, so mirrored or shifted pixels read
                // differently.
                b.setPixel(x, y, Color.rgb(30 + x / 2, 40 + y / 2, 140 - x / 4));
            }
        }
        return b;
    }

    private static File png(String name, Bitmap b) throws Exception {
        return png(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), b);
    }

    private static File png(File f, Bitmap b) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static Bitmap face(ImageEditActivity a) {
        return ((BitmapDrawable) a.faceImageView.getDrawable()).getBitmap();
    }

    private static View item(RecyclerView list, int position) {
        // Lets the list lay out its rows before a holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Drawable waitForDrawable(ImageView v, Drawable old) throws Exception {
        // Runs up to 500 rounds of a real 10 ms sleep plus a main-looper idle, about 5 s in all,
        // until the view holds a drawable that is not old. Passing null waits for any drawable.
        for (int i = 0; i < 500 && (v.getDrawable() == null || v.getDrawable() == old); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(old, v.getDrawable());
        return v.getDrawable();
    }

    private static float[] values(ImageView v) {
        float[] m = new float[9];
        // The nine image-matrix values in Matrix index order, read with constants such as MSCALE_X
        // and MTRANS_X.
        v.getImageMatrix().getValues(m);
        return m;
    }

    private static void touch(View v, long time, int action, float... xy) {
        // Builds the event with GestureDetectorTest.event, giving every pointer pressure 1.
        v.dispatchTouchEvent(GestureDetectorTest.event(time, action, 1, xy));
    }
}
