/*
 * Draws a row of up to three call-type icons, each tinted by its call type. setCallTypes and
 * clearIcons refill the shared icons list and ask for layout and redraw; onMeasure sizes the view
 * from that list, and onDraw places the icons left to right with iconGap between them.
 */
package com.dalratia.app.ui.dialer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalratia.app.R;

import analytics.CallLogFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of call-type icons, newest call first, each in the colour of its type (CallLogFormatter).
 */
public class CallTypeIconsView extends View {
    /** At most this many icons are drawn. */
    public static final int MAX_ICONS = 3;

    public final List<Drawable> icons = new ArrayList<>();
    public final int iconSize;
    public final int iconGap;

    public CallTypeIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSize = getResources().getDimensionPixelSize(R.dimen.call_type_icon_size);
        // A quarter of the icon size: 24 px icons get 6 px gaps.
        iconGap = iconSize / 4;
    }

    public void setCallTypes(int[] callTypes) {
        icons.clear();
        for (int i = 0; i < Math.min(callTypes.length, MAX_ICONS); i++) {
            // mutate gives this icon its own state, so tinting it leaves other uses of the
            // drawable untouched.
            Drawable icon = ContextCompat.getDrawable(getContext(),
                    CallLogFormatter.getCallTypeIcon(callTypes[i])).mutate();
            icon.setTint(CallLogFormatter.getCallTypeColor(callTypes[i]));
            icons.add(icon);
        }
        requestLayout();
        invalidate();
    }

    public void clearIcons() {
        icons.clear();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = icons.size();
        // The measure specs are ignored: three 24 px icons with 6 px gaps measure 84 by 24, and no
        // icons measure 0 by 0.
        setMeasuredDimension(n == 0 ? 0 : n * iconSize + (n - 1) * iconGap, n == 0 ? 0 : iconSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0;
        for (Drawable icon : icons) {
            icon.setBounds(left, 0, left + iconSize, iconSize);
            icon.draw(canvas);
            left += iconSize + iconGap;
        }
    }
}
