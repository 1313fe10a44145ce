// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper): a view that shows a
// bitmap under a movable, resizable crop rectangle and returns the pixels under it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Extends View here, whereas the library's CropImageView is a FrameLayout that hosts an image view
 * and a separate crop overlay view.
 */
public class CropImageView extends View {

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private Bitmap bitmap;
    // Crop window in bitmap coordinates; mapped to the view only when drawing or touching.
    private final RectF window = new RectF();
    private int aspectX = 1, aspectY = 1;
    private boolean fixedAspectRatio;

    private int dragMode;
    private float downX, downY;
    private final RectF downWindow = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            throw new IllegalArgumentException("aspect ratio values must be positive");
        }
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        if (fixedAspectRatio) {
            fitRatioInto(window);
            invalidate();
        }
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            fitRatioInto(window);
            invalidate();
        }
    }

    public void rotateImage(int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int left = Math.max(0, Math.min(bw - 1, Math.round(window.left)));
        int top = Math.max(0, Math.min(bh - 1, Math.round(window.top)));
        int right = Math.max(left + 1, Math.min(bw, Math.round(window.right)));
        int bottom = Math.max(top + 1, Math.min(bh, Math.round(window.bottom)));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        return cropped == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : cropped;
    }

    private void resetWindow() {
        if (bitmap == null) {
            window.setEmpty();
        } else {
            window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (fixedAspectRatio) {
                fitRatioInto(window);
            }
        }
        invalidate();
    }

    private float ratio() {
        return aspectX / (float) aspectY;
    }

    // Replaces r with the largest rectangle of the aspect ratio centred inside it.
    private void fitRatioInto(RectF r) {
        if (bitmap == null) {
            return;
        }
        float w = r.width(), h = w / ratio();
        if (h > r.height()) {
            h = r.height();
            w = h * ratio();
        }
        float cx = r.centerX(), cy = r.centerY();
        r.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    // Bitmap-to-view scale; 1 while the view has no size.
    private float scale() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float offsetX(float scale) {
        return getWidth() <= 0 ? 0 : (getWidth() - bitmap.getWidth() * scale) / 2;
    }

    private float offsetY(float scale) {
        return getHeight() <= 0 ? 0 : (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    private RectF toView(RectF r) {
        float s = scale(), ox = offsetX(s), oy = offsetY(s);
        return new RectF(ox + r.left * s, oy + r.top * s, ox + r.right * s, oy + r.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        RectF win = toView(window);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        canvas.drawRect(image.left, image.top, image.right, win.top, dimPaint);
        canvas.drawRect(image.left, win.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, win.top, win.left, win.bottom, dimPaint);
        canvas.drawRect(win.right, win.top, image.right, win.bottom, dimPaint);
        canvas.drawRect(win, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                if (dragMode == 0) {
                    return false;
                }
                downX = x;
                downY = y;
                downWindow.set(window);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode != 0) {
                    float s = scale();
                    drag((x - downX) / s, (y - downY) / s, s);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    private int hitTest(float x, float y) {
        RectF win = toView(window);
        float touch = 24 * density;
        if (x < win.left - touch || x > win.right + touch || y < win.top - touch || y > win.bottom + touch) {
            return 0;
        }
        // Inside a small window the edge zones shrink so its middle can still be grabbed to move it.
        float tx = x < win.left || x > win.right ? touch : Math.min(touch, win.width() / 3);
        float ty = y < win.top || y > win.bottom ? touch : Math.min(touch, win.height() / 3);
        float dl = Math.abs(x - win.left), dr = Math.abs(x - win.right);
        float dt = Math.abs(y - win.top), db = Math.abs(y - win.bottom);
        int mode = 0;
        if (Math.min(dl, dr) < tx) {
            mode |= dl <= dr ? LEFT : RIGHT;
        }
        if (Math.min(dt, db) < ty) {
            mode |= dt <= db ? TOP : BOTTOM;
        }
        if (mode == 0 && win.contains(x, y)) {
            mode = MOVE;
        }
        return mode;
    }

    // dx, dy: total finger travel since ACTION_DOWN, in bitmap coordinates.
    private void drag(float dx, float dy, float scale) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        RectF s = downWindow;
        if (dragMode == MOVE) {
            dx = Math.max(-s.left, Math.min(bw - s.right, dx));
            dy = Math.max(-s.top, Math.min(bh - s.bottom, dy));
            window.set(s.left + dx, s.top + dy, s.right + dx, s.bottom + dy);
            return;
        }
        float minSize = 32 * density / scale;
        float minW = Math.min(minSize, bw), minH = Math.min(minSize, bh);
        float l = s.left, t = s.top, r = s.right, b = s.bottom;
        if ((dragMode & LEFT) != 0) l += dx;
        if ((dragMode & RIGHT) != 0) r += dx;
        if ((dragMode & TOP) != 0) t += dy;
        if ((dragMode & BOTTOM) != 0) b += dy;
        if (!fixedAspectRatio) {
            if ((dragMode & LEFT) != 0) l = Math.max(0, Math.min(r - minW, l));
            if ((dragMode & RIGHT) != 0) r = Math.min(bw, Math.max(l + minW, r));
            if ((dragMode & TOP) != 0) t = Math.max(0, Math.min(b - minH, t));
            if ((dragMode & BOTTOM) != 0) b = Math.min(bh, Math.max(t + minH, b));
            window.set(l, t, r, b);
            return;
        }
        boolean horizontal = (dragMode & (LEFT | RIGHT)) != 0, vertical = (dragMode & (TOP | BOTTOM)) != 0;
        float ratio = ratio();
        float w = r - l;
        if (horizontal && vertical) {
            w = (w + (b - t) * ratio) / 2;
        } else if (vertical) {
            w = (b - t) * ratio;
        }
        float cx = s.centerX(), cy = s.centerY();
        float maxW = (dragMode & LEFT) != 0 ? s.right : (dragMode & RIGHT) != 0 ? bw - s.left : 2 * Math.min(cx, bw - cx);
        float maxH = (dragMode & TOP) != 0 ? s.bottom : (dragMode & BOTTOM) != 0 ? bh - s.top : 2 * Math.min(cy, bh - cy);
        float largest = Math.min(maxW, maxH * ratio);
        w = Math.min(largest, Math.max(Math.max(minW, minH * ratio), w));
        float h = w / ratio;
        l = (dragMode & LEFT) != 0 ? s.right - w : (dragMode & RIGHT) != 0 ? s.left : cx - w / 2;
        t = (dragMode & TOP) != 0 ? s.bottom - h : (dragMode & BOTTOM) != 0 ? s.top : cy - h / 2;
        window.set(l, t, l + w, t + h);
    }
}
