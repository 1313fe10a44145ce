/*
 * Feeds hand-built MotionEvents straight into MoveGestureDetector, RotateGestureDetector and
 * ShoveGestureDetector and records their callbacks in log as letters. One string comparison then
 * checks which callbacks ran, in what order and with what values. Each test includes an event at
 * half pressure that must leave no trace in log. event() builds multi-finger events, and
 * ImageEditActivityTest uses it too.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorTest {

    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    /**
     * ACTION_POINTER_DOWN for pointer index 1. The index goes in the bits above
     * ACTION_POINTER_INDEX_SHIFT.
     */
    private static final int PDOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int PUP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder log = new StringBuilder();
    /**
     * Event time, raised by 10 ms on each send so every event is later than the one before.
     */
    private int t;

    @Test
    public void moveReportsFingerTravelSkipsPressureDropAndEndsOnUp() {
        MoveGestureDetector d = new MoveGestureDetector(context, new MoveGestureDetector.MoveGestureListener() {
            public boolean onMoveBegin(MoveGestureDetector g) { log.append("B"); return true; }
            public boolean onMove(MoveGestureDetector g) { log.append("M" + (int) g.getFocusDelta().x + "," + (int) g.getFocusDelta().y); return true; }
            public void onMoveEnd(MoveGestureDetector g) { log.append("E"); }
        });
        send(d, DOWN, 1, 100, 100);
        send(d, MOVE, 1, 105, 100);
        send(d, MOVE, 0.5f, 150, 150);
        send(d, MOVE, 1, 130, 140);
        send(d, UP, 1, 130, 140);
        // One move reports 30,40, the travel from the down point (100,100) to (130,140). The step
        // to (105,100) adds no entry of its own, and the half-pressure jump to (150,150) is
        // skipped.
        assertEquals("BM30,40E", log.toString());
    }

    @Test
    public void rotateBeginsAwayFromEdgesOnlySkipsPressureDropAndEndsOnPointerUp() {
        RotateGestureDetector d = new RotateGestureDetector(context, new RotateGestureDetector.RotateGestureListener() {
            public boolean onRotateBegin(RotateGestureDetector g) { log.append("B"); return true; }
            public boolean onRotate(RotateGestureDetector g) { log.append("R" + Math.round(g.getAngleDegrees())); return true; }
            public void onRotateEnd(RotateGestureDetector g) { log.append("E"); }
        });
        // An x inside a band of half the edge slop from the screen's right side.
        float edge = context.getResources().getDisplayMetrics().widthPixels - ViewConfiguration.get(context).getScaledEdgeSlop() / 2f;
        send(d, DOWN, 1, 100, 200);
        send(d, PDOWN, 1, 100, 200, edge, 200);
        send(d, MOVE, 1, 100, 200, edge, 190);
        send(d, PUP, 1, 100, 200, edge, 190);
        send(d, MOVE, 1, 110, 200);
        send(d, UP, 1, 110, 200);
        // A second finger inside that edge band produces no rotate callbacks, even after it moves
        // and a lone finger keeps moving.
        assertEquals("", log.toString());

        send(d, DOWN, 1, 100, 200);
        send(d, PDOWN, 1, 100, 200, 200, 200);
        send(d, MOVE, 0.5f, 100, 200, 100, 300);
        send(d, MOVE, 1, 100, 200, 200, 300);
        send(d, PUP, 1, 100, 200, 200, 300);
        // The fingers start level. With the half-pressure event skipped, the second finger ends at
        // (200,300), 45° below the first finger's line, and the angle is reported as -45.
        assertEquals("BR-45E", log.toString());
    }

    @Test
    public void shoveReportsOnlyNearHorizontalPairsWhoseMidYMoves() {
        ShoveGestureDetector d = new ShoveGestureDetector(context, new ShoveGestureDetector.ShoveGestureListener() {
            public boolean onShoveBegin(ShoveGestureDetector g) { log.append("B"); return true; }
            public boolean onShove(ShoveGestureDetector g) { log.append("S" + Math.round(g.getDeltaY())); return true; }
            public void onShoveEnd(ShoveGestureDetector g) { log.append("E"); }
        });
        send(d, DOWN, 1, 100, 100);
        send(d, PDOWN, 1, 100, 100, 150, 200);
        send(d, MOVE, 1, 100, 120, 150, 220);
        // This pair is 50 px apart across and 100 px apart down, far from horizontal, so the 20 px
        // downward move starts no shove. The single-finger move after it starts none either.
        send(d, PUP, 1, 100, 120, 150, 220);
        send(d, UP, 1, 100, 120);
        send(d, DOWN, 1, 100, 100);
        send(d, MOVE, 1, 100, 130);
        send(d, UP, 1, 100, 130);
        assertEquals("", log.toString());

        send(d, DOWN, 1, 100, 200);
        send(d, PDOWN, 1, 100, 200, 200, 210);
        send(d, MOVE, 1, 100, 200.3f, 200, 210.3f);
        send(d, MOVE, 0.5f, 100, 230, 200, 240);
        send(d, MOVE, 1, 100, 206, 200, 216);
        send(d, PUP, 1, 100, 206, 200, 216);
        // This pair is 100 px apart across and only 10 px down. Its mid-y goes from 205 to 211, so
        // getDeltaY rounds to 6, and the 0.5-pressure move is skipped.
        assertEquals("BS6E", log.toString());
    }

    /**
     * Each detector here is passed as a common.BaseGestureDetector, so one sender serves all
     * three.
     */
    private void send(common.BaseGestureDetector d, int action, float pressure, float... xy) {
        t += 10;
        d.onTouchEvent(event(t, action, pressure, xy));
    }

    static MotionEvent event(long time, int action, float pressure, float... xy) {
        // xy holds one x,y pair per pointer; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids match the indexes 0..n-1, and every pointer gets the same pressure.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = pressure;
        }
        // The down time is always 0. Meta state, button state, edge flags, device id and source
        // are 0, and x/y precision is 1.
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
