package com.dalratia.dialer.app.list;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch helper that detects a rightward horizontal swipe on a host view.
 *
 * Usage:
 *  - Forward the host's onInterceptTouchEvent and onTouchEvent calls to this helper instance.
 *  - Provide a Listener to receive start, progress and end callbacks.
 */
public final class DialerViewPagerTouchHelper {

    /**
     * Callbacks to drive UI reactions to swipe progress and lifecycle.
     */
    public interface Listener {
        /** Called when a rightward swipe gesture begins (after slop threshold). */
        void onRightSwipeStart(MotionEvent event);
        /** Called continuously as the finger drags to the right. dragPx is px offset. */
        void onRightSwipeProgress(float dragPx, MotionEvent event);
        /** Called when the gesture ends. */
        void onRightSwipeEnd(boolean cancelled, MotionEvent event);
    }

    private final View host;
    private final Listener listener;
    /**
     * Touch slop in pixels, scaled for screen density.
     */
    private final int touchSlop;

    // Track an in-progress gesture
    private boolean tracking;          // true after ACTION_DOWN until gesture decided
    private boolean intercepting;      // true once we decided to take over and dispatch to us
    private float downX, downY;

    // Configurable behavior
    private boolean edgeOnly = true;
    /**
     * When this is false, both hooks return false and leave the tracking state untouched.
     */
    private boolean enabled = true;
    private float maxAngleDeg = 30f;

    public DialerViewPagerTouchHelper(View hostView, Listener listener) {
        this.host = hostView;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(hostView.getContext()).getScaledTouchSlop();
    }

    /**
     * Returns a new event with the action replaced. The passed event keeps its own action.
     */
    private static MotionEvent cloneEvent(MotionEvent me, int actionOverride) {
        MotionEvent cloned = MotionEvent.obtain(me);
        cloned.setAction(actionOverride);
        return cloned;
    }

    /**
     * Becomes true when a swipe starts. It is cleared by UP, CANCEL or reset().
     */
    public boolean isIntercepting() {
        return intercepting;
    }

    /**
     * Hook from View.onInterceptTouchEvent.
     * Returns true when the parent should stop delivering the stream to children and call onTouchEvent here.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }

        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                intercepting = false;
                // Clears any disallow request left from an earlier swipe, so the parent can
                // intercept this new gesture.
                host.getParent().requestDisallowInterceptTouchEvent(false);
                return false; // allow children to see DOWN first

            case MotionEvent.ACTION_MOVE:
                if (!tracking) return false;
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                float ax = Math.abs(dx), ay = Math.abs(dy);

                if (ax < touchSlop && ay < touchSlop) {
                    // Not enough movement yet; wait.
                    return false;
                }

                // Decide if this is a right-directed horizontal swipe.
                boolean rightward = dx > 0;
                // This is the angle from horizontal, from 0 to 90 degrees. For example, dx=30 and
                // dy=15 give about 26.6°, which passes a 30° limit. dx=30 and dy=30 give 45°,
                // which fails it.
                boolean withinAngle = Math.toDegrees((float) Math.atan2(ay, ax)) <= maxAngleDeg;

                // Optional guard: only start if content can't scroll left
                boolean contentAtStart = !edgeOnly || host == null || !host.canScrollHorizontally(-1);

                // One failed check clears tracking. No later MOVE in this gesture can then start a
                // swipe here until the next DOWN.
                if (rightward && withinAngle && contentAtStart) {
                    intercepting = true;
                    // Prevent parent and children from intercepting subsequent touch events
                    host.getParent().requestDisallowInterceptTouchEvent(true);

                    // Begin progress immediately
                    listener.onRightSwipeStart(cloneEvent(ev, MotionEvent.ACTION_DOWN));
                    // Start receives a copy relabelled as DOWN at the current point. Progress then
                    // gets the raw event with a dx that is already positive.
                    listener.onRightSwipeProgress(dx, ev);
                    return true;
                } else {
                    // Not our gesture; let the child handle it
                    tracking = false;
                    return false;
                }


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gesture finished before we intercepted; stop tracking
                tracking = false;
                intercepting = false;
                return false;
        }
        return false;
    }

    /**
     * Hook from View.onTouchEvent.
     * Consume all events while intercepting so the view does not scroll/click.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }

        final int action = ev.getActionMasked();

        // If the swipe was not detected during interception,
        // re-detect the drag here with the same threshold and angle checks.
        if (!intercepting) {
            // This path runs when the host's onTouchEvent sees the stream without interception.
            // For example, this happens when no child consumed DOWN.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // just mirror DOWN and continue
                    downX = ev.getX();
                    downY = ev.getY();
                    tracking = true;
                    // do not dispatch; return false so parent chooses behavior
                    return false;

                case MotionEvent.ACTION_MOVE:
                    if (tracking) {
                        float dx = ev.getX() - downX;
                        float dy = ev.getY() - downY;
                        float ax = Math.abs(dx), ay = Math.abs(dy);
                        boolean rightward = dx > 0;
                        boolean withinAngle = Math.toDegrees((float) Math.atan2(ay, ax)) <= maxAngleDeg;
                        boolean contentAtStart = !edgeOnly || host == null || !host.canScrollHorizontally(-1);
                        // Unlike the intercept path, a failed MOVE keeps tracking set, so any
                        // later MOVE can still start the swipe.
                        boolean movedEnough = ax >= touchSlop || ay >= touchSlop;

                        if (movedEnough && rightward && withinAngle && contentAtStart) {
                            intercepting = true;
                            host.getParent().requestDisallowInterceptTouchEvent(true);
                            listener.onRightSwipeStart(cloneEvent(ev, MotionEvent.ACTION_DOWN));
                            listener.onRightSwipeProgress(Math.max(0f, dx), ev);
                            return true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    intercepting = false;
                    return false;
            }
            // Reached only by a MOVE that did not start a swipe. Such a MOVE is left unconsumed.
            if (!intercepting) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Clamped at 0, so dragging back left of the down point reports 0 rather than a
                // negative offset.
                float dx = Math.max(0f, ev.getX() - downX);
                listener.onRightSwipeProgress(dx, ev);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean cancelled = action == MotionEvent.ACTION_CANCEL;
                listener.onRightSwipeEnd(cancelled, ev);
                intercepting = false;
                tracking = false;
                return true;
            }
            case MotionEvent.ACTION_DOWN:
                // Already handled in intercept phase
                return true;
        }
        // Any other action, such as an extra pointer going down, is consumed while a swipe is in
        // progress.
        return true;
    }

    /** Reset state if you need to reuse the helper. */
    public void reset() {
        intercepting = false;
        tracking = false;
    }

    public void setEdgeOnly(boolean edgeOnly) {
        this.edgeOnly = edgeOnly;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxAngleDeg(float maxAngleDeg) {
        // The angle has a floor of 5°. For example, setMaxAngleDeg(2) stores 5.
        this.maxAngleDeg = Math.max(5f, maxAngleDeg);
    }
}
