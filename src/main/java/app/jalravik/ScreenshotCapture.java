/*
 * Takes a bitmap of the activity's window for use as a background image. captureScreenshot reads
 * the decor view, tries a PixelCopy of the window first and falls back to drawing the view
 * hierarchy onto a canvas, then optionally downsizes the result. Every failure path logs and
 * returns null rather than throwing, so callers need only a null check.
 */
package app.jalravik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

/**
 * Utility class for capturing screenshots of the activity
 */
public class ScreenshotCapture {
    public static final String TAG = "ScreenshotCapture";

    public final Activity activity;
    public final View overlayView;

    public ScreenshotCapture(Activity activity, View overlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
    }

    /**
     * Capture a screenshot of the activity with full quality
     *
     * @return Bitmap of the activity, or null if capture failed
     */
    public Bitmap captureScreenshot() {
        // A scale of exactly 1.0 skips the resize branch, so the bitmap comes back at the decor
        // view's size.
        return captureScreenshot(1.0f);
    }

    /**
     * Capture a screenshot of the activity with specified scale
     *
     * @param scale Scale factor (e.g., 0.7f for 70% resolution)
     * @return Bitmap of the activity, or null if capture failed
     */
    public Bitmap captureScreenshot(float scale) {
        Logger2.debug("Capturing activity screenshot with scale: " + scale);

        try {
            // Get the decor view (the root view of the activity window)
            View decorView = activity.getWindow().getDecorView();

            if (decorView == null) {
                Logger2.warn("Decor view is null, cannot capture background");
                return null;
            }

            Logger2.debug("Decor view: " + decorView + ", size: " + decorView.getWidth() + "x" + decorView.getHeight());

            // A null from PixelCopy, whether from bad sizes, a timeout or an error code, hands
            // over to the view-draw path.
            Bitmap bitmap = captureWithPixelCopy(decorView);
            if (bitmap == null) {
                bitmap = captureWithViewDraw(decorView);
            }

            if (bitmap == null) {
                Logger2.warn("Failed to create screenshot bitmap");
                return null;
            }

            Logger2.debug("Screenshot captured: " + bitmap.getWidth() + "x" + bitmap.getHeight());

            // Scale the bitmap if needed
            if (scale != 1.0f) {
                // The cast truncates: a 1081x2400 capture at 0.5 gives 540x1200.
                int scaledWidth = (int) (bitmap.getWidth() * scale);
                int scaledHeight = (int) (bitmap.getHeight() * scale);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                // Only the scaled copy is returned, so the full-size bitmap's memory is released
                // at once.
                bitmap.recycle();
                bitmap = scaledBitmap;
                Logger2.debug("Screenshot scaled to: " + scaledWidth + "x" + scaledHeight);
            }

            return bitmap;

        } catch (Exception e) {
            Logger2.error("Failed to capture activity screenshot", e);
            return null;
        }
    }

    public final Bitmap captureWithPixelCopy(View decorView) {
        try {
            Window window = activity.getWindow();
            int width = decorView.getWidth();
            int height = decorView.getHeight();

            // A view not yet laid out reports 0 by 0; returning null here keeps createBitmap from
            // being called with zero sizes, which it rejects.
            if (window == null || width <= 0 || height <= 0) {
                return null;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            CountDownLatch latch = new CountDownLatch(1);
            // A one-element array lets the callback lambda store the code; it starts at
            // ERROR_UNKNOWN so a result that is never written fails the check below.
            int[] result = new int[] { PixelCopy.ERROR_UNKNOWN };
            // The callback is delivered on this separate thread's looper, so the caller can block
            // on the latch without holding up that delivery.
            HandlerThread thread = new HandlerThread("JalraVikPixelCopy");
            thread.start();
            try {
                PixelCopy.request(
                        window,
                        bitmap,
                        copyResult -> onPixelCopyResult(result, latch, copyResult),
                        new Handler(thread.getLooper()));
                // The calling thread waits at most one second; a copy result that arrives later is
                // not used.
                boolean finished = latch.await(1, TimeUnit.SECONDS);
                if (!finished) {
                    return null;
                }
            } finally {
                // Runs on every exit, including the timeout return, so each capture's thread stops
                // once its queued messages are done.
                thread.quitSafely();
            }

            if (result[0] != PixelCopy.SUCCESS) {
                Logger2.warn("PixelCopy failed (code " + result[0] + "); falling back to view.draw");
                return null;
            }

            return bitmap;
        } catch (Throwable e) {
            Logger2.warn("PixelCopy capture unavailable: " + e.getMessage());
            return null;
        }
    }

    public final Bitmap captureWithViewDraw(View decorView) {
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            Logger2.warn("View has invalid dimensions: " + decorView.getWidth() + "x" + decorView.getHeight());
            return null;
        }

        try {
            // Temporarily hide the overlay view to avoid capturing it in the screenshot
            int originalVisibility = View.VISIBLE;
            if (overlayView != null) {
                originalVisibility = overlayView.getVisibility();
                activity.runOnUiThread(this::hideOverlay);
                // runOnUiThread only queues the hide when called off the UI thread, so the 50 ms
                // pause gives it time to take effect before drawing.
                Thread.sleep(50); // Give time for the view to update
            }

            Logger2.debug("Capturing view: " + decorView.getClass().getSimpleName() + " visibility=" + originalVisibility);
            Logger2.debug("View bounds: " + decorView.getLeft() + "," + decorView.getTop() + " " +
                    decorView.getWidth() + "x" + decorView.getHeight());

            // Create bitmap with the view dimensions
            Bitmap bitmap = Bitmap.createBitmap(
                    decorView.getWidth(),
                    decorView.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            // Draw the entire view hierarchy
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache(true);
            decorView.draw(canvas);
            decorView.setDrawingCacheEnabled(false);

            // Restore the overlay visibility
            if (overlayView != null) {
                // originalVisibility is reassigned above, so the lambda needs a final copy;
                // restoring it keeps an already hidden overlay hidden.
                final int finalVisibility = originalVisibility;
                activity.runOnUiThread(() -> setOverlayVisibility(finalVisibility));
            }

            return bitmap;
        } catch (Exception e) {
            Logger2.error("Failed to create bitmap from view", e);
            return null;
        }
    }

    public static void onPixelCopyResult(int[] result, CountDownLatch latch, int copyResult) {
        // The code is stored before countDown, so the thread released from await reads it.
        result[0] = copyResult;
        latch.countDown();
    }

    /**
     * Both overlay helpers are posted through runOnUiThread and do nothing when no overlay was
     * given.
     */
    public final void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    public final void setOverlayVisibility(int visibility) {
        if (overlayView != null) {
            overlayView.setVisibility(visibility);
        }
    }
}
