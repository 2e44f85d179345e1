package app.dialer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;

/**
 * Custom ViewPager2 transformer that creates a card stack depth effect.
 * The current page keeps its full size, while the next page is held in
 * place behind it and scales up and fades in as it becomes current.
 *
 * <ul>
 *   <li>Next page peeks at 50 % alpha, scale 0.75</li>
 *   <li>Pages further away are hidden</li>
 * </ul>
 */
public class CardStackPageTransformer implements ViewPager2.PageTransformer {

    // Fade the next page from this alpha to fully opaque
    public static final float MIN_ALPHA = 0.5f;
    // Scale the next page up from this scale
    public static final float MIN_SCALE = 0.75f;

    public CardStackPageTransformer() {
        // Default constructor — stateless transformer (no fields to initialise)
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The width is needed to cancel the pager's own horizontal movement of the next page.
        int pageWidth = page.getWidth();

        // position is in page widths relative to the current page: 0 current, 1 next, -1 previous.
        if (position < -1) {
            // Page is fully off-screen to the left
            page.setAlpha(0f);
        } else if (position <= 0) {
            // Current page — this is the top card in the stack
            page.setAlpha(1f);
            // Reset here because the same view may have been shrunk and pushed back while it was
            // the next page.
            page.setTranslationX(0f);
            page.setTranslationZ(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // Next page — fading in behind the current card
            // Fade from MIN_ALPHA at right edge to 1.0 at settled position
            page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));

            // Counter the pager's scroll so the next page stays in place behind the current card
            page.setTranslationX(-position * pageWidth);
            // Place the next page behind the current card
            page.setTranslationZ(-1f);
            // Scale up from MIN_SCALE to 1.0 as the page settles
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // At position 0.5: alpha 0.75, scale 0.875, shifted back by half the width; at 1:
            // alpha 0.5, scale 0.75, a full width.
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // Page is more than one step ahead — invisible
            page.setAlpha(0f);
        }
    }
}
