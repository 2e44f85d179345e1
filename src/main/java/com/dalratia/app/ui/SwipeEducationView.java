/*
 * A banner that inflates its layout into itself in every constructor. It is shown only on the
 * first call to showIfFirstTime, tracked by a counter in private shared preferences. Analytics
 * events are logged when it appears and when a visible banner is dismissed.
 */
package com.dalratia.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import analytics.AnalyticsLogger;
import com.dalratia.app.R;

public class SwipeEducationView extends LinearLayout {

    public SwipeEducationView(Context context) {
        super(context);
        inflateLayout();
    }

    public SwipeEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public SwipeEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public void showIfFirstTime() {
        SharedPreferences prefs =
                getContext().getSharedPreferences("swipe_education", Context.MODE_PRIVATE);
        int shownCount = prefs.getInt("swipe_education_shown", 0);
        if (shownCount == 0) {
            setVisibility(View.VISIBLE);
            // After this write the stored counter is 1, so every later call takes the GONE branch.
            // apply writes asynchronously and does not report failure.
            prefs.edit().putInt("swipe_education_shown", ++shownCount).apply();
            AnalyticsLogger.logEvent("onboarding_swipe_education_shown");
        } else {
            setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        // The dismissal is logged only if the banner was visible, so calling dismiss again, or on
        // a hidden banner, logs nothing.
        if (getVisibility() == View.VISIBLE) {
            AnalyticsLogger.logEvent("onboarding_swipe_education_dismissed");
        }
        setVisibility(View.GONE);
    }

    public final void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing true attaches the inflated views as children of this LinearLayout.
        inflater.inflate(R.layout.swipe_education, this, true);
    }
}
