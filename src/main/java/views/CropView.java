/*
 * Lets the user trace a freehand outline on a picture, with a magnifier shown while the finger is
 * down. Each touch point is clamped to the bitmap and added both to a path, drawn as a dashed
 * white line over a black border, and to the static points list that other code reads. Lifting the
 * finger closes the outline back to its first point and sets the static closed flag, which
 * isInverse returns.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CropView extends View {
    private static final float ZOOM = 2f;

    /**
     * Static, so the outline outlives the view. Each new view and each new touch down clears it;
     * after a finished trace, the last entry repeats the first.
     */
    public static List<Point> points = new ArrayList<>();
    private static boolean closed = false;

    private final Bitmap bitmap;
    private final ImageView magnifier;
    private final RelativeLayout magnifierLayout;
    private final Path path = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Side of the square magnifier in pixels: 120 density-independent pixels.
     */
    private final int magnifierSize;
    /**
     * Reused for every magnifier frame instead of allocating one per move.
     */
    private final Bitmap zoomed;

    public CropView(Context context, Bitmap bitmap, ImageView magnifier, RelativeLayout magnifierLayout) {
        super(context);
        this.bitmap = bitmap;
        this.magnifier = magnifier;
        this.magnifierLayout = magnifierLayout;
        float density = context.getResources().getDisplayMetrics().density;
        magnifierSize = (int) (120 * density);
        zoomed = Bitmap.createBitmap(magnifierSize, magnifierSize, Bitmap.Config.ARGB_8888);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * density);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(Color.WHITE);
        // Dashes of 8 dp drawn and 6 dp skipped.
        linePaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 6 * density}, 0));
        fingerPaint.setColor(Color.RED);

        points.clear();
        closed = false;
        magnifierLayout.setVisibility(View.INVISIBLE);
    }

    public static boolean isInverse() {
        return closed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed to the bitmap's pixel size regardless of the parent's spec, so view and bitmap
        // coordinates match and touches need no mapping.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The wider black border goes first and the dashed white line on top of it, so the outline
        // shows on both light and dark pictures.
        canvas.drawPath(path, borderPaint);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch down starts a fresh outline and discards any closed one.
                points.clear();
                closed = false;
                path.reset();
                addPoint(event.getX(), event.getY());
                showMagnifier(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves after the outline has closed, or without a starting point, are refused by
                // returning false.
                if (closed || points.isEmpty()) {
                    return false;
                }
                // Samples batched into this event since the last one are added as well, so fast
                // strokes keep every point.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addPoint(event.getX(), event.getY());
                showMagnifier(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The magnifier is hidden even when the lift is refused.
                magnifierLayout.setVisibility(View.INVISIBLE);
                if (closed || points.isEmpty()) {
                    return false;
                }
                addPoint(event.getX(), event.getY());
                Point first = points.get(0);
                // The copy of the first point closes the points list, matching how path.close()
                // closes the drawn path.
                points.add(new Point(first.x, first.y));
                path.close();
                closed = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        // Example: on a 300×200 bitmap, a touch at (-5, 250) becomes (0, 199).
        int px = Math.max(0, Math.min(bitmap.getWidth() - 1, (int) x));
        int py = Math.max(0, Math.min(bitmap.getHeight() - 1, (int) y));
        if (points.isEmpty()) {
            path.moveTo(px, py);
        } else {
            path.lineTo(px, py);
        }
        points.add(new Point(px, py));
    }

    /**
     * Renders this view into the zoomed bitmap centred on the finger: it moves to the centre,
     * scales by ZOOM, then shifts so that (x, y) lands at the centre. Calling onDraw reuses the
     * same picture and outline.
     */
    private void showMagnifier(float x, float y) {
        Canvas canvas = new Canvas(zoomed);
        canvas.drawColor(Color.WHITE);
        canvas.translate(magnifierSize / 2f, magnifierSize / 2f);
        canvas.scale(ZOOM, ZOOM);
        canvas.translate(-x, -y);
        onDraw(canvas);
        // The radius is divided by ZOOM, so after scaling the red dot is as wide as the border
        // stroke.
        canvas.drawCircle(x, y, borderPaint.getStrokeWidth() / ZOOM, fingerPaint);
        magnifier.setImageBitmap(zoomed);
        magnifierLayout.setVisibility(View.VISIBLE);
    }
}
