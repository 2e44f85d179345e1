package app.dialer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.LinearInterpolator;

import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;

/**
 * Autoscroll hint for ViewPager2 stack mode.
 *
 * Timeline:
 *   requestHint() → marks a hint as pending and tries to start it
 *   onResume()    → tryStartHint()
 *   tryStartHint  → posts startHint, which needs the pager to be idle & swipable
 *   User swipes   → markSwiped() prevents future hints
 *   Hint runs     → after a 2.5 s delay, the pager is fake-dragged towards the
 *                   next page in 3 humps of 5 % of its width (1.05 s total),
 *                   then the fake drag is ended
 */
public final class StackSwipeHint {

    /**
     * Once KEY_SWIPED is stored as true here, later instances read it in the constructor and never
     * show the hint.
     */
    public static final String PREFS_NAME      = "dialer_prefs";
    public static final String KEY_SWIPED       = "user_swiped_stack";

    public static final int   OSCILLATIONS      = 3;
    public static final float SWIPE_DISTANCE_FACTOR = 0.05f;
    public static final long  OSCILLATION_DURATION = 350L;
    /** Delay before the hint animation starts. */
    public static final long  START_DELAY       = 2_500L;

    /** Shared across instances; once set, no further hint is shown in this process. */
    public static boolean hintActive = false;
    public final ViewPager2 pager;
    public final Context    appContext;

    public boolean swiped       = false;
    public boolean pendingShow  = false;
    public boolean animating    = false;

    public StackSwipeHint(@NonNull ViewPager2 pager) {
        this.pager      = pager;
        this.appContext  = pager.getContext().getApplicationContext();

        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A swipe recorded in an earlier session suppresses the hint from the start.
        swiped = prefs.getBoolean(KEY_SWIPED, false);
    }

    // ── Public API ────────────────────────────────────────────────────────

    /** Mark the user as having manually swiped — permanently disables the hint. */
    public void markSwiped() {
        // Skips the write when already swiped; apply saves in the background.
        if (swiped) return;
        swiped = true;
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_SWIPED, true)
                .apply();
    }

    /** Call from onResume(). */
    public void onResume() {
        tryStartHint();
    }

    /** Request a hint; will be suppressed if the user has already swiped. */
    public void requestHint() {
        // A request is not a guarantee: startHint may still return early, leaving pendingShow set
        // for the next onResume.
        if (swiped || hintActive) return;
        pendingShow = true;
        tryStartHint();
    }

    // ── Internal ──────────────────────────────────────────────────────────

    public final void tryStartHint() {
        if (!pendingShow) return;
        // Drops the pending request once it can no longer be shown.
        if (swiped || hintActive) { pendingShow = false; return; }
        // Posted so the checks run after pending layout; before layout the width is still 0.
        pager.post(this::startHint);
    }

    public final void startHint() {
        if (swiped || hintActive) return;
        // Each early return here keeps pendingShow true, so the next onResume tries again.
        if (pager.getWidth() <= 0) return;
        if (pager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE) return;
        // Needs at least a second page to move towards.
        if (pager.getAdapter() == null || pager.getAdapter().getItemCount() < 2) return;
        if (!pager.isUserInputEnabled()) return;

        // The flags are set before the delayed start, so another request during the 2.5 s delay
        // can't start a second hint. hintActive is never cleared, so at most one hint runs per
        // process.
        pendingShow = false;
        hintActive = true;
        animating = true;

        // Negative; a width of 1080 px gives -54 px at each peak.
        final float distance     = -pager.getWidth() * SWIPE_DISTANCE_FACTOR;
        // A one-element array because the listener lambda may only capture effectively final
        // locals.
        final float[] lastOffset = {0f};

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        // 350 ms × 3 = 1050 ms, running after the 2500 ms delay.
        anim.setDuration(OSCILLATION_DURATION * OSCILLATIONS);
        anim.setStartDelay(START_DELAY);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            // Drag towards the next page in humps, returning to zero between each.
            float offset = distance
                    * (float) Math.abs(Math.sin(fraction * Math.PI * OSCILLATIONS));

            // Only the change since the last frame is passed, so the total moved equals offset.
            // |sin(fraction·3π)| is 0 at fractions 0, 1/3, 2/3 and 1 and peaks at 1/6, 1/2 and
            // 5/6, so the drag ends near zero.
            // The fake drag begins on the first frame, after the start delay.
            if (!pager.isFakeDragging() && !pager.beginFakeDrag()) return;
            pager.fakeDragBy(offset - lastOffset[0]);
            lastOffset[0] = offset;
        });
        // Both normal end and cancel finish through onHintEnded.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onHintEnded();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onHintEnded();
            }
        });
        anim.start();
    }

    /**
     * Fired when the hint animation finishes (or is cancelled).
     * Clears {@link #animating} and posts the end of the fake drag.
     */
    public final void onHintEnded() {
        // Only animating is cleared; hintActive stays set.
        animating = false;
        pager.post(this::endFakeDrag);
    }

    /**
     * Returns {@code true} while the hint animation is running.
     */
    public boolean isAnimating() {
        return animating;
    }

    public final void endFakeDrag() {
        if (pager.isFakeDragging()) {
            pager.endFakeDrag();
        }
    }

}
