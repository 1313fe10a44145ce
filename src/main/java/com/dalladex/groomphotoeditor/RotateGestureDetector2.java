package com.dalladex.groomphotoeditor;

import android.content.Context;
import android.view.MotionEvent;

import common.TwoFingerGestureDetector;

public class RotateGestureDetector2 extends TwoFingerGestureDetector {

    private final RotateGestureListener listener;
    private boolean ignoreRotation;
    private float previousMidY;
    private float currentMidY;

    public float getDeltaY() {
        return (currentMidY - previousMidY);
    }

    public interface RotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector2 detector);

        boolean onRotate(RotateGestureDetector2 detector);

        void onRotateEnd(RotateGestureDetector2 detector);
    }

    public abstract static class SimpleRotateGestureListener implements
            RotateGestureListener {
        @Override
        public boolean onRotateBegin(RotateGestureDetector2 detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector2 detector) {
        }
    }

    public RotateGestureDetector2(Context context, RotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN:
                resetState();
                previousEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                updateStateByEvent(event);
                ignoreRotation = isSloppyGesture(event);
                if (!ignoreRotation) {
                    gestureInProgress = listener.onRotateBegin(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!ignoreRotation || (ignoreRotation = isSloppyGesture(event))) {
                    break;
                }
                gestureInProgress = listener.onRotateBegin(this);
                break;
        }
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_UP:
                updateStateByEvent(event);

                if (!ignoreRotation) {
                    listener.onRotateEnd(this);
                }
                resetState();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (!ignoreRotation) {
                    listener.onRotateEnd(this);
                }
                resetState();
                break;

            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);

                if (currentPressure / previousPressure > 0.67f && Math.abs(getDeltaY()) > 0.5f) {
                    if (listener.onRotate(this)) {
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
        ignoreRotation = false;
        previousMidY = 0;
        currentMidY = 0;
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);
        final MotionEvent prev = previousEvent;
        previousMidY = (prev.getY(0) + prev.getY(1)) / 2;
        currentMidY = (event.getY(0) + event.getY(1)) / 2;
    }

    @Override
    protected boolean isSloppyGesture(MotionEvent event) {
        boolean signRotation = super.isSloppyGesture(event);

        if (signRotation) {
            return true;
        }

        double rotation = Math.abs(Math.atan2(currentFingerDiffY, currentFingerDiffX));

        // Fingers within about 20 degrees of horizontal
        // (0-20 or 160-180 degrees) are not sloppy
        return !(0.0 < rotation && rotation < 0.35f || 2.79f < rotation
                && rotation < Math.PI);
    }
}
