package app.jalravik;

import android.view.View;

/**
 * One visual effect of the slide sheet: it picks the views it uses from the sheet layout, then
 * follows the sheet's progress (0 closed, 1 open).
 */
public abstract class SlideEffect {

    public abstract void bindViews(View rootView, View sheetContainer, View backgroundEffectsContainer, View blackBackground, View blurredBackground,
                                   View lightBlurBackground, View mediumBlurBackground, View unblurredBackground, View dimmingOverlay);

    public abstract void applyProgress(float progress);
}
