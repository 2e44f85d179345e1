/*
 * Builds a horizontal row of tab items, one per pager page plus an optional keypad item, and
 * slides a glass highlight capsule under whichever item is selected. configure inflates the items
 * and fills pageForItem, which maps each child index to a pager position, with NO_PAGE marking the
 * keypad. Clicks go to the Listener when one is set, or else drive the ViewPager directly.
 * ViewPager callbacks, selectCurrentPage and selectKeypad mark the matching child as selected and
 * call movePillTo, which snaps or animates pillBounds. dispatchDraw paints the pill under the
 * children, and the pill exists only when onFinishInflate could create it.
 */
package com.dalratia.dialer.app.list;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalratia.app.R;
import com.dalratia.dialer.common.LogUtil;

public class IosTabBar extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * When set, page clicks are handed to onPageTabSelected and the bar leaves both the pager and
     * its own highlight unchanged.
     */
    public interface Listener {
        void onPageTabSelected(int pageId);
        void onKeypadSelected();
    }

    private ViewPager pager;
    private Listener listener;
    private int keypadItemIndex = -1;
    /**
     * Child index to pager position, with NO_PAGE for the keypad item; for example {0, NO_PAGE, 1,
     * 2}.
     */
    private int[] pageForItem = new int[0];

    private LiquidGlassDrawable pill;

    /**
     * pillBounds is what dispatchDraw paints, and pillStart and pillTarget are the ends of the
     * running animation.
     */
    private final Rect pillBounds = new Rect();
    private final Rect pillStart = new Rect();
    private final Rect pillTarget = new Rect();
    /**
     * Kept even when the pill cannot be placed yet, so onLayout can retry; pillPositioned is false
     * until a measured target is found.
     */
    private int selectedIndex = -1;
    private boolean pillPositioned;
    private ValueAnimator pillAnimator;

    private static final int NO_PAGE = -1;
    /**
     * One edge decelerates while the other accelerates, so the capsule stretches in the middle of
     * a move.
     */
    private static final DecelerateInterpolator PILL_LEAD = new DecelerateInterpolator(1.2f);
    private static final AccelerateInterpolator PILL_TRAIL = new AccelerateInterpolator(1.2f);
    private static final LinearInterpolator LINEAR = new LinearInterpolator();

    public IosTabBar(Context context) {
        this(context, null);
    }

    public IosTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Expects iconRes and labels to have at least pageIds.length entries, and keypadIndex to be
     * NO_PAGE or between 0 and pageIds.length. For example, pageIds {0,1,2} with keypadIndex 1
     * gives four items and pageForItem {0, NO_PAGE, 1, 2}.
     */
    public void configure(ViewPager pager, int[] pageIds, int[] iconRes, CharSequence[] labels, int keypadIndex) {
        this.pager = pager;
        // Clears earlier items so configure can be called again.
        removeAllViews();

        int itemCount = pageIds.length + (keypadIndex == NO_PAGE ? 0 : 1);
        pageForItem = new int[itemCount];
        keypadItemIndex = keypadIndex;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int pageIndex = 0;
        for (int index = 0; index < itemCount; index++) {
            boolean isKeypad = (index == keypadIndex);
            int icon = isKeypad ? R.drawable.ic_ios_tab_keypad : iconRes[pageIndex];
            CharSequence label = isKeypad
                    ? getContext().getString(R.string.ios_tab_keypad) : labels[pageIndex];
            pageForItem[index] = isKeypad ? NO_PAGE : pageIds[pageIndex];
            // pageIndex advances only on page items, so the arrays skip the keypad slot.
            if (!isKeypad) {
                pageIndex++;
            }
            addItem(inflater, icon, label, index);
        }

        if (this.pager != null) {
            setSelectedItemForPage(this.pager.getCurrentItem());
        }
    }

    private void addItem(LayoutInflater inflater, int iconRes, CharSequence label, int index) {
        View item = inflater.inflate(R.layout.ios_tab_bar_item, this, false);
        // When the pill draws the highlight, the item's own background is dropped.
        if (pill != null) {
            item.setBackground(null);
        }
        ((ImageView) item.findViewById(R.id.ios_tab_icon)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.ios_tab_label)).setText(label);
        item.setContentDescription(label);
        item.setOnClickListener(v -> {
            // Reads the map at click time through the captured index.
            int pageId = pageForItem[index];
            if (pageId == NO_PAGE) {
                selectItem(index);
                if (listener != null) {
                    listener.onKeypadSelected();
                }
            } else if (listener != null) {
                listener.onPageTabSelected(pageId);
            } else if (pager != null) {
                if (pager.getCurrentItem() == pageId) {
                    setSelectedItemForPage(pageId);
                }
                pager.setCurrentItem(pageId);
            }
        });
        addView(item);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void selectCurrentPage() {
        if (pager != null) {
            setSelectedItemForPage(pager.getCurrentItem());
        }
    }

    public void selectKeypad() {
        selectItem(keypadItemIndex);
    }

    private void setSelectedItemForPage(int pageId) {
        int newSelected = NO_PAGE;
        // Bounded by both counts in case the children and the map differ in length.
        for (int i = 0; i < getChildCount() && i < pageForItem.length; i++) {
            boolean selected = pageForItem[i] == pageId;
            getChildAt(i).setSelected(selected);
            if (selected) {
                newSelected = i;
            }
        }
        // If no item matches, newSelected stays NO_PAGE, every item is deselected, and movePillTo
        // leaves pillBounds where it was.
        movePillTo(newSelected, true);
    }

    private void selectItem(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        movePillTo(index, true);
    }

    private void movePillTo(int newIndex, boolean animated) {
        if (pill == null) {
            return;
        }
        // Recorded before the size checks so onLayout can reposition the pill later.
        selectedIndex = newIndex;

        View target = newIndex >= 0 && newIndex < getChildCount()
                ? getChildAt(newIndex) : null;
        // A zero width means the target has not been laid out yet, so placement waits for
        // onLayout.
        if (target == null || target.getWidth() == 0) {
            pillPositioned = false;
            return;
        }

        pillTarget.set(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        pillPositioned = true;
        // Cancelling first means a new move starts from wherever the previous animation left
        // pillBounds.
        if (pillAnimator != null) {
            pillAnimator.cancel();
        }
        // On the first placement, when pillBounds is still empty, the pill snaps into place
        // instead of growing from nothing.
        if (!animated || pillBounds.isEmpty()) {
            pillBounds.set(pillTarget);
            invalidate();
            return;
        }

        pillStart.set(pillBounds);
        boolean movingRight = pillTarget.centerX() >= pillStart.centerX();
        pillAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The animator runs linearly, and each edge is eased separately by PILL_LEAD or
        // PILL_TRAIL. Example: moving right from 0..100 to 100..200, at progress 0.5 lead is about
        // 0.81 and trail about 0.19, giving bounds 19..181.
        pillAnimator.setDuration(340L);
        pillAnimator.setInterpolator(LINEAR);
        pillAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            float leadProgress = PILL_LEAD.getInterpolation(progress);
            float trailProgress = PILL_TRAIL.getInterpolation(progress);
            // The edge in the direction of travel leads, the opposite edge trails behind.
            float rightProgress = movingRight ? leadProgress : trailProgress;
            float leftEdgeProgress = movingRight ? trailProgress : leadProgress;

            pillBounds.set(
                    Math.round(pillStart.left + (pillTarget.left - pillStart.left) * leftEdgeProgress),
                    Math.round(pillStart.top + (pillTarget.top - pillStart.top) * progress),
                    Math.round(pillStart.right + (pillTarget.right - pillStart.right) * rightProgress),
                    Math.round(pillStart.bottom + (pillTarget.bottom - pillStart.bottom) * progress));
            invalidate();
        });
        pillAnimator.start();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // RuntimeShader first exists in API 33, so older devices keep the default background and
        // get no pill.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        try {
            // The capsule radius is 30dp for the bar background and 24dp for the pill. If either
            // constructor throws, pill stays null and the items keep their inflated backgrounds.
            setBackground(new LiquidGlassDrawable(density * 30f,
                    0.12f, 0.12f, 0.13f, 0.48f, 0f, 1.0f));
            pill = new LiquidGlassDrawable(density * 24f,
                    0.86f, 0.88f, 0.92f, 0.26f, 0f, 1.3f);
        } catch (Throwable failure) {
            pill = null;
            LogUtil.e("IosTabBar.onFinishInflate", "liquid glass unavailable, keeping capsule", failure);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Snaps without animation when the layout changed or an earlier placement had no measured
        // target.
        if (pill != null && selectedIndex != NO_PAGE
                && (changed || !pillPositioned)) {
            movePillTo(selectedIndex, false);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before super so the icons and labels sit on top of the pill.
        if (pill != null && !pillBounds.isEmpty()) {
            pill.setBounds(pillBounds);
            pill.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedItemForPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
