package com.dalratia.app.ui.jalravik;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.jalravik.BlurEffect;
import app.jalravik.DimmingEffect;
import app.jalravik.EffectManager;
import app.jalravik.ScaleEffect;
import app.ui.binding.JalraVikBinding;
import logging.Logger2;

/**
 * The slide-over sheet: a window of its own over the activity (layout slide_over). Behind the sheet
 * it shows a screenshot of the activity that is blurred, scaled down and dimmed as the sheet comes
 * in from the left. Edge drags (JalraVikTouchHandler) and the animator drive one progress, 0 closed
 * and 1 open. While closed the window stays attached but hidden, so it takes no touches.
 */
public class JalraVikEffectsWindow implements JalraVikTouchHandler.Listener, JalraVikAnimator.Callback {

    public static final String TAG = "JalraVikEffectsWindow";

    public final Activity activity;
    public final JalraVikBinding binding;
    public final EffectManager effectManager = new EffectManager();
    public final BlurEffect blurEffect;
    public final JalraVikAnimator animator = new JalraVikAnimator(this);

    public boolean attached;
    public boolean open;
    public float progress;

    public JalraVikEffectsWindow(Activity activity) {
        this.activity = activity;
        binding = JalraVikBinding.inflate(LayoutInflater.from(activity));
        binding.getRoot().setCallback(this);
        binding.getRoot().setVisibility(View.GONE);

        blurEffect = new BlurEffect(activity, 24f, 1.0f);
        effectManager.addEffect(blurEffect);
        effectManager.addEffect(new ScaleEffect(0.9f, 1.0f, 0f, 1.0f));
        effectManager.addEffect(new DimmingEffect(activity, 0f, 1.0f));
        effectManager.initialize(binding.getRoot(), binding.sheetContainer, binding.backgroundEffectsContainer,
                binding.blackBackground, binding.blurredBackground, binding.lightBlurBackground,
                binding.mediumBlurBackground, binding.unblurredBackground, binding.dimmingOverlay);
        applyProgress(0f);
    }

    /**
     * Add the (hidden) sheet window to the activity's window manager, as a dialog is.
     */
    public void attachWindow() {
        if (attached) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        activity.getWindowManager().addView(binding.getRoot(), params);
        attached = true;
        Logger2.debug("Sheet window attached");
    }

    /**
     * Remove the sheet window; the sheet is closed after it.
     */
    public void detachWindow() {
        if (!attached) {
            return;
        }
        animator.cancelAnimation();
        activity.getWindowManager().removeViewImmediate(binding.getRoot());
        attached = false;
        applyProgress(0f);
        onFinished(false);
        Logger2.debug("Sheet window detached");
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    /**
     * On resume: the activity may have changed behind an open sheet, so its screenshot is taken again.
     */
    public void refresh() {
        effectManager.resetBlurCapture(blurEffect);
        if (binding.getRoot().getVisibility() == View.VISIBLE) {
            effectManager.setBlurVisible(blurEffect, false);
        }
    }

    /**
     * Animated close.
     */
    public void slideOut() {
        if (attached) {
            animator.animateTo(progress, false);
        }
    }

    public void slideInFast() {
        showEffects();
        animator.animateToFast(progress, true);
    }

    public void showWithoutAnimation() {
        showEffects();
        animator.cancelAnimation();
        applyProgress(1f);
        onFinished(true);
    }

    /**
     * Make the window visible over a fresh screenshot of the activity, if it is not already.
     */
    public final void showEffects() {
        attachWindow();
        if (binding.getRoot().getVisibility() != View.VISIBLE) {
            effectManager.setBlurVisible(blurEffect, true);
            binding.getRoot().setVisibility(View.VISIBLE);
        }
    }

    public final void applyProgress(float progress) {
        this.progress = progress;
        float width = activity.getResources().getDisplayMetrics().widthPixels;
        binding.sheetContainer.setTranslationX(-(1f - progress) * width);
        effectManager.dispatchProgress(progress);
    }

    @Override
    public void onDragStart() {
        animator.cancelAnimation();
        showEffects();
    }

    @Override
    public void onDragProgress(float progress) {
        applyProgress(progress);
    }

    @Override
    public void onSettle(boolean shouldOpen) {
        animator.animateTo(progress, shouldOpen);
    }

    @Override
    public void onProgress(float progress) {
        applyProgress(progress);
    }

    @Override
    public void onFinished(boolean open) {
        this.open = open;
        if (!open) {
            effectManager.hideEffectViews();
            binding.getRoot().setVisibility(View.GONE);
        }
    }
}
