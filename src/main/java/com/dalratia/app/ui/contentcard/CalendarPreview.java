/*
 * Display-only calendar preview. Both constructors recolour the MaterialCalendarView with a
 * transparent background, a purple selection and themed arrows, and touch input never reaches its
 * child views.
 */
package com.dalratia.app.ui.contentcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalratia.app.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class CalendarPreview extends MaterialCalendarView {

    public CalendarPreview(Context context) {
        this(context, null);
    }

    public CalendarPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public final void applyColors() {
        setBackgroundColor(getContext().getColor(android.R.color.transparent));
        setSelectionColor(getContext().getColor(R.color.purple_500));
        setArrowColor(getContext().getColor(R.color.colorOnBackground));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps it from the arrows and day cells. onTouchEvent then
        // returns false, so this view does not consume the gesture either.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
