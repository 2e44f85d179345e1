/*
 * Holds typed references to the main pager screen. These are the root RelativeLayout (also exposed
 * as contentLayout), a settings button, a VerticalIconIndicatorView and a ViewPager2. bind casts
 * the root first, then finds the three children in order and throws with the name of the first one
 * missing. inflate creates the screen layout, optionally adds it to a parent, and binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.dalratia.app.R;
import com.dalratia.app.ui.VerticalIconIndicatorView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainPagerBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final ImageButton settingsToDialerButton;

    @NonNull
    public final VerticalIconIndicatorView verticalIconIndicator;

    @NonNull
    public final ViewPager2 viewPagerMain;

    public MainPagerBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout contentLayout,
            @NonNull ImageButton settingsToDialerButton,
            @NonNull VerticalIconIndicatorView verticalIconIndicator,
            @NonNull ViewPager2 viewPagerMain) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.settingsToDialerButton = settingsToDialerButton;
        this.verticalIconIndicator = verticalIconIndicator;
        this.viewPagerMain = viewPagerMain;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainPagerBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root that is not a RelativeLayout fails with
        // ClassCastException before the ID checks.
        RelativeLayout contentLayout = (RelativeLayout) rootView;

        int id;
        // A break from this block lands on the error path with id set to the lookup that returned
        // null.
        missingId: {
            id = R.id.settings_to_dialer_button;
            ImageButton settingsToDialerButton = ViewBindings.findChildViewById(rootView, id);
            if (settingsToDialerButton == null) {
                break missingId;
            }

            id = R.id.verticalIconIndicator;
            // findChildViewById is generic, so its result is cast to the declared type; a view of
            // another class with this ID would throw ClassCastException.
            VerticalIconIndicatorView verticalIconIndicator = ViewBindings.findChildViewById(rootView, id);
            if (verticalIconIndicator == null) {
                break missingId;
            }

            id = R.id.view_pager_main;
            ViewPager2 viewPagerMain = ViewBindings.findChildViewById(rootView, id);
            if (viewPagerMain == null) {
                break missingId;
            }

            return new MainPagerBinding((RelativeLayout) rootView, contentLayout, settingsToDialerButton,
                    verticalIconIndicator, viewPagerMain);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static MainPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false makes the inflater return the screen root rather than the parent.
        View root = inflater.inflate(R.layout.activity_main_pager, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; the screen joins it with the
            // params made during inflation.
            parent.addView(root);
        }
        return bind(root);
    }
}
