package com.dalratia.app.ui.jalravik;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Tracks edge swipe gestures and reports drag start, progress and settling to a {@link Listener}.
 */
public class JalraVikTouchHandler {
    
    
    public static final String TAG = "JalraVikTouchHandler";
    
    /**
     * The activity passed fixes activity and touchSlop. A getInstance call with another activity
     * replaces this instance with a new one bound to that activity.
     */
    public static JalraVikTouchHandler INSTANCE;
    
    public Activity activity;
    public Listener listener;
    /**
     * Read in the constructor and again at each drag start; used as the divisor for progress.
     */
    public float screenWidth;
    
    // Touch tracking
    public float downX;
    public float currentX;
    public boolean dragging = false;
    public boolean tracking = false;  // Track if we're currently tracking a touch
    public float initialX;
    public float initialY;
    public float dragStartX;  // X coordinate where the drag started
    public final int touchSlop;
    
    /**
     * Applies only when closed; an open sheet stays open only above 0.8.
     */
    public static final float SETTLE_THRESHOLD = 0.3f;
    /**
     * Matches the 30dp band excluded from system gestures in JalraVikTouchInterceptView.
     */
    public static final int EDGE_WIDTH_DP = 30;
    public static final int SLOP_DP = 10;
    public static final float DIRECTION_RATIO = 0.5f;
    
    public JalraVikTouchHandler(Activity activity) {
        this.activity = activity;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }
    
    public static synchronized JalraVikTouchHandler getInstance(Activity activity) {
        if (INSTANCE == null || INSTANCE.activity != activity) {
            INSTANCE = new JalraVikTouchHandler(activity);
        }
        return INSTANCE;
    }
    
    /**
     * Set the continuous drag callback
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    
    /**
     * @return boolean whether a drag is occurring.
     */
    public boolean isDragging() {
        return dragging;
    }
    
    /**
     * Get the current continuous drag callback
     */
    public Listener getListener() {
        return listener;
    }
    
    /**
     * Check if a touch coordinate is within the edge region.
     */
    public boolean isInEdge(float x) {
        // Strictly less than; e.g. at density 3, x from 0 up to 89.99 counts.
        int edgeWidthPx = dpToPx(EDGE_WIDTH_DP);
        return x < edgeWidthPx;
    }
    
    /**
     * Check if we should intercept this touch event.
     * Intercepts a clear horizontal swipe that did not start on a clickable view.
     *
     * @return true if we should intercept (start tracking)
     */
    public boolean shouldInterceptTouch(ViewGroup parent, MotionEvent event) {
        // Masking removes pointer-index bits, so secondary-pointer actions land in default.
        int action = event.getAction() & MotionEvent.ACTION_MASK;


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                tracking = true;
                return false;  // Don't intercept down, let children handle clicks

            case MotionEvent.ACTION_MOVE:
                // A MOVE with no DOWN since the last UP or CANCEL is ignored.
                if (!tracking) return false;

                float overallDx = event.getX() - initialX;
                float overallDy = event.getY() - initialY;
                float overallAdx = Math.abs(overallDx);
                float overallAdy = Math.abs(overallDy);

                // Skip until movement exceeds touch slop threshold
                if (overallAdx <= touchSlop && overallAdy <= touchSlop) {
                    // Both axes must stay within the system touch slop; crossing either one moves
                    // on to the checks below.
                    return false;
                }

                // Only intercept when the gesture is a clear horizontal swipe.
                // Require both: dx > dy (horizontal dominance) AND dx > slop (exceeds touch threshold).
                // This means a gesture with dx=10, dy=10 (45 deg) won't trigger.
                boolean isHorizontalSwipe = overallAdx > overallAdy && overallAdx > dpToPx(SLOP_DP);

                // Direction ratio: vertical movement must be less than half the horizontal movement
                boolean isLessThanDirectionRatio = overallAdy < overallAdx * DIRECTION_RATIO;
                
                // Checks what lies under the DOWN point, not the current one, and runs on every
                // move past slop.
                boolean canGestureStart = canStartGesture(parent, initialX, initialY);
                
                return isHorizontalSwipe && isLessThanDirectionRatio && canGestureStart;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;

            default:
                return false;
        }
    }
    
    /**
     * Handle touch events directly.
     * @return true if the event was consumed
     */
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event, false);
    }

    /**
     * Handle a touch event.
     * @param isExternalTouch true for touches forwarded from outside the view; progress then catches up faster
     * @return true if the event was consumed
     */
    public boolean handleTouch(MotionEvent event, boolean isExternalTouch) {
        // Unmasked, so multi-pointer actions carry index bits and fall into default, returning
        // false.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragStartX = downX;
                currentX = downX;
                dragging = false;
                return true;  // Consume down to track the gesture

            // After the parent intercepts mid-gesture no DOWN arrives here; downX then comes from
            // the DOWN that onDispatchTouch saw.
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                float dx = currentX - downX;

                // The threshold is 10dp in either direction, independent of the system touch slop.
                if (!dragging && Math.abs(dx) > dpToPx(SLOP_DP)) {
                    dragging = true;
                    // Progress is measured from the down point, not from where slop was crossed.
                    dragStartX = downX;
                    screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                    if (listener != null) {
                        listener.onDragStart();
                    }
                }

                if (dragging) {
                    float progress = computeProgress(currentX - dragStartX, currentX, isExternalTouch);
                    // listener must be non-null once dragging, both here and in computeProgress.
                    listener.onDragProgress(progress);
                    return true;  // Consume while dragging
                }

                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Cleared before the callback, so a listener that checks isDragging sees the
                    // drag as ended.
                    dragging = false;
                    // Uses the last MOVE position; the UP event's own coordinates are not read.
                    float progress = computeProgress(currentX - dragStartX, currentX, isExternalTouch);

                    boolean shouldSettleOpen = shouldSettleOpen(progress);
                    listener.onSettle(shouldSettleOpen);
                    return true;
                }

                return false;

            default:
                return false;
        }
    }
    
    /**
     * Called from dispatchTouchEvent to track all touch events.
     * This is used for observation only, doesn't consume events.
     */
    public void onDispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            currentX = downX;
            // A new DOWN drops any drag left over from a gesture that never saw UP or CANCEL.
            dragging = false;  // Reset drag state on new touch
        }
    }
    
    /**
     * Compute continuous progress based on drag distance.
     * Handles both slide-in (from closed state) and slide-out (from open state) scenarios.
     *
     * Two modes of operation:
     * 1. Closed state: dragDelta maps to progress, with catch-up towards the touch position
     * 2. Open state: dragDelta (delta movement) maps to progress from 1.0 down to 0.0
     *
     * @param dragDelta The delta of touch movement
     * @param currentTouchX The current touch X position
     * @param isExternalTouch true for external touches, which catch up faster
     * @return Animation progress (0.0 to 1.0)
     */
    public final float computeProgress(float dragDelta, float currentTouchX, boolean isExternalTouch) {
        if (listener.isOpen()) {
            // Open state: progress decreases from 1.0 (open) as dragDelta becomes negative
            
            float progress = (screenWidth + dragDelta) / screenWidth;

            // E.g. screenWidth 1080 and dragDelta -270 give 0.75; rightward drags clamp to 1.
            progress = Math.max(0.0f, Math.min(1.0f, progress));
            return progress;
        } else {
            // Closed state: progress goes from 0.0 (closed) to 1.0 (open)
            float gestureX = dragDelta;  // gestureX = dragDelta in closed state
            
            float progress = gestureX/screenWidth;;


            progress = Math.max(0.0f, Math.min(1.0f, progress));
            
            // Apply catch-up behavior:
            // progressWidth: how much of the screen progress has covered
            // When progressWidth is below the touch position plus 50dp, progress is lagging behind the finger
            int catchUpOffsetDp = 50;
            // E.g. width 1080, density 3 (150px), down at 20 and touch at 320: delta 300 gives
            // 0.278; the cap is 470/1080 = 0.435. Normal touch gives 1.139 × 0.278 = 0.316;
            // external gives 0.556, capped at 0.435.
            float catchUpOffsetPx = dpToPx(catchUpOffsetDp);
            float maxProgressWidth = Math.min(screenWidth, currentTouchX + catchUpOffsetPx);
            float progressWidth = progress * screenWidth;
            if (progressWidth < maxProgressWidth) {
                if(isExternalTouch){
                    progress = Math.max(0.0f, Math.min(maxProgressWidth/screenWidth, 2*gestureX/screenWidth));
                }
                else {
                    float smoothFactor = 1.0f + (progress * 0.5f);// Start at 1.0x, accelerate to 1.5x as progress increases
                    progress = Math.max(0.0f, Math.min(maxProgressWidth/screenWidth, smoothFactor*gestureX/screenWidth));
                }
            }
            
            
            return progress;
        }
    }
    
    /**
     * Open needs above 0.8, so dragging back more than 20% of the width closes. Closed needs above
     * 0.3.
     */
    public final boolean shouldSettleOpen(float progress) {
        if (listener.isOpen()) {
            return progress > 0.8f;
        } else {
            return progress > SETTLE_THRESHOLD;
        }
    }
    
    /**
     * Truncates; e.g. 10dp at density 2.625 is 26px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }
    
    /**
     * Check that no clickable view lies at the given coordinates.
     * Walks up from the touched view to the given parent.
     */
    public final boolean canStartGesture(ViewGroup parent, float x, float y) {
        // Nothing visible at the point means the gesture may start. The walk stops below parent,
        // so parent's own clickability is not checked.
        View touchedView = findTouchedView(parent, x, y);
        if (touchedView == null) {
            return true;
        }
        
        View currentView = touchedView;
        
        while (currentView != null) {
            if (currentView.isClickable()) {
                return false;
            }
            
            if (!(currentView.getParent() instanceof View)) {
                break;
            }
            View parentView = (View) currentView.getParent();
            if (parentView != parent) {
                currentView = parentView;
            } else {
                break;
            }
        }
        
        return true;
    }
    
    /**
     * Find the deepest touched view in the view hierarchy at the given coordinates.
     * 
     * @param parent The view to search within
     * @param x X coordinate in parent's coordinate system
     * @param y Y coordinate in parent's coordinate system
     * @return The deepest touched view, or null if none found
     */
    public final View findTouchedView(ViewGroup parent, float x, float y) {
        // Walks from the last child down, so the last-added child wins where children overlap. A
        // hit ViewGroup with no hit child returns itself.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            
            // Skip views that can't be interacted with
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }

            float childX = x - child.getLeft();
            float childY = y - child.getTop();
            
            if (childX < 0 || childX >= child.getWidth() || 
                childY < 0 || childY >= child.getHeight()) {
                continue;
            }

            // Recursively check children
            
            if (child instanceof ViewGroup) {
                View deepTouched = findTouchedView((ViewGroup) child, childX, childY);
                if (deepTouched != null) {
                    return deepTouched;
                }
            }
            
            return child;
        }
        return null;
    }

    /**
     * Continuous callback interface for mask and drag events
     */
    public interface Listener {
        /**
         * Called when drag starts
         */
        void onDragStart();
        
        /**
         * Called continuously during drag with animation progress
         * Progress is from 0.0 (collapsed) to 1.0 (expanded)
         */
        void onDragProgress(float progress);
        
        /**
         * Called when drag ends
         * @param shouldOpen True if drawer should settle open, false if closed
         */
        void onSettle(boolean shouldOpen);
        
        /**
         * Check if the drawer is currently open (mask visible)
         */
        boolean isOpen();
    }
}
