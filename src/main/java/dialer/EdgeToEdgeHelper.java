/*
 * On API 35 and later, pads the main dialer layout so its content clears the status and navigation
 * bars. The layout is found by resource name at runtime. A global layout listener applies the
 * system bar insets as top and bottom padding once they are available.
 */
package dialer;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import logging.Logger2;


public class EdgeToEdgeHelper {

    public void setupEdgeToEdge(Activity activity, View fabView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Logger2.info("Android version < 35, skipping edge-to-edge setup");
            return;
        }

        int mainLayoutResourceId = activity.getResources().getIdentifier(
                "dialtacts_mainlayout", "id", activity.getPackageName());
        View rootView = activity.findViewById(mainLayoutResourceId);

        if (rootView == null) {
            Logger2.warn("Could not find dialtacts_mainlayout");
            return;
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Set after the first pass that finds insets; later layouts return early, though the
            // listener stays registered.
            public boolean applied = false;

            @Override
            public void onGlobalLayout() {
                if (applied) return;

                WindowInsetsCompat insetsCompat = ViewCompat.getRootWindowInsets(rootView);
                if (insetsCompat != null) {
                    Insets inset = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

                    // Left and right padding are set to 0, replacing any horizontal padding the
                    // layout had.
                    rootView.setPadding(0, inset.top, 0, inset.bottom);

                    Logger2.info("Applied system bar padding: top=%d, bottom=%d", inset.top, inset.bottom);

                    applied = true;
                }
            }
        });

        Logger2.info("Edge-to-edge insets configured");
    }
}
