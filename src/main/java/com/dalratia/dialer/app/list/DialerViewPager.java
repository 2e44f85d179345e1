package com.dalratia.dialer.app.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager for viewing tabbed Dialer pages.
 */
public class DialerViewPager extends ViewPager
    implements DialerViewPagerTouchHelper.Listener {
    private static final String TAG = DialerViewPager.class.getSimpleName();

    private DialerViewPagerTouchHelper touchHelper;

    private boolean enableSwipingPages = false;

    private OnOverscrollListener overscrollListener;

    public DialerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper gets this pager as both its host and its listener. It starts a swipe only
        // while this pager reports no leftward scroll, and only within 35° of horizontal.
        touchHelper = new DialerViewPagerTouchHelper(this, this);
        touchHelper.setEdgeOnly(true);
        touchHelper.setMaxAngleDeg(35f);
    }

    /**
     * The helper's edge-only check calls this method. While page swiping is off, this returns
     * false, so that check always passes.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Disable page dragging when swipingPages is false
        if (!enableSwipingPages) {
            return false;
        }
        return super.canScrollHorizontally(direction);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // First, let the right-swipe helper decide
        if (touchHelper.onInterceptTouchEvent(ev)) {
            return true;
        }
        // Fallback to default ViewPager behavior if swiping pages enabled
        return enableSwipingPages && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onRightSwipeEnd(boolean cancelled, MotionEvent ev) {
        // Start, progress and end all pass the event to the overscroll listener. That listener
        // must be set before touches arrive.
        overscrollListener.onOverscrollTouchEvent(ev);
    }

    @Override
    public void onRightSwipeProgress(float dragPx, MotionEvent ev) {
        overscrollListener.onOverscrollTouchEvent(ev);
    }

    @Override
    public void onRightSwipeStart(MotionEvent ev) {
        // Forward the synthesized DOWN event to the overscroll listener
        overscrollListener.onOverscrollTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the right-swipe helper consume first
        if (touchHelper.onTouchEvent(ev)) {
            return true;
        }
        // With swiping off, claiming DOWN keeps the rest of the stream coming here, so the helper
        // can still detect a swipe.
        return enableSwipingPages ? super.onTouchEvent(ev) : ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /**
     * Enables or disables swiping between pages in this view pager.
     *
     * @param enable Whether to allow swiping pages.
     */
    public void setEnableSwipingPages(boolean enable) {
        enableSwipingPages = enable;
    }

    public void setOnOverscrollListener(OnOverscrollListener listener) {
        overscrollListener = listener;
    }

    public interface OnOverscrollListener {
        boolean onOverscrollTouchEvent(MotionEvent event);
    }
}
