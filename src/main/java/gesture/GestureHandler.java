package gesture;

import android.view.MotionEvent;

/** Receives the gestures GuestureHandlerHelper recognises, each with the event that ended it. */
public interface GestureHandler {
    void onDown(MotionEvent event);

    void onUp(MotionEvent event);

    boolean onSingleTap(MotionEvent event);

    boolean onScroll(MotionEvent event);

    boolean onFling(MotionEvent event);

    void onLongPress(MotionEvent event);

    void onShowPress(MotionEvent event);

    boolean onDoubleTap(MotionEvent event);
}
