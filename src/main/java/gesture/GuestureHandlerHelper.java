/*
 * Adapts android.view.GestureDetector to a GestureHandler. onTouchEvent feeds each event to a
 * detector built on first use. The detector calls the overrides here, and each one forwards to the
 * handler. A touch that ends also reaches the handler as onUp.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalratia.app.ApplicationImpl;

/**
 * Turns raw touch events into gestures (android.view.GestureDetector) and hands them to its
 * GestureHandler; the end of each touch is passed on as onUp.
 */
public class GuestureHandlerHelper extends GestureDetector.SimpleOnGestureListener {
    public GestureHandler listener;
    public GestureDetector detector;

    public void setListener(GestureHandler listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With no handler, nothing is detected and the event reports unhandled, so events from
        // here never reach the overrides with a null handler.
        if (listener == null) {
            return false;
        }
        if (detector == null) {
            detector = new GestureDetector(ApplicationImpl.getAppContext(), this);
        }
        boolean handled = detector.onTouchEvent(event);
        // onUp follows the detector, so the handler hears that event's gesture callbacks first; a
        // confirmed single tap can still arrive later, after the double-tap timeout.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onUp(event);
        }
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        listener.onDown(e);
        // Returning true makes onTouchEvent report each down event as handled.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return listener.onSingleTap(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return listener.onScroll(e2);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return listener.onFling(e2);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        listener.onLongPress(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        listener.onShowPress(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return listener.onDoubleTap(e);
    }
}
