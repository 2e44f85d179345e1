/*
 * Wraps a text field in a card that switches between read-only display and inline single-line
 * editing, with a tap-to-edit banner and a shimmer placeholder for the processing state.
 * presentationMode and the card state set through setState are combined in refreshView. It
 * reapplies the stored transcription and summary and sets focusability, line limits and height.
 * Displayed text joins an optional summary to the transcription with a styled separator, and
 * splitTextAndSummary recovers both parts by finding the italic span. Touch interception hands
 * gestures to a parent MotionLayout unless the text can scroll in the drag's direction, and focus
 * changes and content clicks are reported to an EditListener.
 */
package com.dalratia.app.ui.contentcard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dalratia.app.R;

/**
 * Handles the toggle of editable / uneditable text
 */
public class TextEditView extends FrameLayout {

    /**
     * MODE_VIEW shows up to three read-only lines and reports clicks, MODE_TAP_TO_EDIT offers the
     * banner and single-line editing, and MODE_MULTILINE shows every line read-only.
     */
    public final static int MODE_VIEW = 0;
    public final static int MODE_TAP_TO_EDIT = 1;
    public final static int MODE_MULTILINE = 2;
    public static final String TAG = "TextEditView";
    /**
     * Y of the last down event or the last move the text could not scroll with, used to tell the
     * drag direction in onInterceptTouchEvent.
     */
    public float touchStartY;
    public EditText editText;
    public ShimmerFrameLayout shimmerView;
    public CardView cardView;
    public EditListener delegate;
    public LinearLayout tapToEditView;
    public int presentationMode;
    /**
     * Captured at ACTION_DOWN, so the whole gesture is judged against the scroll position it
     * started from.
     */
    public boolean canScrollUp;
    public boolean canScrollDown;
    /**
     * True while a gesture that began inside editText is in progress; reset on up or cancel.
     */
    public boolean touchInside;
    public CardViewContent.CardState state;
    public MotionLayout parentMotionLayout;
    /**
     * Last display text built or set, with its spans.
     */
    public SpannableString spannedText;
    /**
     * Raw transcription and summary are kept apart from the displayed text so refreshView can
     * rebuild the display for the current mode.
     */
    public String transcription;
    public String summary;

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.text_edit_view, this);
        bindViews();
    }

    /**
     * Walks the chain of ContextWrapper base contexts until it reaches an Activity, and returns
     * null if the chain ends without one.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The banner is visible only in MODE_TAP_TO_EDIT while the field is unfocused and non-empty;
     * every other case gives GONE.
     */
    private int getTapToEditVisibility() {
        int visibility = View.GONE;
        if (presentationMode == MODE_TAP_TO_EDIT) {
            if (editText.hasFocus()) {
                visibility = View.GONE;
            } else {
                visibility = isTextEmpty() ? View.GONE : View.VISIBLE;
            }
        }
        return visibility;
    }

    /**
     * Changes only the height of this view's own layout params; with none attached yet it creates
     * ConstraintLayout params of full width.
     */
    private void setLayoutHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) lp).height = height;
            setLayoutParams(lp);
        } else if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        } else {
            lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            setLayoutParams(lp);
        }
    }

    /**
     * Builds a spannable string of the summary followed by the separator message and the text, the latter two styled
     */
    public SpannableString buildDisplayText(String text, String summary) {
        // A null or empty summary shows the text unstyled. Otherwise the separator and the text
        // are grayed, shrunk to 90% and italicised from the end of the summary onward, so with an
        // 8-character summary the spans start at index 8. That italic span is what
        // splitTextAndSummary later looks for.
        if (TextUtils.isEmpty(summary)) {
            return new SpannableString(text);
        }
        SpannableStringBuilder displayText = new SpannableStringBuilder();
        displayText.append(summary);
        int start = displayText.length();
        displayText.append(getContext().getString(R.string.gui_summary_msg));
        displayText.append(text);
        displayText.setSpan(new ForegroundColorSpan(Color.LTGRAY), start, displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        displayText.setSpan(new RelativeSizeSpan(0.9f), start, displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        displayText.setSpan(new StyleSpan(Typeface.ITALIC), start, displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableString(displayText);
    }

    public final int dpToPx(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public CharSequence getEditTextContent() {
        return editText.getText();
    }

    /**
     * Hide the keyboard and remove focus from the text view
     */
    public void dismissEditing() {
        // Focusability and cursor are turned off before focus is cleared, leaving the field
        // read-only until enableEditing or refreshView makes it editable again.
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the activity's focused view, falling
        // back to editText when nothing has focus.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = editText;
        }
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        editText.clearFocus();
    }

    @Override
    public boolean hasFocus() {
        // Reports the inner field's focus, so this view counts as focused only while its text is
        // being edited.
        return editText.hasFocus();
    }

    public final void bindViews() {
        // bindViews runs from both the constructor and onFinishInflate, and each call resets
        // presentationMode to MODE_TAP_TO_EDIT and registers the listeners again on the current
        // children.
        presentationMode = TextEditView.MODE_TAP_TO_EDIT;
        cardView = findViewById(R.id.cardView);
        shimmerView = findViewById(R.id.shimmer_view);
        tapToEditView = findViewById(R.id.tap_to_edit);
        editText = findViewById(R.id.description_text);
        editText.setOnEditorActionListener(this::onEditorAction);
        editText.setLongClickable(false);
        editText.setOnFocusChangeListener(this::onFocusChanged);
        editText.clearFocus();
    }

    public boolean isTextEmpty() {
        return editText.getText().length() == 0;
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed: it hides the keyboard and drops focus, which
        // onFocusChanged turns into the unfocused look. Other actions return false so the default
        // handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            editText.clearFocus();
            return true;
        }
        return false;
    }

    public final void onTapToEditClick(View view) {
        enableEditing();
    }

    public final void onContentClick(View view) {
        // Installed by refreshView for MODE_VIEW only; the delegate is not checked for null here,
        // so it must be set before such a click.
        delegate.onEditRequested(this);
    }

    public final void restartShimmer() {
        // Stopping before starting makes the animation begin again from the start;
        // updateProcessingLayout posts this to run on a later pass of the UI thread.
        shimmerView.stopShimmer();
        shimmerView.startShimmer();
    }

    /**
     * Configure the text and other properties of the editor
     */
    public void configureEditor(String text, String summaryText) {
        // Text is replaced only when non-null, so passing null keeps the current content while the
        // input settings are still reset.
        if (text != null) {
            setTranscription(text, summaryText);
        }
        // Single-line text with capitalised sentences and no suggestions; with IME_ACTION_DONE the
        // keyboard offers Done, which onEditorAction handles.
        int inputType = InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        editText.setHorizontallyScrolling(false);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // An empty field is hidden entirely, and getTapToEditVisibility then gives GONE for the
        // banner as well.
        editText.setVisibility(isTextEmpty() ? View.GONE : View.VISIBLE);
        tapToEditView.setVisibility(getTapToEditVisibility());
        tapToEditView.setOnClickListener(this::onTapToEditClick);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches on the visible tap-to-edit banner skip the gesture tracking and the
        // MotionLayout, leaving them to the banner's click handler.
        if (tapToEditView == null || tapToEditView.getVisibility() != View.VISIBLE || !isTouchInView(ev, tapToEditView)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // At the start of a gesture, records where it began, whether it hit editText
                    // and which ways editText can still scroll.
                    touchStartY = ev.getY();
                    touchInside = isTouchInView(ev, editText);
                    canScrollUp = editText.canScrollVertically(-1);
                    canScrollDown = editText.canScrollVertically(1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchInside = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A downward finger move (positive deltaY) scrolls content toward its top, so
                    // it is left to editText only if it can scroll up, and the reverse holds for
                    // an upward move; such moves return before the MotionLayout sees them.
                    if (touchInside) {
                        float deltaY = ev.getY() - touchStartY;
                        boolean scrollingUp = deltaY > 0;
                        boolean scrollingDown = deltaY < 0;

                        if ((scrollingUp && canScrollUp) || (scrollingDown && canScrollDown)) {
                            return super.onInterceptTouchEvent(ev);
                        }

                        // A move the text cannot absorb resets the start point, so direction is
                        // measured from move to move, and the event goes on to the MotionLayout.
                        touchStartY = ev.getY();
                    }
                    break;
            }

            // Other tracked events, including down and up, are fed to the parent MotionLayout so
            // it can drive its transition, while interception itself is left to FrameLayout's
            // default.
            if (parentMotionLayout != null) {
                parentMotionLayout.onTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In MODE_TAP_TO_EDIT outside STATE_EDIT, editText's maximum height is capped so the text
        // and a visible banner share the height offered to this view.
        if (presentationMode == MODE_TAP_TO_EDIT && state != CardViewContent.CardState.STATE_EDIT) {
            int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int tapToEditHeight = 0;

            if (tapToEditView != null && tapToEditView.getVisibility() == View.VISIBLE) {
                int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // An unspecified height spec gives the banner's natural height whatever space is
                // offered.
                tapToEditView.measure(widthMeasureSpec, unspecifiedSpec);
                tapToEditHeight = tapToEditView.getMeasuredHeight() + tapToEditView.getPaddingTop() + tapToEditView.getPaddingBottom();
                tapToEditHeight += dpToPx(8);
            }

            // With 600 px available, a 48 px banner without padding plus 8 dp (16 px at density
            // 2), and 10 px padding top and bottom here: 600 - 64 - 20 = 516 px.
            int adjustedHeight = availableHeight - tapToEditHeight - getPaddingTop() - getPaddingBottom();
            editText.setMaxHeight(adjustedHeight);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Gaining focus tints the card translucent white, hides the banner and asks for the keyboard;
     * losing it restores a transparent card and the usual banner rule. The delegate is told in
     * both cases.
     */
    public final void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            cardView.setCardBackgroundColor(Color.parseColor("#1FFFFFFF"));
            tapToEditView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            int visibility = getTapToEditVisibility();
            tapToEditView.setVisibility(visibility);
        }

        if (delegate != null) {
            delegate.onFocusChange(v, hasFocus);
        }
    }


    /**
     * Reverses buildDisplayText and returns (text, summary). The first italic StyleSpan marks
     * where the separator begins: the text before it becomes the summary, and the rest, without
     * the separator string, becomes the text. Without an italic span the whole field is the text
     * and the summary is null, and a span at index 0 gives an empty summary rather than null.
     */
    public Pair<String, String> splitTextAndSummary() {
        Editable editable = editText.getText();
        if (editable != null) {
            String fullText = editable.toString();
            StyleSpan[] spans = editable.getSpans(0, editable.length(), StyleSpan.class);

            if (spans != null && spans.length > 0) {
                StyleSpan italicSpan = null;

                for (StyleSpan span : spans) {
                    if (span.getStyle() == Typeface.ITALIC) {
                        italicSpan = span;
                        break;
                    }
                }

                if (italicSpan != null) {
                    int spanStart = editable.getSpanStart(italicSpan);
                    String summary = "";

                    if (spanStart > 0) {
                        summary = editable.subSequence(0, spanStart).toString().trim();
                    }
                    String actualText = editable.subSequence(spanStart, editable.length()).toString().trim();
                    String summaryMsg = getContext().getString(R.string.gui_summary_msg).trim();
                    // The separator is compared trimmed because actualText has been trimmed too.
                    if (actualText.startsWith(summaryMsg)) {
                        actualText = actualText.substring(summaryMsg.length()).trim();

                    }

                    return new Pair<>(actualText, summary);
                }
            }

            return new Pair<>(fullText, null);
        }

        return new Pair<>("", null);
    }


    /**
     * Set the unedited transcription
     */
    public void setTranscription(CharSequence transcription, CharSequence summary) {
        // A null transcription leaves both the field and the stored values unchanged.
        if (transcription != null) {
            this.transcription = transcription.toString();
            this.summary = summary != null ? summary.toString() : null;
            this.spannedText = buildDisplayText(this.transcription, this.summary);
            // && binds tighter than ||, so the combined summary-and-text string is shown in
            // MODE_TAP_TO_EDIT or whenever the summary is empty, while MODE_VIEW and
            // MODE_MULTILINE with a summary show only the summary.
            if (presentationMode != MODE_VIEW && presentationMode != MODE_MULTILINE || TextUtils.isEmpty(this.summary)) {
                editText.setText(spannedText);
                editText.setContentDescription(spannedText);
            } else {
                editText.setText(this.summary);
                editText.setContentDescription(this.summary);
            }

        }
    }

    /**
     * Enable editing text input
     */
    public void enableEditing() {
        // Turns the field into a single-line editor with all text selected; requestFocus then
        // triggers onFocusChanged, which hides the banner and shows the keyboard.
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);
        editText.setOnFocusChangeListener(this::onFocusChanged);
        editText.setVisibility(View.VISIBLE);
        editText.setSelection(0, editText.getText().length());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        editText.requestFocus();
    }

    /**
     * Set the delegate
     */
    public void setDelegate(EditListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Set the parent MotionLayout
     */
    public void setParentMotionLayout(MotionLayout motionLayout) {
        this.parentMotionLayout = motionLayout;
    }

    /**
     * Set the presentation mode that determines UI behavior
     */
    public void setPresentationMode(int mode) {
        // The new mode takes effect at once, since refreshView rebuilds the text and view
        // settings.
        this.presentationMode = mode;
        refreshView();
    }


    /**
     * Compares the event's raw screen coordinates with the view's on-screen rectangle, edges
     * included: a view at (100, 200) sized 50 by 40 accepts x from 100 to 150 and y from 200 to
     * 240.
     */
    public final boolean isTouchInView(MotionEvent ev, View view) {
        if (view == null || ev == null) {
            return false;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        float touchX = ev.getRawX();
        float touchY = ev.getRawY();

        return touchX >= location[0] && touchX <= location[0] + view.getWidth() && touchY >= location[1] && touchY <= location[1] + view.getHeight();
    }

    public void setState(CardViewContent.CardState state) {
        // The processing layout is applied first so the card and shimmer swap, then refreshView
        // sets the text and editing behaviour for the new state.
        this.state = state;
        updateProcessingLayout();
        refreshView();
    }

    /**
     * Rebuilds the displayed text from transcription and summary, replacing any highlight set by
     * setHighlightedText, then applies the mode and state rules.
     */
    public final void refreshView() {
        setTranscription(transcription, summary);
        int visibility = getTapToEditVisibility();



        tapToEditView.setVisibility(visibility);

        if (presentationMode == MODE_VIEW || presentationMode == MODE_MULTILINE) {
            editText.setFocusableInTouchMode(false);
            editText.setCursorVisible(false);
            editText.setOnClickListener(this.presentationMode == MODE_VIEW ? this::onContentClick : null);
            editText.setSingleLine(false);
            // MODE_VIEW stops at three lines and sends clicks to the delegate as edit requests;
            // MODE_MULTILINE shows every line.
            int maxLines = presentationMode == MODE_VIEW ? 3 : Integer.MAX_VALUE;
            editText.setMaxLines(maxLines);
            setLayoutHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            editText.setOnClickListener(null);
            // In MODE_TAP_TO_EDIT, STATE_EDIT gives a focusable single-line editor with all text
            // selected.
            if (state == CardViewContent.CardState.STATE_EDIT) {
                editText.setFocusableInTouchMode(true);
                editText.setCursorVisible(true);
                editText.setOnFocusChangeListener(this::onFocusChanged);
                editText.setSingleLine(true);
                editText.setMaxLines(1);
                editText.setSelection(0, editText.getText().length());
                setLayoutHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

            } else {
                editText.setFocusableInTouchMode(false);
                editText.setCursorVisible(false);
                editText.setSingleLine(false);

                // Outside editing the text may wrap to 25 lines, and the height is set to 0, which
                // under ConstraintLayout params means the view is sized by its constraints.
                editText.setMaxLines(25);
                setLayoutHeight(0);
            }
        }
    }

    /**
     * With a null summary, text before start and from end on is greyed; end is exclusive, so an end
     * of length reaches the end. With a null summary and a range covering the whole text, the field
     * is left unchanged.
     */
    public void setHighlightedText(String text, int start, int end, String summary) {
        // With a summary the text is shown plain and the summary stored. spannedText and summary
        // change here but transcription does not, so the next refreshView shows the stored
        // transcription again. Null or empty text clears the field and its content description and
        // leaves the stored values alone.
        if (!TextUtils.isEmpty(text)) {
            if (summary == null && (start > 0 || end < text.length())) {
                SpannableString spannableText = new SpannableString(text);

                if (start > 0) {
                    spannableText.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (end < text.length()) {
                    spannableText.setSpan(new ForegroundColorSpan(Color.LTGRAY), end, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                this.spannedText = spannableText;
                this.summary = summary;
                editText.setText(spannableText);
                editText.setContentDescription(spannableText);
            } else if (summary != null) {
                this.spannedText = new SpannableString(text);
                this.summary = summary;
                editText.setText(spannedText);
                editText.setContentDescription(spannedText);
            }
        } else {
            editText.setText("");
            editText.setContentDescription("");
        }
    }

    public final void updateProcessingLayout() {
        // While processing, the view keeps at least 93 dp, which is 186 px at density 2 after
        // rounding. The card is hidden and the shimmer shown, and restartShimmer is posted so the
        // animation restarts on a later UI pass.
        if (state == CardViewContent.CardState.STATE_PROCESSING) {
            int minHeightDp = 93;
            float density = getResources().getDisplayMetrics().density;
            int minHeightPx = (int) (minHeightDp * density + 0.5f);
            setMinimumHeight(minHeightPx);

            cardView.setVisibility(View.GONE);
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.showShimmer(true);

            shimmerView.post(this::restartShimmer);
        } else {
            // Any other state drops the minimum height and swaps the shimmer back for the card.
            setMinimumHeight(0);
            shimmerView.hideShimmer();
            shimmerView.setVisibility(View.GONE);

            cardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onEditRequested comes from content clicks in MODE_VIEW, and onFocusChange mirrors each focus
     * change of the inner field.
     */
    public interface EditListener {

        void onEditRequested(View view);


        void onFocusChange(View v, boolean hasFocus);
    }

}
