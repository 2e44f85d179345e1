package dialer;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.StateListAnimator;
import android.view.View;

/**
 * Press feedback for a button: while pressed it shrinks a little and dims, and it springs back on
 * release. The upgrade screens attach it to their buttons; clicks are handled as before.
 */
public final class ClickEffects {
    private static final float PRESSED_SCALE = 0.96f;
    private static final float PRESSED_ALPHA = 0.85f;
    private static final long DURATION_MS = 100L;

    private ClickEffects() {
    }

    public static void attach(View view) {
        StateListAnimator animator = new StateListAnimator();
        animator.addState(new int[] {android.R.attr.state_pressed}, animateTo(view, PRESSED_SCALE, PRESSED_ALPHA));
        animator.addState(new int[0], animateTo(view, 1f, 1f));
        view.setStateListAnimator(animator);
    }

    private static ObjectAnimator animateTo(View view, float scale, float alpha) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale),
                PropertyValuesHolder.ofFloat(View.ALPHA, alpha)).setDuration(DURATION_MS);
    }
}
