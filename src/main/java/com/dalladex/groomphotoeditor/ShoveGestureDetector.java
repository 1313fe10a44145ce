/*
 * Detects a two-finger vertical drag and reports it to a ShoveGestureListener as begin, repeated
 * shove and end callbacks. handleStartProgressEvent sets gestureInProgress from the listener's
 * answer to onShoveBegin, and handleInProgressEvent delivers moves and ends the gesture on pointer
 * up or cancel. Each update stores the fingers' vertical midpoint for the previous and current
 * events, and getDeltaY returns the difference. A gesture whose fingers are not roughly level is
 * marked sloppy and gets no begin until a later move passes the check.
 */
package com.dalladex.groomphotoeditor;

import android.content.Context;
import android.view.MotionEvent;

import common.TwoFingerGestureDetector;

public class ShoveGestureDetector extends TwoFingerGestureDetector {

    private final ShoveGestureListener listener;
    private boolean sloppyGesture;
    private float previousMidY;
    private float currentMidY;

    /**
     * Positive when the midpoint moved down the screen since the stored previous event: midpoints
     * 110 then 114 give 4.
     */
    public float getDeltaY() {
        return (currentMidY - previousMidY);
    }

    public interface ShoveGestureListener {
        boolean onShoveBegin(ShoveGestureDetector detector);

        boolean onShove(ShoveGestureDetector detector);

        void onShoveEnd(ShoveGestureDetector detector);
    }

    /**
     * Accepts every begin and ignores the end, so subclasses only implement onShove.
     */
    public abstract static class SimpleShoveGestureListener implements
            ShoveGestureListener {
        @Override
        public boolean onShoveBegin(ShoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onShoveEnd(ShoveGestureDetector detector) {
        }
    }

    public ShoveGestureDetector(Context context, ShoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a fresh gesture. State is cleared, and a copy of this
                // event becomes the baseline first, because updateStateByEvent reads
                // previousEvent.
                resetState();
                previousEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                updateStateByEvent(event);
                sloppyGesture = isSloppyGesture(event);
                if (!sloppyGesture) {
                    gestureInProgress = listener.onShoveBegin(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Breaks if the gesture was never sloppy, or if it is still sloppy after the
                // recheck. Only a gesture that has just turned acceptable reaches onShoveBegin.
                if (!sloppyGesture || (sloppyGesture = isSloppyGesture(event))) {
                    break;
                }
                gestureInProgress = listener.onShoveBegin(this);
                break;
        }
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_UP:
                updateStateByEvent(event);

                // A sloppy gesture never received onShoveBegin, so it receives no onShoveEnd
                // either.
                if (!sloppyGesture) {
                    listener.onShoveEnd(this);
                }
                resetState();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Ends like pointer up, but without reading positions from the event.
                if (!sloppyGesture) {
                    listener.onShoveEnd(this);
                }
                resetState();
                break;

            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);

                // A move counts only if pressure stays above 67% of the previous value and the
                // midpoint shifts more than half a pixel. Pressure 0.6 after 1.0 gives a ratio of
                // 0.6, so that move is skipped.
                if (currentPressure / previousPressure > 0.67f && Math.abs(getDeltaY()) > 0.5f) {
                    // The baseline advances only when the listener consumes the move. Otherwise
                    // later deltas are measured from the older event, so small moves add up until
                    // they pass the threshold.
                    if (listener.onShove(this)) {
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                    }
                }
                break;
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Zeroed midpoints make getDeltaY return 0 until the next update.
        sloppyGesture = false;
        previousMidY = 0;
        currentMidY = 0;
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);
        final MotionEvent prev = previousEvent;
        // Both events must carry at least two pointers; y values 100 and 120 average to 110.
        previousMidY = (prev.getY(0) + prev.getY(1)) / 2;
        currentMidY = (event.getY(0) + event.getY(1)) / 2;
    }

    @Override
    protected boolean isSloppyGesture(MotionEvent event) {
        // The base class is checked first, and a sloppy result there is final.
        boolean sloppy = super.isSloppyGesture(event);

        if (sloppy) {
            return true;
        }

        // The absolute atan2 lies in [0, π] whatever the finger order. dx 100 and dy 20 give about
        // 0.20 and pass, dy 50 gives about 0.46 and is sloppy, and dx -100 with dy 20 gives about
        // 2.94 and passes. The strict bounds make exactly 0 or π sloppy.
        double rotation = Math.abs(Math.atan2(currentFingerDiffY, currentFingerDiffX));

        // Fingers within about 20 degrees of horizontal
        // (0-20 or 160-180 degrees) are not sloppy
        return !(0.0 < rotation && rotation < 0.35f || 2.79f < rotation
                && rotation < Math.PI);
    }
}
