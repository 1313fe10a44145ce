/*
 * Edits a copy of a picture by erasing or restoring pixels, and otherwise lets the user pan and
 * pinch-zoom it. Touches take one of three paths. With brush and auto both off, they move the view
 * matrix. In brush mode, a finger stroke becomes a path drawn onto the working bitmap. In auto
 * mode, a tap flood-fills similar colours to transparent. Each finished edit is an Action on the
 * static undo list, and undo replays every remaining action onto a fresh copy of the original, so
 * actions must give the same result when replayed in order.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

public class EraserView extends View {

    /**
     * Shared by all instances; each new view clears both lists, so their contents belong to the
     * most recently created view.
     */
    public static ArrayList<Action> undoPaths = new ArrayList<>();
    public static ArrayList<Action> redoPaths = new ArrayList<>();

    /**
     * Immutable copy used to rebuild the picture on undo and as the source for restore strokes;
     * bitmap is the mutable working copy that every edit draws into.
     */
    private final Bitmap original;
    private final Bitmap bitmap;
    private final Canvas bitmapCanvas;
    private final BitmapShader originalShader;
    /**
     * Maps bitmap coordinates to view coordinates; touch points go through its inverse before any
     * edit.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Given SRC mode in the constructor, so drawing a bitmap with it replaces pixels, alpha
     * included, instead of blending over erased areas.
     */
    private final Paint copyPaint = new Paint();
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 1 restores from the original; any other value erases.
     */
    private int mode = 0;
    private boolean brushMode = false;
    private boolean autoMode = false;
    private int strokeWidth = 38;
    /**
     * Vertical distance in view pixels between the finger and the point actually edited, which
     * keeps the edit point visible above the finger.
     */
    private int offset = 170;
    /**
     * Largest per-channel difference, on the 0 to 255 scale, that a pixel may have from the tapped
     * colour and still be auto-erased.
     */
    private int threshold = 20;
    /**
     * Blur radius for brush edges; 0 gives hard edges.
     */
    private int smoothness = 0;

    private Action current;
    /**
     * Snapshot taken when a stroke starts. Each move restores it and redraws the whole growing
     * path, so the stroke is applied exactly once, as it will be on replay.
     */
    private Bitmap strokeBase;
    private boolean touching;
    private float touchX, touchY, lastX, lastY, lastSpan;

    /**
     * One edit in one of two forms: a path with its paint, or, when cleared is non-null, the pixel
     * indices (y * width + x) to make transparent.
     */
    static final class Action {
        final Path path;
        final Paint paint;
        final int[] cleared;

        Action(Path path, Paint paint, int[] cleared) {
            this.path = path;
            this.paint = paint;
            this.cleared = cleared;
        }
    }

    public EraserView(Context context, Bitmap source) {
        super(context);
        // The original is kept immutable; the working copy must be mutable because bitmapCanvas
        // draws into it.
        original = source.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        originalShader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.RED);
        undoPaths.clear();
        redoPaths.clear();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Switching modes ends and records any stroke in progress, so a half-drawn stroke is kept in
     * the history.
     */
    public void setTouchModes(boolean brush, boolean auto) {
        brushMode = brush;
        autoMode = auto;
        touching = false;
        endStroke();
        invalidate();
    }

    public void setPaintStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void sethresoldSize(int threshold) {
        this.threshold = threshold;
    }

    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
    }

    /**
     * Rebuilds from scratch: copies the original over the working bitmap with SRC, then reapplies
     * every remaining action in order. The time this takes grows with the history, and each
     * auto-erase action reads and writes every pixel.
     */
    public void undo() {
        if (undoPaths.isEmpty()) {
            return;
        }
        redoPaths.add(undoPaths.remove(undoPaths.size() - 1));
        bitmapCanvas.drawBitmap(original, 0, 0, copyPaint);
        for (Action action : undoPaths) {
            apply(action);
        }
        invalidate();
    }

    /**
     * Applies only the restored action on top of the current bitmap. This matches a full replay,
     * because that action follows the remaining ones in recorded order.
     */
    public void redo() {
        if (redoPaths.isEmpty()) {
            return;
        }
        Action action = redoPaths.remove(redoPaths.size() - 1);
        undoPaths.add(action);
        apply(action);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests the bitmap's pixel size within the parent's spec; zooming changes only the
        // matrix, not the measured size.
        setMeasuredDimension(resolveSize(bitmap.getWidth(), widthMeasureSpec),
                resolveSize(bitmap.getHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (touching) {
            // The cursor circle sits offset pixels above the finger, sized to the brush radius
            // scaled by the current zoom, with a line back down to the finger.
            canvas.drawCircle(touchX, touchY - offset, matrix.mapRadius(strokeWidth / 2f), cursorPaint);
            canvas.drawLine(touchX, touchY - offset, touchX, touchY, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!brushMode && !autoMode) {
            moveAndZoom(event);
            return true;
        }
        int action = event.getActionMasked();
        touchX = event.getX();
        touchY = event.getY();
        // Up or cancel hides the cursor and, for a brush stroke, ends it below.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // The edit point lies offset pixels above the finger in view space and is then mapped to
        // bitmap space through the inverted matrix. Example: at zoom 2 with no pan, a touch at
        // (100, 400) with offset 170 edits bitmap point (50, 115).
        float[] p = {touchX, touchY - offset};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        if (autoMode) {
            // Auto mode acts only on the first finger down; later moves and lifts just redraw the
            // cursor.
            if (action == MotionEvent.ACTION_DOWN) {
                autoErase((int) p[0], (int) p[1]);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            // The zero-length segment makes a single tap paint a round dot through the round cap.
            path.lineTo(p[0], p[1]);
            current = new Action(path, brushPaint(), null);
            // Snapshot taken before the first draw, so it holds the pixels from before the stroke.
            strokeBase = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            apply(current);
        } else if (current != null && action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_UP) {
            current.path.lineTo(p[0], p[1]);
            // Restores the pixels from before the stroke before redrawing the full path, so
            // overlapping segments of one stroke are not drawn twice.
            bitmapCanvas.drawBitmap(strokeBase, 0, 0, copyPaint);
            apply(current);
            if (!touching) {
                endStroke();
            }
        }
        invalidate();
        return true;
    }

    /**
     * Tracks the centroid of the fingers and their mean distance from it. On each move, the matrix
     * is translated by the shift of the centroid and scaled about it by the ratio of the spans;
     * other actions only reset the reference values, so adding or lifting a finger causes no jump.
     */
    private void moveAndZoom(MotionEvent event) {
        int action = event.getActionMasked();
        // The finger going up is still in the event, so it is left out here; the reference
        // centroid then already matches the fingers that remain.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0, span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        x /= count;
        y /= count;
        // With one finger, span stays 0, which turns scaling off below. Example: fingers at (0,0)
        // and (100,0) give centroid (50,0) and span 50; if they spread to 200 apart, span becomes
        // 100 and the scale factor is 2.
        for (int i = 0; count > 1 && i < event.getPointerCount(); i++) {
            if (i != lifted) {
                span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / count;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (span > 0 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
    }

    /**
     * Builds a fresh paint for each stroke that captures the current width, blur and mode, so
     * later setting changes do not alter recorded strokes when they are replayed.
     */
    private Paint brushPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        if (smoothness > 0) {
            paint.setMaskFilter(new BlurMaskFilter(smoothness, BlurMaskFilter.Blur.NORMAL));
        }
        // Restore draws the original through a clamped shader with SRC, copying original pixels
        // back along the path; erase uses CLEAR, which zeroes them.
        if (mode == 1) {
            paint.setShader(originalShader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    /**
     * Breadth-first flood fill from the tapped pixel over 4-connected neighbours whose channels
     * all lie within threshold of the tapped colour; transparent pixels stop the fill. The cleared
     * indices are recorded as one action and then applied.
     */
    private void autoErase(int x, int y) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int target = pixels[y * w + x];
        // Tapping a transparent pixel does nothing and records nothing.
        if (Color.alpha(target) == 0) {
            return;
        }
        // The seen array lets each pixel enter the queue at most once, so w * h slots are enough,
        // and tail ends as the number of pixels to clear, the start pixel included.
        int[] queue = new int[w * h];
        boolean[] seen = new boolean[w * h];
        int head = 0, tail = 0;
        queue[tail++] = y * w + x;
        seen[y * w + x] = true;
        while (head < tail) {
            int i = queue[head++];
            int cx = i % w, cy = i / w;
            if (cx > 0) tail = push(pixels, seen, queue, tail, i - 1, target);
            if (cx < w - 1) tail = push(pixels, seen, queue, tail, i + 1, target);
            if (cy > 0) tail = push(pixels, seen, queue, tail, i - w, target);
            if (cy < h - 1) tail = push(pixels, seen, queue, tail, i + w, target);
        }
        Action action = new Action(null, null, Arrays.copyOf(queue, tail));
        record(action);
        apply(action);
    }

    /**
     * Returns the new tail. It is unchanged when the neighbour was already seen, is transparent,
     * or differs from the target by more than threshold in any channel. Comparing against the
     * start colour, not the neighbour, keeps the fill from drifting along gradients. Example: with
     * threshold 20 and a target red of 200, a red of 215 passes and 225 fails.
     */
    private int push(int[] pixels, boolean[] seen, int[] queue, int tail, int i, int target) {
        int c = pixels[i];
        if (seen[i] || Color.alpha(c) == 0
                || Math.abs(Color.alpha(c) - Color.alpha(target)) > threshold
                || Math.abs(Color.red(c) - Color.red(target)) > threshold
                || Math.abs(Color.green(c) - Color.green(target)) > threshold
                || Math.abs(Color.blue(c) - Color.blue(target)) > threshold) {
            return tail;
        }
        seen[i] = true;
        queue[tail] = i;
        return tail + 1;
    }

    /**
     * Path actions draw straight onto the working bitmap. Pixel actions read every pixel, zero the
     * recorded indices and write all pixels back; those indices assume the bitmap keeps the size
     * it had when they were recorded.
     */
    private void apply(Action action) {
        if (action.cleared == null) {
            bitmapCanvas.drawPath(action.path, action.paint);
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i : action.cleared) {
            pixels[i] = Color.TRANSPARENT;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Leaves the history untouched when no stroke is active; the snapshot is released either way.
     */
    private void endStroke() {
        if (current != null) {
            record(current);
        }
        current = null;
        strokeBase = null;
    }

    /**
     * Any new edit empties the redo list, so redo only follows undo directly.
     */
    private void record(Action action) {
        undoPaths.add(action);
        redoPaths.clear();
    }
}
