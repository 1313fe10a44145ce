/*
 * Detects a two-finger rotation from the finger vectors kept by TwoFingerGestureDetector and
 * reports it to a RotateGestureListener. A second finger going down starts tracking. The gesture
 * begins once isSloppyGesture reports false, either at that moment or on a later move. While in
 * progress, moves go to onRotate, and any finger lift or a cancel ends the gesture. onRotateEnd is
 * sent only when the gesture was not sloppy.
 */
package com.dalladex.groomphotoeditor;

import android.content.Context;
import android.view.MotionEvent;

import common.TwoFingerGestureDetector;

public class RotateGestureDetector extends TwoFingerGestureDetector {

    /**
     * True while the inherited sloppiness check rejects the finger placement; begin and end
     * callbacks are withheld meanwhile.
     */
    private boolean sloppyGesture;
    private final RotateGestureListener listener;

    public RotateGestureDetector(Context context, RotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Previous angle minus current angle, in degrees: a previous vector (1,0) at 0 and a current
     * vector (0,1) at π/2 give −90. The value is not wrapped, so going from 179° to −179° yields
     * 358.
     */
    public float getAngleDegrees() {
        return (float) ((Math.atan2(previousFingerDiffY, previousFingerDiffX) -
                Math.atan2(currentFingerDiffY, currentFingerDiffX)) * 180 / Math.PI);
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            // Any lifted finger ends the rotation; state is updated first so the end callback sees
            // the final positions.
            case MotionEvent.ACTION_POINTER_UP: {
                updateStateByEvent(event);
                if (!sloppyGesture)
                    listener.onRotateEnd(this);
                resetState();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                updateStateByEvent(event);
                // A drop below 67% of the previous pressure skips onRotate. Only a rotation the
                // listener consumes replaces the baseline event.
                if (currentPressure / previousPressure > 0.67f) {
                    if (listener.onRotate(this)) {
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (!sloppyGesture)
                    listener.onRotateEnd(this);
                resetState();
                break;
            }
        }
    }


    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            // The second finger starts tracking from a copy of this event; onRotateBegin runs now
            // only if the placement is not sloppy.
            case MotionEvent.ACTION_POINTER_DOWN: {
                resetState();
                previousEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                updateStateByEvent(event);
                sloppyGesture = isSloppyGesture(event);
                if (!sloppyGesture) {
                    gestureInProgress = listener.onRotateBegin(this);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A sloppy start is re-checked on every move, so the gesture can begin late once
                // the fingers settle.
                if (sloppyGesture) {
                    sloppyGesture = isSloppyGesture(event);

                    if (!sloppyGesture) {
                        gestureInProgress = listener.onRotateBegin(this);
                    }
                }
                break;
            }

        }

    }

    @Override
    protected void resetState() {
        // Also clears the sloppy flag, so the next gesture is judged afresh.
        super.resetState();

        sloppyGesture = false;
    }

    public interface RotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector detector);
        boolean onRotate(RotateGestureDetector detector);
        void onRotateEnd(RotateGestureDetector detector);
    }

    /**
     * Adapter that always lets a rotation begin and ignores its end.
     */
    public static abstract class SimpleRotateGestureListener implements RotateGestureListener {
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
            // Do nothing, overridden implementation may be used
        }
    }
}
