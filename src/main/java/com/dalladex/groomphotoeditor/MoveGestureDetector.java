package com.dalladex.groomphotoeditor;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector extends b2.c_2 {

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
    protected void b(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                d();
                c = MotionEvent.obtain(event);
                g = 0;
                e(event);
                break;

            case MotionEvent.ACTION_MOVE:
                b = listener.onMoveBegin(this);
                break;
        }

    }

    @Override
    protected void a(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE: {
                e(event);
                if (e / f > 0.67f) {
                    if (listener.onMove(this)) {
                        c.recycle();
                        c = MotionEvent.obtain(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                listener.onMoveEnd(this);
                d();
                break;
        }
    }

    @Override
    protected void e(MotionEvent event) {
        super.e(event);

        // Focus event handling
        MotionEvent prev = c;

        currFocus = centroid(event);
        prevFocus = centroid(prev);

        // Focus delta
        focusDelta = prev.getPointerCount() != event.getPointerCount() ? zeroPoint
                : new PointF(currFocus.x - prevFocus.x, currFocus.y - prevFocus.y);

        totalDelta.x += focusDelta.x;
        totalDelta.y += focusDelta.y;
    }

    public interface MoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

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
