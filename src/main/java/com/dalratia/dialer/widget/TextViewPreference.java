/*
 * A Preference that shows its title in a TextView from its own layout, with links in the text made
 * clickable. The view exists only after binding, so setTitle keeps the title in a field and
 * returns early while no TextView is known. onBindView then finds the TextView and applies the
 * saved title again.
 */
package com.dalratia.dialer.widget;

import android.content.Context;
import android.preference.Preference;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalratia.dialer.DialerResources;

public class TextViewPreference extends Preference {

    private int textResourceId = 0;
    /**
     * Null until the first onBindView; setTitle only saves the title while it is null.
     */
    private TextView textView;
    private CharSequence text;

    public TextViewPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // The layout must contain a TextView with the id text, which onBindView looks up.
        setLayoutResource(DialerResources.layout.text_view_preference);
    }

    public TextViewPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TextViewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle, 0);
    }

    public TextViewPreference(Context context) {
        // Calls super directly instead of chaining, so it must set the layout itself.
        super(context, null);
        setLayoutResource(DialerResources.layout.text_view_preference);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Looked up on each bind, so the title is written to the most recently bound view.
        textView = (TextView) view.findViewById(DialerResources.id.text);
        if (textResourceId != 0) {
            setTitle(textResourceId);
        } else if (text != null) {
            setTitle(text);
        }
    }

    @Override
    public void setTitle(int titleResourceId) {
        textResourceId = titleResourceId;
        // The resource is resolved to a string at once through the context.
        setTitle(getContext().getString(titleResourceId));
    }

    @Override
    public void setTitle(CharSequence title) {
        textResourceId = 0;
        // Saved before the null check so onBindView can apply it later.
        text = title;
        if (textView == null) {
            // The textView field is assigned in onBindView, but we will occasionally attempt
            // to set title before view creation (for example it is set from the XML layout)
            // Just save the title as a pending title then.
            return;
        }

        // LinkMovementMethod makes link spans in the title respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }
}
