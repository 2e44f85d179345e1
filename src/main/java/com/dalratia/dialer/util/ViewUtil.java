package com.dalratia.dialer.util;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * View helpers for the dialer widgets.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Sets the text size to originalTextSize, then shrinks it, no lower than minTextSize, until
     * the text fits the view's width on one line. Sizes are in pixels. Does nothing before the view
     * has a width.
     */
    public static void resizeText(TextView textView, int originalTextSize, int minTextSize) {
        int available = textView.getWidth() - textView.getCompoundPaddingLeft()
                - textView.getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        // Text width grows in proportion to the text size.
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        if (textWidth > available) {
            float fitting = originalTextSize * available / textWidth;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minTextSize, fitting));
        }
    }
}
