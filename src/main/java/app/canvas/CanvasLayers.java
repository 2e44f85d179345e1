/*
 * Static helpers open an offscreen Canvas layer drawn back with the given alpha and return the
 * save count that restoreToCount needs; CanvasDrawer is a callback that receives a Canvas.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasLayers {

    public static int layerWithAlpha(@NonNull Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    public static int layerWithAlphaBounds(@NonNull Canvas canvas, @Nullable RectF rectF, int alpha) {
        // A null rectF leaves the layer unbounded.
        return canvas.saveLayerAlpha(rectF, alpha);
    }

    public interface CanvasDrawer {
        void draw(@NonNull Canvas canvas);
    }
}
