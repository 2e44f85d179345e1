/*
 * Wraps one scrollable child, an ExpandableRecyclerView, inside a ViewPager2 and decides during
 * each gesture whether ancestors may intercept touches. It finds the pager after attachment by
 * walking up the view tree. On each touch it keeps the gesture for the child when the child is
 * expanded or can scroll along the drag. Otherwise it lets the pager and other ancestors take the
 * gesture. It never intercepts touches itself.
 */
package com.dalratia.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NestedScrollableHost extends FrameLayout {
    /**
     * Minimum movement in pixels, from ViewConfiguration, before a move counts as a drag; it stays
     * 0 until init runs.
     */
    public int touchSlop = 0;
    public ViewPager2 viewPager;

    public float initialX = 0.0f;
    public float initialY = 0.0f;


    public NestedScrollableHost(@NonNull Context context) {
        super(context);
        init(context);
    }


    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The parent chain is not available during construction, so the pager search waits for the
     * first pre-draw. The listener removes itself, and returning false cancels that one draw pass.
     */
    public final void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        if (viewPager == null) {
            getViewTreeObserver().
                    addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            findViewPager((View) getParent());
                            getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only adjusts the parent's permission to intercept and then returns the superclass
        // result, so this view does not intercept on its own.
        handleTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public final void handleTouchEvent(MotionEvent event) {
        if (viewPager == null) {
            return;
        }
        int orientation = viewPager.getOrientation();
        // When the child is not expanded and cannot scroll either way, no request is made and
        // ancestors handle the gesture as usual.
        if (isChildExpanded() || canScrollInOrientation(orientation, -1.0f) || canScrollInOrientation(orientation, 1.0f)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                initialX = event.getX();
                initialY = event.getY();
                // On touch down, ancestors are blocked until the first moves show which way the
                // drag goes.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isChildExpanded()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {

                    float dx = event.getX() - initialX;
                    float dy = event.getY() - initialY;
                    boolean isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL;


                    // Movement along the pager's axis is halved. For a horizontal pager with
                    // touchSlop 16, dx 30 and dy 20 give scaled values 15 and 20. That crosses the
                    // slop, and because dy dominates, ancestors are allowed to intercept.
                    float scaledDx = Math.abs(dx) * (isVpHorizontal ? .5f : 1f);
                    float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : .5f);

                    if (scaledDx > touchSlop || scaledDy > touchSlop) {
                        // True exactly when the dominant drag is perpendicular to the pager's
                        // axis.
                        if (isVpHorizontal == (scaledDy > scaledDx)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            // A drag along the pager axis stays with the child only while the
                            // child can scroll that way; at its edge, the pager gets the gesture.
                            if (canScrollInOrientation(orientation, isVpHorizontal ? dx : dy)) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires the first child to be an ExpandableRecyclerView; any other child type fails the
     * cast.
     */
    public final boolean isChildExpanded() {
        ExpandableRecyclerView list = (ExpandableRecyclerView) getChildAt(0);
        return list.isExpanded();
    }

    public final boolean canScrollInOrientation(int orientation, float delta) {
        // The delta is negated because a finger moving right or down reveals content at the start.
        // For example, delta 1.0 checks direction -1 and delta -1.0 checks direction 1.
        int direction = (int) -delta;
        View child = getChildAt(0);
        if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
            return child.canScrollHorizontally(direction);
        } else if (orientation == ViewPager2.ORIENTATION_VERTICAL) {
            return child.canScrollVertically(direction);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The search starts at the given view's parent, and init passes this host's parent, so the
     * walk begins at the grandparent. If no ViewPager2 is found, viewPager stays null and touch
     * handling becomes a no-op.
     */
    public void findViewPager(View view) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof ViewPager2)) {
            parent = parent.getParent();
        }
        viewPager = (ViewPager2) parent;
    }
}
