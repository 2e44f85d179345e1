/*
 * Material card that inflates an overlay layout into itself and switches between a placeholder and
 * a content slot, which a caller fills once with a custom view. Constructors wrap the context in a
 * theme overlay before the superclass sees it, then inflate the layout and read optional title,
 * prompt and background attributes. showPlaceholder, showContent and fadeInContent toggle the
 * visibility and alpha of the two areas and switch the background to the content colour.
 * setSaturation blends the background toward that same colour and greys the text, but only after
 * setOriginalBackgroundColor has supplied a non-transparent base.
 */
package com.dalratia.app.ui.settingspage.suggestions.carousel.card;

import com.dalratia.app.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import java.util.function.Supplier;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

/**
 * Card view used by carousel tiles. Provides prompt/title labels,
 * a content container, a placeholder and an illustration icon.
 *
 * The content container is filled via {@link #getOrCreateCustomView}.
 */
public class CarouselCardView extends MaterialCardView {

    public View placeholderView;
    public FrameLayout contentContainer;
    public TextView titleView;
    public TextView promptView;
    public ImageView illustrationIcon;
    /**
     * Cached result of getOrCreateCustomView. Only that method assigns it, so after the first call
     * no supplier is used again.
     */
    public View customView = null;

    // Store the original background color for saturation adjustments
    public int originalBackgroundColor = Color.TRANSPARENT;

    public CarouselCardView(Context context) {
        // The theme overlay has to be applied inside the super call itself, since no statement can
        // run before it in a constructor.
        super(wrapContext(context));
        initViews(context, null);
    }

    public CarouselCardView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
        initViews(context, attrs);
    }

    public CarouselCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Each call creates a new wrapper over the given context with the carousel card overlay style.
     */
    public static Context wrapContext(Context context) {
        return new ContextThemeWrapper(context, R.style.ThemeOverlay_App_CarouselCard);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflation and attribute reading use the unwrapped context passed in, not the themed one
        // given to the superclass. attachToRoot true makes the layout's views children of this
        // card, so the findViewById lookups below resolve.
        LayoutInflater.from(context).inflate(R.layout.carousel_card_overlay, this, true);

        placeholderView = findViewById(R.id.carousel_card_normal_content);
        contentContainer = findViewById(R.id.carousel_card_overlay_slot);
        titleView = findViewById(R.id.carousel_card_title);
        promptView = findViewById(R.id.carousel_card_prompt);
        illustrationIcon = findViewById(R.id.card_icon);

        setForeground(null);
        setRadius(getResources().getDimensionPixelSize(R.dimen.carousel_card_corner_radius));
        setStrokeWidth(0);

        // When attrs is null, as with the one-argument constructor, title, prompt and background
        // keep their layout defaults.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CarouselCardView);
            String title = ta.getString(R.styleable.CarouselCardView_carouselCardTitle);
            if (title != null) setTitleText(title);

            String prompt = ta.getString(R.styleable.CarouselCardView_carouselCardPrompt);
            if (prompt != null) setPromptText(prompt);

            // Falls back to a resource colour when carouselCardBackground is absent.
            int bgColor = ta.getColor(R.styleable.CarouselCardView_carouselCardBackground, getResources().getColor(R.color.carousel_card_default_background));
            setCardBackgroundColor(bgColor);
            ta.recycle();
        }
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setPromptText(String text) {
        promptView.setText(text);
    }

    public void showPlaceholder() {
        // Cancelling the running fade keeps its end action, hidePlaceholder, from firing later and
        // hiding the placeholder shown here. Alpha is reset because a cancelled fade can stop
        // partway.
        contentContainer.animate().cancel();
        contentContainer.setVisibility(GONE);
        contentContainer.setAlpha(1.0f);
        placeholderView.setVisibility(VISIBLE);
    }

    public void showContent() {
        // INVISIBLE keeps the placeholder's space in the layout, while the icon is removed from
        // layout with GONE.
        placeholderView.setVisibility(INVISIBLE);
        illustrationIcon.setVisibility(GONE);
        contentContainer.setAlpha(1.0f);
        contentContainer.setVisibility(VISIBLE);
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.carousel_card_content_background));
    }

    public void fadeInContent(long durationMs) {
        illustrationIcon.setVisibility(GONE);
        contentContainer.setAlpha(0f);
        contentContainer.setVisibility(VISIBLE);
        // The placeholder stays visible under the fading content and is hidden only by
        // hidePlaceholder once the fade completes.
        contentContainer.animate()
            .alpha(1f)
            .setDuration(durationMs)
            .withEndAction(this::hidePlaceholder)
            .start();
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.carousel_card_content_background));
    }

    public final void hidePlaceholder() {
        placeholderView.setVisibility(INVISIBLE);
        contentContainer.setAlpha(1.0f);
    }

    /**
     * The drawable and unit scale are set again each time the icon is shown, so any scale set on
     * it earlier is undone.
     */
    public void setIllustrationIconVisible(boolean visible) {
        if (visible) {
            illustrationIcon.setImageResource(R.drawable.ic_illustration);
            illustrationIcon.setScaleX(1.0f);
            illustrationIcon.setScaleY(1.0f);
            illustrationIcon.setVisibility(VISIBLE);
        } else {
            illustrationIcon.setVisibility(GONE);
        }
    }

    /**
     * Once a view is cached, it is returned whatever T the caller asks for, through an unchecked
     * cast, so the first supplier decides the view. On first use the container is emptied and the
     * new view is added filling it.
     */
    public <T extends View> T getOrCreateCustomView(Supplier<T> supplier) {
        if (customView != null) {
            return (T) customView;
        }
        contentContainer.removeAllViews();
        T view = supplier.get();
        contentContainer.addView(view, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
        customView = view;
        return view;
    }

    public TextView getPromptTextView() {
        return promptView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * Set the original background color for saturation calculations
     */
    public void setOriginalBackgroundColor(int color) {
        // Only this setter sets the base that setSaturation uses. The background read from
        // attributes in initViews is not stored here.
        originalBackgroundColor = color;
    }

    /**
     * Set the saturation level of the card view and its text elements
     * @param saturation The saturation level (0.0 to 1.0)
     */
    public void setSaturation(float saturation) {
        // Zero (Color.TRANSPARENT) means no base colour yet, so a call before
        // setOriginalBackgroundColor changes nothing.
        if (originalBackgroundColor == Color.TRANSPARENT) {
            // If original color isn't set yet, don't attempt to adjust saturation
            return;
        }

        // Calculate a desaturated version of the background color
        int defaultBg = ContextCompat.getColor(getContext(), R.color.carousel_card_content_background);
        // Only RGB is blended; alpha comes from the original colour. Each channel moves linearly
        // from the content background toward the original. For example, saturation 0.5 with
        // default red 200 and original red 100 gives 150. Saturation 0 gives the content
        // background and 1 gives the original.
        int originalR = Color.red(originalBackgroundColor);
        int originalG = Color.green(originalBackgroundColor);
        int originalB = Color.blue(originalBackgroundColor);
        int originalA = Color.alpha(originalBackgroundColor);

        int defaultR = Color.red(defaultBg);
        int defaultG = Color.green(defaultBg);
        int defaultB = Color.blue(defaultBg);

        // Interpolate between default color and original color based on saturation
        int newR = (int) (defaultR + (originalR - defaultR) * saturation);
        int newG = (int) (defaultG + (originalG - defaultG) * saturation);
        int newB = (int) (defaultB + (originalB - defaultB) * saturation);

        // Apply the new background color
        setCardBackgroundColor(Color.argb(originalA, newR, newG, newB));

        // Apply desaturation to text elements using ColorMatrix
        ColorMatrix colorMatrix = new ColorMatrix();
        // The same saturation value drives a colour matrix, so at 0 the title and prompt paints
        // draw in grey and at 1 they draw unchanged.
        colorMatrix.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

        // Apply the filter to the text views
        titleView.getPaint().setColorFilter(filter);
        promptView.getPaint().setColorFilter(filter);

        // Force redraw
        titleView.invalidate();
        promptView.invalidate();
    }

    /**
     * Sets the ripple colour from a resource and clears the foreground, as initViews also does.
     */
    public void setStyleForDefault() {
        // Set the ripple color from a color resource
        setRippleColor(ContextCompat.getColorStateList(getContext(), R.color.carousel_card_ripple));

        // Remove the foreground to allow the ripple effect to be visible
        setForeground(null);
    }
}
