/*
 * A ViewPager that can ignore user swipes and can move to a page by driving a fake drag from a
 * ValueAnimator with a chosen duration. setCurrentItemSmooth begins a fake drag and stores the
 * animator, the target page and the pixels still to drag in fields. Each animation frame then
 * drags by the change since the previous frame. finishSmoothScroll tears this down whenever the
 * animation ends, a drag step fails, a new request starts or a non-move touch arrives. It drags
 * out the remaining distance, ends the fake drag and jumps to the target page if it was not
 * reached.
 */
package com.dalratia.dialer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

/**
 * The same as {@link ViewPager}, but swiping can be disabled.
 *
 * Also supports scrolling to a page through a fake drag with a custom duration.
 */
public class LockableViewPager extends ViewPager {

    /**
     * When true, both touch handlers return false, so the pager neither intercepts nor consumes
     * touches; setCurrentItem calls still change pages.
     */
    private boolean swipingLocked;
    private ValueAnimator smoothScrollAnimator;
    /**
     * -1 means no smooth scroll is in progress, and finishSmoothScroll then skips the final drag
     * and the jump.
     */
    private int smoothScrollTarget = -1;
    /**
     * Pixels of the animated distance not yet passed to fakeDragBy, with the same sign as the
     * distance.
     */
    private float smoothScrollRemaining;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * endFakeDrag may throw; on failure a fresh fake drag is started and ended, and a second
     * failure is swallowed so teardown in finishSmoothScroll continues.
     */
    private void endFakeDragSafely() {
        if (!isFakeDragging()) {
            return;
        }
        try {
            endFakeDrag();
        } catch (RuntimeException ignored) {
            if (beginFakeDrag()) {
                try {
                    endFakeDrag();
                } catch (RuntimeException ignored2) {
                }
            }
        }
    }

    private void finishSmoothScroll() {
        ValueAnimator animator = smoothScrollAnimator;
        int target = smoothScrollTarget;
        float remaining = smoothScrollRemaining;

        // Fields are cleared before cancel because cancelling a running animator fires
        // onAnimationEnd, and the listener's identity check must then return early instead of
        // re-entering.
        smoothScrollAnimator = null;
        smoothScrollTarget = -1;
        smoothScrollRemaining = 0f;

        if (animator != null) {
            animator.cancel();
        }
        // Drags the leftover in one step: a distance of -2160 that has reached -1500 leaves -660,
        // so fakeDragBy(660) is applied.
        if (target >= 0 && isFakeDragging() && remaining != 0f) {
            try {
                fakeDragBy(-remaining);
            } catch (RuntimeException ignored) {
            }
        }
        endFakeDragSafely();
        // Jumps without animation only if dragging did not land on the target and that index still
        // exists in the adapter.
        if (target >= 0
                && getCurrentItem() != target
                && getAdapter() != null
                && target < getAdapter().getCount()) {
            setCurrentItem(target, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down, up, cancel and pointer events end a running smooth scroll first, so the user's
        // gesture does not compete with the fake drag.
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE
                && (smoothScrollAnimator != null || isFakeDragging())) {
            finishSmoothScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isSwipingLocked() {
        return swipingLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipingLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipingLocked && super.onTouchEvent(event);
    }

    public void setCurrentItemSmooth(int rawItem, int durationMs) {
        // Any earlier scroll is finished before the current item is read, so it reflects where
        // that scroll landed.
        finishSmoothScroll();
        int item = rawItem;

        int currentItem = getCurrentItem();
        if (currentItem == item) {
            return;
        }

        int width = getWidth();
        // With no laid-out width, or if a fake drag cannot begin, the pager's own animated
        // setCurrentItem is used instead.
        if (width == 0 || !beginFakeDrag()) {
            setCurrentItem(item, true);
            return;
        }

        // From page 0 to page 2 at a width of 1080 this gives 2160; a move to an earlier page
        // gives a negative distance.
        float distance = (item - currentItem) * width;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, distance);
        smoothScrollAnimator = animator;
        smoothScrollTarget = item;
        smoothScrollRemaining = distance;

        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));

        // A one-element array lets the listener lambda keep the previous value between frames.
        float[] lastAnimatedValue = {0f};

        animator.addUpdateListener(animation -> {
            // Frames from an animator that has been replaced or cleared are ignored.
            if (smoothScrollAnimator != animator) {
                return;
            }

            float value = (float) animation.getAnimatedValue();
            float dragDelta = value - lastAnimatedValue[0];
            lastAnimatedValue[0] = value;
            smoothScrollRemaining = distance - value;

            if (isFakeDragging()) {
                try {
                    // Negated because a negative fakeDragBy offset moves toward later pages,
                    // matching a positive distance.
                    fakeDragBy(-dragDelta);
                } catch (RuntimeException ignored) {
                    finishSmoothScroll();
                }
            }
        });

        animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (smoothScrollAnimator != animator) {
                            return;
                        }
                        finishSmoothScroll();
                    }
                });

        animator.start();
    }

    public void setSwipingLocked(boolean swipingLocked) {
        this.swipingLocked = swipingLocked;
    }
}
