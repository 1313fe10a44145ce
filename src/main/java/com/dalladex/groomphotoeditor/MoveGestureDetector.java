/*
 * Tracks a drag by following the centroid of all touching pointers and reports it to a
 * MoveGestureListener. ACTION_DOWN stores a copy of the event as the baseline, and the first
 * ACTION_MOVE asks the listener to begin. Later moves measure the focus delta between that
 * baseline and the new event. The baseline is replaced only when the listener consumes a move.
 * ACTION_UP or ACTION_CANCEL ends the gesture and resets the inherited state.
 */
package com.dalladex.groomphotoeditor;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import common.BaseGestureDetector;

public class MoveGestureDetector extends BaseGestureDetector {

    /**
     * Shared point returned as the delta whenever the pointer count changes; callers of
     * getFocusDelta must not modify the returned point.
     */
    private static final PointF zeroPoint = new PointF();

    private PointF currFocus;
    private PointF prevFocus;
    private PointF totalDelta = new PointF();
    private PointF focusDelta = new PointF();
    private final MoveGestureListener listener;

    public MoveGestureDetector(Context context, MoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Returns the movement of the focus point between the previous
     * and the current event.
     */
    public PointF getFocusDelta() {
        return focusDelta;
    }

    /**
     * Averages the coordinates of every pointer, so fingers at (0,0) and (100,50) give a centroid
     * of (50,25).
     */
    private PointF centroid(MotionEvent event) {
        int pointerCount = event.getPointerCount();

        float x = 0,
                y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        return new PointF(x / pointerCount, y / pointerCount);
    }

    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                resetState();
                // A copy is kept because the framework recycles the dispatched event; it becomes
                // the baseline for the first delta.
                previousEvent = MotionEvent.obtain(event);
                timeDelta = 0;
                updateStateByEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // The gesture becomes in progress only on the first move, and only if onMoveBegin
                // returns true.
                gestureInProgress = listener.onMoveBegin(this);
                break;
        }

    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE: {
                updateStateByEvent(event);
                // A move is skipped when pressure falls below 67% of the previous value, e.g. 0.5
                // after 0.9 gives about 0.56. Only a move that onMove consumes makes this event
                // the new baseline; otherwise deltas keep being measured from the older event.
                if (currentPressure / previousPressure > 0.67f) {
                    if (listener.onMove(this)) {
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                    }
                }
                break;
            }

            // Lifting the last finger and a cancel both call onMoveEnd before the reset, so the
            // listener can still read the last delta.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                listener.onMoveEnd(this);
                resetState();
                break;
        }
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);

        // Focus event handling
        MotionEvent prev = previousEvent;

        // The new event and the stored baseline are compared, not necessarily consecutive events.
        // When their pointer counts differ, the delta is zeroPoint, because adding or lifting a
        // finger moves the centroid without any drag. For example, a second finger at (110,10)
        // beside one at (10,10) shifts the centroid by 50 px.
        currFocus = centroid(event);
        prevFocus = centroid(prev);

        // Focus delta
        focusDelta = prev.getPointerCount() != event.getPointerCount() ? zeroPoint
                : new PointF(currFocus.x - prevFocus.x, currFocus.y - prevFocus.y);

        // Running sum of focus deltas; nothing in this class clears it.
        totalDelta.x += focusDelta.x;
        totalDelta.y += focusDelta.y;
    }

    /**
     * onMove's return value decides whether the current event becomes the new baseline.
     */
    public interface MoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    /**
     * Adapter that lets every move begin and ignores its end, so only onMove must be written.
     */
    public static abstract class SimpleMoveGestureListener implements MoveGestureListener {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            // Do nothing, overridden implementation may be used
        }
    }
}
