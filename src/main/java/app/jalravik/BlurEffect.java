package app.jalravik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import logging.Logger2;

/**
 * Effect: shows a screenshot of the activity behind the sheet, and fades a blurred copy over it
 * from 0% to 100% as progress goes from 0 to endProgress. The blur is a RenderEffect (API 31+);
 * below that the copy stays sharp.
 */
public class BlurEffect extends SlideEffect {
    public static final String TAG = "JalraVikEffectBlur";

    public final Activity activity;
    public final float blurRadiusDp;
    public final float endProgress;

    public View rootView;
    public ImageView blurredImage;
    public ImageView unblurredImage;
    public Bitmap screenshot;

    public BlurEffect(Activity activity, float blurRadiusDp, float endProgress) {
        this.activity = activity;
        this.blurRadiusDp = blurRadiusDp;
        this.endProgress = endProgress;
    }

    @Override
    public void bindViews(View rootView, View sheetContainer, View backgroundEffectsContainer, View blackBackground, View blurredBackground,
                          View lightBlurBackground, View mediumBlurBackground, View unblurredBackground, View dimmingOverlay) {
        this.rootView = rootView;
        this.blurredImage = (ImageView) blurredBackground;
        this.unblurredImage = (ImageView) unblurredBackground;
        if (blurredImage != null) {
            ViewEffects.applyRoundCorners(blurredImage, 16, activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                float radiusPx = ViewEffects.dpToPx(blurRadiusDp, activity);
                blurredImage.setRenderEffect(RenderEffect.createBlurEffect(radiusPx, radiusPx, Shader.TileMode.CLAMP));
            }
        }
        if (unblurredImage != null) {
            ViewEffects.applyRoundCorners(unblurredImage, 16, activity);
        }
    }

    /**
     * Capture the activity as it is now and show it in both background images.
     */
    public void captureScreenshot() {
        Bitmap bitmap = new ScreenshotCapture(activity, rootView).captureScreenshot();
        if (bitmap == null) {
            Logger2.warn("No screenshot, the background stays as it was");
            return;
        }
        screenshot = bitmap;
        showBackground();
    }

    /**
     * Show the last capture again; with none (or after resetCapture), capture one.
     */
    public void showBackground() {
        if (screenshot == null) {
            captureScreenshot();
            return;
        }
        if (unblurredImage != null) {
            unblurredImage.setImageBitmap(screenshot);
        }
        if (blurredImage != null) {
            blurredImage.setImageBitmap(screenshot);
        }
    }

    /**
     * Drop the last capture, so the next showBackground captures the activity afresh.
     */
    public void resetCapture() {
        screenshot = null;
    }

    @Override
    public void applyProgress(float progress) {
        if (blurredImage != null) {
            blurredImage.setAlpha(Math.min(1.0f, progress / endProgress));
        }
    }
}
