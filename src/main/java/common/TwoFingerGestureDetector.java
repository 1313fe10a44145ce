/*
 * Adds two-pointer state to the base detector: on each update it records the x and y offset from
 * pointer 0 to pointer 1, for both the previous event and the current one. isSloppyGesture lets
 * subclasses reject a gesture that has fewer than two pointers, or where either pointer lies
 * within the system edge slop of the screen bounds.
 */
package common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerGestureDetector extends BaseGestureDetector {

    private final float edgeSlop;
    protected float previousFingerDiffX;
    protected float previousFingerDiffY;
    protected float currentFingerDiffX;
    protected float currentFingerDiffY;

    public TwoFingerGestureDetector(Context context) {
        super(context);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);
        final MotionEvent prev = previousEvent;
        // Both events must carry at least two pointers, or getX(1) fails.
        previousFingerDiffX = prev.getX(1) - prev.getX(0);
        previousFingerDiffY = prev.getY(1) - prev.getY(0);
        currentFingerDiffX = event.getX(1) - event.getX(0);
        currentFingerDiffY = event.getY(1) - event.getY(0);
    }

    protected boolean isSloppyGesture(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return true;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The no-argument raw coordinates refer only to the first pointer, so the gap between its
        // raw and view coordinates is added to pointer 1's view coordinates to estimate where
        // pointer 1 sits on screen.
        float offsetX = event.getRawX() - event.getX();
        float offsetY = event.getRawY() - event.getY();
        return nearEdge(event.getRawX(), event.getRawY(), metrics)
                || nearEdge(event.getX(1) + offsetX, event.getY(1) + offsetY, metrics);
    }

    private boolean nearEdge(float x, float y, DisplayMetrics metrics) {
        return x < edgeSlop || y < edgeSlop
                || x > metrics.widthPixels - edgeSlop || y > metrics.heightPixels - edgeSlop;
    }
}
