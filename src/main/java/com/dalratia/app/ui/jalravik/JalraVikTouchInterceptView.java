package com.dalratia.app.ui.jalravik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Custom FrameLayout that intercepts touch events in the edge region
 * and delegates slide-over tracking to JalraVikTouchHandler.
 * Also forwards the back key to the activity's back handling,
 * and sets up system gesture exclusion for edge touches.
 */
public class JalraVikTouchInterceptView extends FrameLayout {
    
    
    public static final String TAG = "JalraVikTouchInterceptView";
    /**
     * Null until setCallback gets a non-null listener; all touch overrides then fall through to
     * FrameLayout.
     */
    public JalraVikTouchHandler touchHandler;
    
    public JalraVikTouchInterceptView(Context context) {
        super(context);
        setupGestureExclusion();
    }
    
    public JalraVikTouchInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestureExclusion();
    }
    
    public JalraVikTouchInterceptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupGestureExclusion();
    }
    
    /**
     * Set up system gesture exclusion for edge touches.
     * This prevents system gestures (like back gesture) from being triggered
     * in the edge region where the slide-over functionality is active.
     */
    public final void setupGestureExclusion() {
        // System gesture exclusion is only available on Android 10 (API 29) and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // setSystemGestureExclusionRects does not exist below Q, and calling it there would
            // fail at runtime.
            return;
        }
        
        // Post to handle this after layout is complete
        post(() -> updateGestureExclusionRects());
    }
    
    /**
     * Update the system gesture exclusion rectangle: a 30dp wide band on the left edge,
     * at most 200dp high and vertically centered in the view.
     */
    public final void updateGestureExclusionRects() {
        // Posted once from the constructors, so it uses the size after the first layout; later
        // size changes do not re-run it here.
        List<Rect> exclusionRects = new ArrayList<>();
        
        // Convert the edge width and the band height from dp to pixels
        float density = getContext().getResources().getDisplayMetrics().density;
        int edgeWidthDp = JalraVikTouchHandler.EDGE_WIDTH_DP;
        int edgeWidthPx = (int) (edgeWidthDp * density);
        // E.g. at density 2.75 the band is 82px wide and 550px high; in a 1000px-high view top is
        // 225, and in a 400px view the height clamps to 400 with top 0.
        int exclusionHeightPx = (int) (density * 200.0f);
        if (getHeight() < exclusionHeightPx) {
            exclusionHeightPx = getHeight();
        }
        int top = (getHeight() - exclusionHeightPx) / 2;
        
        Rect leftEdge = new Rect(
            0, top,  // left and top
            edgeWidthPx, exclusionHeightPx + top  // right and bottom
        );
        
        exclusionRects.add(leftEdge);
        
        setSystemGestureExclusionRects(exclusionRects);
        Logger2.info("System gesture exclusion rects set up: " + edgeWidthDp + "dp=" + edgeWidthPx + "px, viewHeight=" + getHeight() + "px, viewWidth=" + getWidth() + "px");
        Logger2.info("Exclusion rect: left edge (0, 0, " + edgeWidthPx + ", " + getHeight() + ")");
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is acted on at ACTION_UP only, while its ACTION_DOWN still goes to super.
        // getContext() must be an Activity itself, not a wrapper, or the cast throws.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Logger2.debug("Back key pressed (dispatchKeyEvent)");
            ((Activity) getContext()).onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchHandler != null) {
            // The handler gets a copy, so it cannot alter the event dispatched below; finally
            // returns the copy to the pool even if the handler throws.
            MotionEvent eventCopy = MotionEvent.obtain(event);
            try {
                touchHandler.onDispatchTouch(eventCopy);
            } finally {
                eventCopy.recycle();
            }
        }
        // The handler only observes here, and dispatch always continues normally.
        return super.dispatchTouchEvent(event);
    }
    
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        if (touchHandler != null) {
            // Check if already dragging (to ensure move events are captured even after move out of edge)
            if (touchHandler.isDragging()) {
                return true;
            }
            
            // Check if we should start tracking a new edge gesture
            if (touchHandler.shouldInterceptTouch(this, ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        if (touchHandler != null) {
            // The handler consumes ACTION_DOWN, which keeps the rest of the gesture coming to this
            // view.
            boolean handled = touchHandler.onTouchEvent(event);
            if (handled) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Set the callback for handling mask and drag events
     */
    public void setCallback(JalraVikTouchHandler.Listener callback) {
        if (callback != null) {
            // getInstance returns one handler shared across the process, so this replaces any
            // other view's listener on it.
            touchHandler = JalraVikTouchHandler.getInstance((Activity) getContext());
            touchHandler.setListener(callback);
        } else {
            if (touchHandler != null) {
                // Clearing also removes the listener for every other view that shares the handler.
                touchHandler.setListener(null);
                touchHandler = null;
            }
        }
    }
}
