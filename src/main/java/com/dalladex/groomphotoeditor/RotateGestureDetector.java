package com.dalladex.groomphotoeditor;

import android.content.Context;
import android.view.MotionEvent;

import b2.y_2;

public class RotateGestureDetector extends y_2 {

    private boolean rotating;
    private final RotateGestureListener listener;

    public RotateGestureDetector(Context context, RotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    public float getAngleDegrees() {
        return (float) ((Math.atan2(l, k) -
                Math.atan2(n, m)) * 180 / Math.PI);
    }

    @Override
    protected void a(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_UP: {
                e(event);
                if (!rotating)
                    listener.onRotateEnd(this);
                d();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                e(event);
                if (e / f > 0.67f) {
                    if (listener.onRotate(this)) {
                        c.recycle();
                        c = MotionEvent.obtain(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (!rotating)
                    listener.onRotateEnd(this);
                d();
                break;
            }
        }
    }


    @Override
    protected void b(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                d();
                c = MotionEvent.obtain(event);
                g = 0;

                e(event);
                rotating = h(event);
                if (!rotating) {
                    b = listener.onRotateBegin(this);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (rotating) {
                    rotating = h(event);

                    if (!rotating) {
                        b = listener.onRotateBegin(this);
                    }
                }
                break;
            }

        }

    }

    @Override
    protected void d() {
        super.d();

        rotating = false;
    }

    public interface RotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector detector);
        boolean onRotate(RotateGestureDetector detector);
        void onRotateEnd(RotateGestureDetector detector);
    }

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
