package com.dalratia.app.ui.jalravik;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import logging.Logger2;

/**
 * Impl for the slide-over interface: sets up the sheet window and the edge touch view
 * for an activity and forwards calls to the sheet window.
 */
public class JalraVikInterfaceImpl {
    
    
    public static final String TAG = "JalraVikInterfaceImpl";
    
    /**
     * This is the process-wide JalraVikTouchHandler singleton, shared with the touch view.
     */
    public JalraVikTouchHandler touchHandler;


    public JalraVikEffectsWindow window;
    public Activity activity; // Track which activity owns the window
    public JalraVikTouchInterceptView touchView;
    
    public void hideSheet() {
        if (window != null) {
            window.slideOut();
        }
    }
    
    /**
     * Create the sheet window for the given activity and add the edge touch view to
     * the given parent. Every call creates a new sheet and replaces the previous window and edge view.
     * @param from The Activity to which the sheet window is to be bound to
     * @param parent The {@link ViewGroup} parent reference
     * @param edgeWidthDp Width of the edge touch region in DP
     */
    public void attach(Activity from, ViewGroup parent, int edgeWidthDp) {
        // Detach the previous window and remove the previous edge view
        if (window != null) {
            window.detachWindow();
            Logger2.info("Detached the replaced sheet window");
        }
        if (touchView != null && touchView.getParent() instanceof ViewGroup) {
            ((ViewGroup) touchView.getParent()).removeView(touchView);
        }
        
        window = new JalraVikEffectsWindow(from);
        this.activity = from; // Track which activity this window belongs to
        touchHandler = JalraVikTouchHandler.getInstance(from);
        // This replaces whatever listener the shared handler had, including one set by an earlier
        // attach.
        touchHandler.setListener(window);
        
        touchView = new JalraVikTouchInterceptView(from);
        // Sets the same window again as the listener on the same shared handler.
        touchView.setCallback(window);

        // Convert dp to pixels for width
        float density = from.getResources().getDisplayMetrics().density;
        // E.g. edgeWidthDp 30 at density 3 gives 90px; the fraction is truncated.
        int widthPx = (int) (edgeWidthDp * density);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;

        parent.addView(touchView, params);

        Logger2.info("Complete slide-over setup completed successfully");
    }
    
    /**
     * @return {@code true} if the sheet is open; else {@code false}
     */
    public boolean isSheetShown() {
        return (window != null) && window.isOpen();
    }
    
    /**
     * @return {@code true} if the sheet window is attached; else {@code false}
     */
    public boolean isSheetAttached() {
        return (window != null && window.isAttached());
    }
    
    
    public void attachSheet() {
        if (window != null)
            window.attachWindow();
    }
    
    
    public void refreshSheet() {
        if (window != null) {
            window.refresh();
        }
    }
    
    
    /**
     * Attach the sheet window if needed and slide in fast.
     */
    public void reopenSheet() {
        if (null != window) {
            // The window must be attached before sliding in, or there is nothing on screen to
            // animate.
            if (!window.isAttached()) {
                window.attachWindow();
            }
            window.slideInFast();
        }
    }
    
    /**
     * Attach the sheet window if needed and show it without animation.
     */
    public void showSheetWithoutAnimation() {
        if (window != null) {
            if (!window.isAttached()) {
                window.attachWindow();
            }
            window.showWithoutAnimation();
        }
    }


    public void onActivityDetached(Activity a) {
        if (window == null)
            return; // no sheet, nothing to detach
        
        // A late detach from a replaced activity must not tear down the window that now belongs to
        // the new one.
        if (a != activity) {
            Logger2.info("Detach from a replaced activity ignored: the sheet belongs to the new one");
            return;
        }
        
        window.detachWindow();
    }

    
    /**
     * Forward an external touch to the internal touch handler
     * @return whether the event was handled
     */
    public boolean dispatchTouch(int action, float x, float y) {
        if (touchHandler != null) {
            // Attach the window if it's not already attached
            if (window != null && !window.isAttached()) {
                // Attaching happens before the touch is handled and whether or not it is consumed.
                window.attachWindow();
            }
            
            long now = System.currentTimeMillis();
            // Down time and event time are equal, and x and y are passed in unchanged.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // External touches use the faster catch-up in computeProgress.
            boolean handled = touchHandler.handleTouch(event, /* isExternalTouch = true */ true);
            event.recycle();
            return handled;
        }
        return false;
    }
    
}
