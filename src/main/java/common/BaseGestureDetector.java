/*
 * Base for touch gesture detectors. onTouchEvent routes each event to one of two subclass hooks,
 * depending on whether a gesture is in progress, and always reports the event as consumed.
 * Subclasses set gestureInProgress and previousEvent; updateStateByEvent then derives the time gap
 * and the pressures from the stored event, and resetState recycles that event and ends the
 * gesture.
 */
package common;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {

    protected final Context context;
    protected boolean gestureInProgress;
    protected MotionEvent previousEvent;
    protected float currentPressure;
    protected float previousPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int actionCode = event.getActionMasked();
        if (gestureInProgress) {
            handleInProgressEvent(actionCode, event);
        } else {
            handleStartProgressEvent(actionCode, event);
        }
        return true;
    }

    protected abstract void handleStartProgressEvent(int actionCode, MotionEvent event);

    protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

    protected void updateStateByEvent(MotionEvent event) {
        final MotionEvent prev = previousEvent;
        // Needs previousEvent to be set first, or this throws. timeDelta is the gap between the
        // two event times, in milliseconds.
        timeDelta = event.getEventTime() - prev.getEventTime();
        currentPressure = event.getPressure(event.getActionIndex());
        previousPressure = prev.getPressure(prev.getActionIndex());
    }

    protected void resetState() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        gestureInProgress = false;
    }
}
