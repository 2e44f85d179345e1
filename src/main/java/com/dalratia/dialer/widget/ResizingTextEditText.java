/*
 * An EditText that recomputes its text size whenever its dimensions or contents change, passing
 * ViewUtil.resizeText the size it was inflated with and a minimum read from the
 * resizing_text_min_size attribute.
 */
package com.dalratia.dialer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalratia.dialer.DialerResources;
import com.dalratia.dialer.util.ViewUtil;

/**
 * An {@link EditText} whose text is resized between its original size and a configurable minimum size.
 */
public class ResizingTextEditText extends EditText {
    private final int originalTextSize;
    private final int minTextSize;

    public ResizingTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once at construction, before any resizing, so every later call scales from the
        // inflated size in pixels, truncated to int.
        originalTextSize = (int) getTextSize();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, DialerResources.styleable.ResizingText);
        // Without the attribute the minimum equals the original size, so the lower bound is the
        // starting size.
        minTextSize =
                (int)
                        typedArray.getDimension(
                                DialerResources.styleable.ResizingText_resizing_text_min_size,
                                originalTextSize);
        typedArray.recycle();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change alters how much text fits, so the size is recomputed here as well as on
        // edits.
        ViewUtil.resizeText(this, originalTextSize, minTextSize);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs on every edit, so typing or deleting characters resizes at once.
        ViewUtil.resizeText(this, originalTextSize, minTextSize);
    }
}
