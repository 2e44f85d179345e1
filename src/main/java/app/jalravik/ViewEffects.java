package app.jalravik;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import logging.Logger2;

/**
 * Utility class for applying visual effects to views
 */
public class ViewEffects {
    public static final String TAG = "JalraVikEffectBlurViewEffects";

    /**
     * Apply rounded corners to an ImageView
     *
     * @param imageView The ImageView to apply rounded corners to
     * @param cornerRadiusDp The corner radius in dp
     * @param context The context for display metrics
     */
    public static void applyRoundCorners(ImageView imageView, float cornerRadiusDp, Context context) {
        if (imageView == null) {
            Logger2.warn("ImageView is null, cannot apply round corners");
            return;
        }

        // Converted once here, so a later density change is not reflected. For example, 16dp at
        // density 2.75 gives 44px.
        final float radiusPx = dpToPx(cornerRadiusDp, context);

        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current size each time the outline is computed, so the rounding
                // follows resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        // Without this, the outline only shapes shadows and the image content is not clipped.
        imageView.setClipToOutline(true);

        Logger2.debug("Applied round corners with radius: " + radiusPx + "px (" + cornerRadiusDp + "dp)");
    }

    /**
     * Convert dp to pixels
     *
     * @param dp Value in dp
     * @param context The context for display metrics
     * @return Value in pixels
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Convert pixels to dp
     *
     * @param px Value in pixels
     * @param context The context for display metrics
     * @return Value in dp
     */
    public static float pxToDp(float px, Context context) {
        // Inverse of dpToPx; both divide or multiply by the same density.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
