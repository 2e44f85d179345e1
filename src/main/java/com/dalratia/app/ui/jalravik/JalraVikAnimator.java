/*
 * Runs one ValueAnimator that moves a sheet's progress from its current value to 0 (closed) or 1
 * (open), reporting each frame and the final state to a Callback. animateTo and animateToFast both
 * cancel any running animation first, so the animator field holds at most one animator at a time.
 * They differ only in the multiplier applied to the distance-based duration. The end listener
 * clears animator and targetState only if its own animator is still current, and it calls
 * onFinished only when the run was not cancelled.
 */
package com.dalratia.app.ui.jalravik;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Handles slide-in/out animations for the sheet. Delegates progress updates
 * to a {@link Callback} and provides named timing constants.
 */
public class JalraVikAnimator {

    

    
    public static final String TAG = "JalraVikAnimator";

    // Animation timing
    public static final int ANIMATION_DURATION_MS = 300;
    /**
     * Floor for computeDuration, applied before the multipliers in animateTo and animateToFast.
     */
    public static final int MIN_DURATION_MS = 100;
    
    public interface Callback {
        /**
         * Called when animation progress updates
         * @param progress Animation progress (0.0 to 1.0)
         */
        void onProgress(float progress); 
        
        /**
         * Called when animation finishes
         * @param open True if animation was opening, false if closing
         */
        void onFinished(boolean open);
    }
    
    public Callback callback;
    public ValueAnimator animator;
    public Boolean targetState = null;  // null if not animating, true if opening, false if closing
    
    public JalraVikAnimator(Callback callback) {
        this.callback = callback;
    }
    
    /**
     * Duration is the distance-scaled base times four. For example, 0.5 to open gives 300 × 0.5 =
     * 150 ms, then 600 ms. The shortest run is 100 × 4 = 400 ms.
     */
    public void animateTo(float currentProgress,boolean open) {
        if (animator != null) {
            cancelAnimation();
        }
        
        float targetProgress = open ? 1.0f : 0.0f;
        targetState = open;  // Track target state
        
        long duration = computeDuration(currentProgress, targetProgress);
        duration*=4;
        
        animator = ValueAnimator.ofFloat(currentProgress, targetProgress);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator(4f));
        
        animator.addUpdateListener(this::onProgressUpdatedSlow);            
        
        animator.addListener(new AnimationEndListener(open));
        
        animator.start();
    }
    
    /**
     * Same steps as animateTo but with a multiplier of three, so 0.5 to open takes 450 ms and the
     * shortest run takes 300 ms.
     */
    public void animateToFast(float currentProgress,boolean open) {
        if (animator != null) {
            cancelAnimation();
        }
        
        float targetProgress = open ? 1.0f : 0.0f;
        targetState = open;  // Track target state
        
        long duration = computeDuration(currentProgress, targetProgress);
        duration*=3;
        
        animator = ValueAnimator.ofFloat(currentProgress, targetProgress);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator(4f));
        
        animator.addUpdateListener(this::onProgressUpdatedFast);
        
        animator.addListener(new AnimationEndListener(open));
        
        animator.start();
    }
    
    /**
     * Compute animation duration based on progress distance
     */
    public final long computeDuration(float currentProgress, float targetProgress) {
        float distance = Math.abs(targetProgress - currentProgress);
        // Distance is in progress units. For example, 0.2 to 0 gives 60 ms, which is raised to
        // MIN_DURATION_MS.
        return Math.max((long) (ANIMATION_DURATION_MS * distance), MIN_DURATION_MS);
    }
    
    /**
     * Cancel any ongoing animation
     */
    public void cancelAnimation() {
        if (animator != null) {
            // The fields are cleared before cancel because cancel makes the old listener run
            // onAnimationCancel and then onAnimationEnd. With animator already null, that end
            // handler leaves the fields alone, and being cancelled it does not call onFinished.
            ValueAnimator toCancel = animator;
            animator = null;
            targetState = null;
            toCancel.cancel();
        }
    }
    
    
    public class AnimationEndListener extends AnimatorListenerAdapter {
        public final boolean open;
        public boolean cancelled = false;
        
        public AnimationEndListener(boolean open) {
            this.open = open;
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            // Identity check: an animator that was replaced and ends late must not clear the
            // fields of the one that superseded it.
            if (animation == animator) {
                animator = null;
                targetState = null;
            }
            if (!cancelled) {
                callback.onFinished(open);
            }
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }
    }
    
    /**
     * Both update handlers pass the animated float to the callback unchanged.
     */
    public final void onProgressUpdatedSlow(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        callback.onProgress(progress);
    }
    
    public final void onProgressUpdatedFast(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        callback.onProgress(progress);
    }
}
