/*
 * Shows one voice note as a card that switches between compact, expanded and in-call
 * presentations. bindData loads the note into the text editor, a MediaPlayer, the title and time
 * and a horizontal action list, then updateState derives a CardState from the editor text, the
 * audio file, the illustration, the processing check and the preview flags. updateVisibility turns
 * that state and the presentation mode into view visibilities, a vertical constraint chain,
 * clickability and the shimmer. Callbacks from the text classifier, editor, preview and action
 * adapter mostly end in updateState, while CardViewDelegate is told about expand, edits, close and
 * dismiss. Presentation changes go through setPresentationMode, which starts an animated
 * transition before the layout is changed.
 */
package com.dalratia.app.ui.contentcard;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.transition.ChangeBounds;
import androidx.transition.ChangeClipBounds;
import androidx.transition.ChangeTransform;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import app.text.AsyncTextClassifier;
import util.ShareHelper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.textclassifier.TextSelection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dalratia.app.R;
import com.dalratia.app.velmenex.AudioCaptureAccessibilityService;
import com.dalratia.app.datastore.VoiceNote;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import dialer.ColorResolver;
import gesture.GestureHandler;
import gesture.GuestureHandlerHelper;
import logging.Logger2;
import actions.CardAction;

/**
 * Implements four callback interfaces so the classifier, the action list, the editor and the
 * preview all report to this one view, and most of those callbacks finish by recomputing the
 * state.
 */
public class CardViewContent extends ExpandableCardLayout implements AsyncTextClassifier.Callback, CardActionAdapter.CardActionListener, TextEditView.EditListener, SquarePreview.PreviewListener {
    public ImageView expandButton;
    public ConstraintLayout contentLayout;
    public CustomMediaControllerView mediaControllerView;
    public RecyclerView actionRecyclerView;
    public SquarePreview squarePreview;
    public TextView silentNoticeTextView;
    public TextEditView textEditor;
    public Space space;
    /**
     * The three margins are pixel values computed once in the constructor from 10, 20 and 32 dp,
     * and feed the margin arrays in applyConstraints.
     */
    public final int smallMargin;
    public final int mediumMargin;
    public final int largeMargin;
    /**
     * Set true and false by the transition listener built in prepareTransition; expand does
     * nothing while it is true.
     */
    public boolean inTransition;
    /**
     * While true, prepareTransition starts no transition; expand sets it only around its own
     * setPresentationMode call and clears it right after.
     */
    public boolean skipTransition;
    /**
     * Stays null until bindData; updateState, onFocusChange and buildAccessibilityText read it
     * with no null check, so they run only after a bind.
     */
    public VoiceNote data;
    public GuestureHandlerHelper gestureHelper;
    /**
     * Replaced on every bindData and set to null when loading the file throws, which
     * onPlayPauseClick checks before use.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Null after the main constructor until a mode is set; isCompactLayout treats null as not
     * compact.
     */
    public PresentationMode presentationMode;
    public CardState state;
    public CardViewDelegate delegate;
    public CardActionBuilder actionBuilder;
    public CardActionAdapter actionAdapter;
    public ShimmerFrameLayout shimmerLayout;
    public TextView titleTextView;
    public TextView timeTextView;
    public FrameLayout illustrationFrame;

    /**
     * Chosen by updateState; each value selects its own group of visible views in updateVisibility
     * and is also passed on to the preview, editor and media controller.
     */
    public enum CardState {
       STATE_EMPTY,
       STATE_PROCESSING,
       STATE_AUDIO_ONLY,
       STATE_SILENT_AUDIO,
       STATE_TEXT,
       STATE_ADDRESS,
       STATE_CALENDAR,
       STATE_EDIT,
       STATE_ILLUSTRATION;

        /**
         * Builds a new array in declaration order on every call, so callers may change it freely.
         */
        public static CardState[] all() {return new CardState[]{STATE_EMPTY, STATE_PROCESSING, STATE_AUDIO_ONLY, STATE_SILENT_AUDIO, STATE_TEXT, STATE_ADDRESS, STATE_CALENDAR, STATE_EDIT, STATE_ILLUSTRATION};}
    }

    /**
     * COMPACT and IN_CALL both count as compact layout, and IN_CALL cannot be left once set
     * through setPresentationModeImpl.
     */
    public enum PresentationMode {
        COMPACT,
        EXPANDED,
        IN_CALL;

        public static PresentationMode[] all() {return new PresentationMode[]{COMPACT, EXPANDED, IN_CALL};}
    }

    /**
     * Its methods are called on the delegate field without a null check, so setDelegate must run
     * before the card can collapse, expand, change or be dismissed.
     */
    public interface CardViewDelegate {
        void onCardRequestExpand(CardViewContent content);
        void onCardExpanded(CardViewContent content);
        void onCardChanged(CardViewContent content);
        void onCardClosed(CardViewContent content);
        void onCardDismissed(CardViewContent content);
    }

    public CardViewContent(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Stores the mode directly and, for IN_CALL, applies only the superclass setMode; sizes and
     * layout params are left for setPresentationModeImpl when bind runs.
     */
    public CardViewContent(Context context, PresentationMode presentationMode) {
        this(context);
        this.presentationMode = presentationMode;
        if (presentationMode == PresentationMode.IN_CALL) {setMode(PresentationMode.IN_CALL);}
    }

    public CardViewContent(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Looks up the child views from root, which the superclass provides, then wires touch, click,
     * accessibility and delegate hooks; state starts as STATE_EMPTY and the mode as null.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public CardViewContent(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.titleTextView = root.findViewById(R.id.titleTextView);
        this.timeTextView = root.findViewById(R.id.tvTime);
        this.expandButton = root.findViewById(R.id.expandButton);
        this.textEditor = root.findViewById(R.id.textEditor);
        this.illustrationFrame = root.findViewById(R.id.illustrationFrame);
        this.contentLayout = root.findViewById(R.id.horizontalContent);
        this.mediaControllerView = root.findViewById(R.id.mediaControllerView);
        this.actionRecyclerView = root.findViewById(R.id.actionRecyclerView);
        this.shimmerLayout = root.findViewById(R.id.shimmer);
        this.squarePreview = root.findViewById(R.id.svSquarePreview);
        this.silentNoticeTextView = root.findViewById(R.id.tvSilentNotice);
        this.textEditor.setParentMotionLayout(getMotionLayout());
        this.state = CardState.STATE_EMPTY;
        this.presentationMode = null;
        // Created before the touch listener below, which forwards events to it.
        this.gestureHelper = createGestureHelper();
        // The listener returns false, so the touch is not consumed and the click listener still
        // fires.
        this.contentLayout.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return CardViewContent.this.onContentTouch(view, motionEvent);
            }
        });
        // Chosen once at construction: with touch exploration on, the content gets no click
        // listener, and the delegate below removes the click action so a screen reader does not
        // offer it.
        if (!AudioCaptureAccessibilityService.isAccessibilityAndTouchExplorationEnabled(getContext())) {this.contentLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                CardViewContent.this.onContentClick(view);
            }
        });} else {ViewCompat.setAccessibilityDelegate(this.contentLayout, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat infoCompat) {
                    super.onInitializeAccessibilityNodeInfo(view, infoCompat);
                    infoCompat.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    infoCompat.setClickable(false);
                }
            });
        }
        this.textEditor.setDelegate(this);
        this.squarePreview.setDelegate(this);
        this.smallMargin = dpToPx(10.0f);
        this.mediumMargin = dpToPx(20.0f);
        this.largeMargin = dpToPx(32.0f);
        this.expandButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                CardViewContent.this.onExpandClick(view);
            }
        });
        this.inTransition = false;
        this.skipTransition = false;
    }

    /**
     * Static setter called by the anonymous transition listener in prepareTransition.
     */
    public static void setInTransition(CardViewContent content, boolean inTransition) {
        content.inTransition = inTransition;
    }

    /**
     * Applies a presentation mode to layout params, text sizes, editor mode, button visibility and
     * the action builder, but not to which views are visible; callers follow it with
     * updateVisibility.
     */
    private void setPresentationModeImpl(PresentationMode mode) {
        // IN_CALL is sticky: while in-call, a request for COMPACT or EXPANDED returns here and
        // nothing changes.
        if (this.presentationMode == PresentationMode.IN_CALL && mode != PresentationMode.IN_CALL) {
            return;
        }
        // Layout params change only when the mode changes: compact or in-call wraps content,
        // expanded fills the parent. The steps below run on every call, even for the same mode.
        if (mode != this.presentationMode) {
            this.presentationMode = mode;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (isCompactLayout()) {layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;} else {layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;}
            setLayoutParams(layoutParams);
        }
        this.mediaControllerView.setCompact(isCompactLayout());
        if (isCompactLayout()) {
            this.textEditor.setPresentationMode(TextEditView.MODE_VIEW);
            this.expandButton.setVisibility(View.GONE);
            float titleSize = (float) getResources().getDimensionPixelSize(R.dimen.title_text_card_compact);
            this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            this.titleTextView.setTypeface(Typeface.DEFAULT);
            float timeSize = (float) getResources().getDimensionPixelSize(R.dimen.time_text_card_compact);
            this.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        } else {
            this.textEditor.setPresentationMode(TextEditView.MODE_TAP_TO_EDIT);
            // The illustration frame is shown here, though updateVisibility may hide it again for
            // the current state.
            this.illustrationFrame.setVisibility(View.VISIBLE);
            this.expandButton.setVisibility(View.VISIBLE);
            float titleSize = (float) getResources().getDimensionPixelSize(R.dimen.title_text_card_expanded);
            this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            this.titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            float timeSize = (float) getResources().getDimensionPixelSize(R.dimen.time_text_card_expanded);
            this.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        }
        // The builder is null before the first bindData, so on a first call only the views above
        // are updated; bindData creates the builder and adapter together.
        CardActionBuilder builder = this.actionBuilder;
        if (builder != null) {
            builder.setMode(mode);
            this.actionAdapter.notifyDataSetChanged();
        }
        updateClickable();
    }

    /**
     * Same test as the compact flag in applyConstraints; a null mode counts as not compact.
     */
    public final boolean isCompactLayout() {
        return this.presentationMode == PresentationMode.COMPACT || this.presentationMode == PresentationMode.IN_CALL;
    }

    public final boolean isAudioSilenced() {
        return false;
    }

    /**
     * True only when the note is marked "processing", carries a non-zero pid, and a running app
     * process with that pid is found.
     */
    public final boolean isAudioProcessing() {
        VoiceNote speechData = this.data;
        // A missing note, another processing state or a pid of zero all count as not processing,
        // without asking the system.
        if (speechData == null || !"processing".equals(speechData.processingState) || this.data.processingPid == 0) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        // A linear scan by pid; a pid that is no longer listed gives false, so the card leaves
        // STATE_PROCESSING on its next updateState.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pid == this.data.processingPid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards touches to the gesture helper only while expanded and editing, where a scroll or
     * fling dismisses editing; it always returns false.
     */
    public final boolean onContentTouch(View view, MotionEvent motionEvent) {
        if (this.presentationMode == PresentationMode.EXPANDED && this.state == CardState.STATE_EDIT) {this.gestureHelper.onTouchEvent(motionEvent);}
        return false;
    }

    /**
     * A tap on the content counts as an edit request, which goes through expand.
     */
    public final void onContentClick(View view) {
        onEditRequested((View) null);
    }

    /**
     * The expand button collapses the card, since it is shown only in the expanded states.
     */
    public final void onExpandClick(View view) {
        onCollapseRequested();
    }

    /**
     * Reads item 0 of the adapter, so the action list must not be empty here; only a play action
     * there gets the new play state.
     */
    public final void updateFirstItem(boolean playing) {
        if (this.actionAdapter.getItems().get(0).isPlayAction()) {
            // The holder is null when item 0 is not laid out, and the update is then skipped.
            CardActionAdapter.CardActionViewHolder cardActionViewHolder = (CardActionAdapter.CardActionViewHolder) this.actionRecyclerView.findViewHolderForAdapterPosition(0);
            if (cardActionViewHolder != null) {cardActionViewHolder.updatePlayState(playing);}
        }
    }

    /**
     * Stopping first makes the shimmer start again from the beginning of its cycle.
     */
    public final void restartShimmer() {
        this.shimmerLayout.stopShimmer();
        this.shimmerLayout.startShimmer();
    }

    /**
     * Loads a note into this possibly reused card: editor text, accessibility text, a fresh
     * MediaPlayer, title, time and a rebuilt action list, then recomputes the state.
     */
    public void bindData(VoiceNote voiceNote) {
        this.data = voiceNote;
        this.textEditor.configureEditor(this.data.text, this.data.textSummary);
        this.contentLayout.setContentDescription(buildAccessibilityText());
        // The controller is detached before the old player is released, so it never holds a
        // released player.
        this.mediaControllerView.setMediaPlayer(null);
        if (this.mediaPlayer != null) {this.mediaPlayer.release();}
        this.mediaPlayer = new MediaPlayer();
        this.mediaControllerView.resetProgress();
        // With no file name the new player gets no data source and the controller stays detached.
        if (this.data.fileName != null) {
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                File file = new File(this.data.fileName);
                if (file.exists()) {
                    this.mediaPlayer.setDataSource(getContext(), Uri.fromFile(file));
                    // prepare loads the file synchronously on the calling thread before the
                    // controller receives the player.
                    this.mediaPlayer.prepare();
                }
                this.mediaControllerView.setMediaPlayer(this.mediaPlayer);
            } catch (IOException e) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                e.printStackTrace();
            }
        }
        String displayName = this.data.displayName;
        // A null display name or a negative creation time leaves the text from the previous bind
        // in place on a reused card.
        if (displayName != null) {this.titleTextView.setText(displayName);}
        // For example, a note created five minutes ago shows " · 5 min ago".
        if (this.data.creationTime >= 0) {this.timeTextView.setText(" · " + formatRelativeTime(this.data.creationTime));}
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.actionRecyclerView.setLayoutManager(linearLayoutManager);
        // Builder and adapter are rebuilt on each bind, with this card as the builder's listener,
        // so actions from the previous note do not carry over.
        this.actionBuilder = new CardActionBuilder(getContext(), this.data, this);
        this.actionBuilder.setMode(this.presentationMode);
        this.actionAdapter = new CardActionAdapter(getContext());
        this.actionAdapter.setItems(this.actionBuilder.getActions());
        this.actionAdapter.setListener(this);
        this.actionRecyclerView.setAdapter(this.actionAdapter);
        // Keeps the play icon of the first action in step with the controller's playback state.
        this.mediaControllerView.setListener(new CustomMediaControllerView.PlaybackListener() {
            public final void onPlaybackStateChanged(boolean playing) {
                CardViewContent.this.updateFirstItem(playing);
            }
        });
        this.squarePreview.loadIllustration(this.data.getIllustrationFile());
        // Runs last, so the state is derived from the text, audio and illustration just bound.
        updateState();
    }

    /**
     * Gathers views to show and views to hide but keep space for, based on state and mode, then
     * sets every other managed view to GONE. timeTextView is outside the managed group, so only
     * the silent and in-call branches change it here.
     */
    public final void updateVisibility() {
        HashSet<View> visibleViews = new HashSet<>();
        HashSet<View> invisibleViews = new HashSet<>();
        // An empty card is forced to compact; while in-call, the sticky rule keeps IN_CALL
        // instead.
        if (this.state == CardState.STATE_EMPTY) {setPresentationModeImpl(PresentationMode.COMPACT);}
        // Outside a call, the action list is INVISIBLE rather than GONE, so it keeps its space
        // while the shimmer runs.
        if (this.state == CardState.STATE_PROCESSING) {
            if (this.presentationMode != PresentationMode.IN_CALL) {
                visibleViews.add(this.titleTextView);
                visibleViews.add(this.shimmerLayout);
                invisibleViews.add(this.actionRecyclerView);
            }
            // The ShareHelper flag decides whether the illustration area or the text editor stands
            // in while processing.
            if (ShareHelper.isIllustrationEnabled()) {
                visibleViews.add(this.illustrationFrame);
                visibleViews.add(this.squarePreview);
            } else {
                visibleViews.add(this.textEditor);
            }
        }
        if (this.state == CardState.STATE_AUDIO_ONLY) {
            visibleViews.add(this.titleTextView);
            if (this.presentationMode == PresentationMode.EXPANDED) {visibleViews.add(this.expandButton);}
            visibleViews.add(this.actionRecyclerView);
            visibleViews.add(this.mediaControllerView);
        }
        // The silent state hides the time, replaces the title text, builds the notice and replaces
        // all actions with the single download action.
        if (this.state == CardState.STATE_SILENT_AUDIO) {
            invisibleViews.add(this.timeTextView);
            visibleViews.add(this.titleTextView);
            visibleViews.add(this.silentNoticeTextView);
            visibleViews.add(this.actionRecyclerView);
            this.titleTextView.setText(getContext().getString(R.string.todo));
            showSilentNotice();
            addDownloadAction();
        }
        // Editing forces the expanded mode, which again has no effect while in-call.
        if (this.state == CardState.STATE_EDIT) {
            setPresentationModeImpl(PresentationMode.EXPANDED);
            visibleViews.add(this.titleTextView);
            visibleViews.add(this.textEditor);
            visibleViews.add(this.mediaControllerView);
        }
        if (this.state == CardState.STATE_TEXT) {
            visibleViews.add(this.titleTextView);
            if (this.presentationMode == PresentationMode.EXPANDED) {visibleViews.add(this.expandButton);}
            visibleViews.add(this.textEditor);
            visibleViews.add(this.actionRecyclerView);
        }
        if (this.state == CardState.STATE_ADDRESS) {
            visibleViews.add(this.illustrationFrame);
            visibleViews.add(this.titleTextView);
            visibleViews.add(this.textEditor);
            visibleViews.add(this.squarePreview);
            visibleViews.add(this.actionRecyclerView);
            if (this.presentationMode == PresentationMode.EXPANDED) {visibleViews.add(this.expandButton);}
        }
        if (this.state == CardState.STATE_CALENDAR) {
            visibleViews.add(this.illustrationFrame);
            visibleViews.add(this.titleTextView);
            visibleViews.add(this.textEditor);
            visibleViews.add(this.squarePreview);
            visibleViews.add(this.actionRecyclerView);
            if (this.presentationMode == PresentationMode.EXPANDED) {visibleViews.add(this.expandButton);}
        }
        if (this.state == CardState.STATE_ILLUSTRATION) {
            visibleViews.add(this.illustrationFrame);
            visibleViews.add(this.squarePreview);
            visibleViews.add(this.titleTextView);
            visibleViews.add(this.actionRecyclerView);
            if (this.presentationMode == PresentationMode.EXPANDED) {visibleViews.add(this.expandButton);}
        }
        // Runs after the state branches so the in-call mode overrides them. MODE_MULTILINE replaces
        // the MODE_VIEW that setPresentationModeImpl sets, since it treats IN_CALL as compact.
        if (this.presentationMode == PresentationMode.IN_CALL) {
            visibleViews.remove(this.titleTextView);
            visibleViews.remove(this.actionRecyclerView);
            visibleViews.remove(this.mediaControllerView);
            visibleViews.remove(this.expandButton);
            this.timeTextView.setVisibility(View.GONE);
            this.textEditor.setPresentationMode(TextEditView.MODE_MULTILINE);
        }
        // Visible views are set first; the gone set below then excludes both the visible and the
        // invisible sets, so no view is set twice.
        Iterator<View> it = visibleViews.iterator();
        while (it.hasNext()) {it.next().setVisibility(View.VISIBLE);}
        HashSet<View> goneViews = new HashSet<>();
        goneViews.add(this.titleTextView);
        goneViews.add(this.textEditor);
        goneViews.add(this.actionRecyclerView);
        goneViews.add(this.mediaControllerView);
        goneViews.add(this.illustrationFrame);
        goneViews.add(this.squarePreview);
        goneViews.add(this.expandButton);
        goneViews.add(this.shimmerLayout);
        goneViews.add(this.silentNoticeTextView);
        // For example, STATE_TEXT while expanded shows title, expand button, editor and actions,
        // leaving media controller, illustration frame, preview, shimmer and silent notice GONE.
        goneViews.removeAll(visibleViews);
        goneViews.removeAll(invisibleViews);
        Iterator<View> goneIterator = goneViews.iterator();
        while (goneIterator.hasNext()) {goneIterator.next().setVisibility(View.GONE);}
        Iterator<View> invisibleIterator = invisibleViews.iterator();
        while (invisibleIterator.hasNext()) {invisibleIterator.next().setVisibility(View.INVISIBLE);}
        // The silent state wraps the action list and pushes it to the end with a bias of 1.0;
        // every other state stretches it to full width with a centred bias.
        if (this.state == CardState.STATE_SILENT_AUDIO) {
            this.actionRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((ConstraintLayout.LayoutParams) this.actionRecyclerView.getLayoutParams()).horizontalBias = 1.0f;
        } else {
            this.actionRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((ConstraintLayout.LayoutParams) this.actionRecyclerView.getLayoutParams()).horizontalBias = 0.5f;
        }
        // The constraints are applied after the visibilities, since applyConstraints reads the
        // editor, preview and notice visibility to choose its margins.
        this.squarePreview.updateState(this.state, this.presentationMode);
        this.textEditor.setState(this.state);
        this.mediaControllerView.setState(this.state);
        applyConstraints();
        updateClickable();
        updateShimmer();
    }

    /**
     * Collapses the card first, which also tells the delegate the card closed, then ends editing
     * in the editor.
     */
    public void resetEditing()  {
        onCollapseRequested();
        this.textEditor.dismissEditing();
    }

    /**
     * Builds a one-item list and sets it on the adapter; the builder's own actions come back only
     * when bindData runs again.
     */
    public final void addDownloadAction() {
        ArrayList<CardAction> actions = new ArrayList<>();
        // The single download action replaces the whole action list. Request code 2 keeps this
        // PendingIntent apart from others with an equal intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.voicenotes.example/download"));
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 2, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Icon icon = Icon.createWithResource(getContext(), R.drawable.ic_download);
        CardAction cardAction = new CardAction(icon, getContext().getString(R.string.todo_download), getContext().getString(R.string.todo_download), pendingIntent);
        actions.add(cardAction);
        this.actionAdapter.setItems(actions);
        this.actionAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the notice and the link text separated by a blank line and makes the link text
     * clickable, underlined and white.
     */
    public final void showSilentNotice() {
        String notice = getContext().getString(R.string.todo_silenced);
        String linkText = getContext().getString(R.string.todo_upgrade);
        String text = notice + "\n\n" + linkText;
        SpannableString spannableString = new SpannableString(text);
        // When the notice does not contain the link text, the span starts right after the two
        // newlines; a 10-character notice gives index 12.
        int indexOf = text.indexOf(linkText);
        // The span covers the first occurrence of linkText, so if notice itself contains it the
        // link lands there.
        spannableString.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.voicenotes.example"));
                // NEW_TASK is required when the context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CardViewContent.this.getContext().startActivity(intent);
            }

            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(true);
                textPaint.setColor(Color.WHITE);
            }
        }, indexOf, indexOf + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.silentNoticeTextView.setText(spannableString);
        this.silentNoticeTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * True only when this card is expanded and holds a note with the same creation time; on a
     * first bind the mode is null, so data is never read.
     */
    public final boolean isSameCreation(VoiceNote voiceNote) {
        return getPresentationMode() == PresentationMode.EXPANDED && this.data.creationTime == voiceNote.creationTime;
    }

    /**
     * Silent cards are never clickable; compact, in-call and editing cards are; an expanded card
     * that is not editing is not.
     */
    public final void updateClickable() {
        if (this.state == CardState.STATE_SILENT_AUDIO) {
            this.contentLayout.setClickable(false);
        } else if (this.presentationMode != PresentationMode.EXPANDED || this.state == CardState.STATE_EDIT) {
            this.contentLayout.setClickable(true);
        } else {
            this.contentLayout.setClickable(false);
        }
    }

    /**
     * Rebuilds the vertical chain of the six content views from the current mode and visibilities
     * and applies it to the content layout.
     */
    public final void applyConstraints() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.contentLayout);
        boolean compact = this.presentationMode == PresentationMode.COMPACT || this.presentationMode == PresentationMode.IN_CALL;
        // The seven-entry margin arrays below line up with this order: entry 0 is the top margin
        // to the parent, entry i sits between views i-1 and i, and entry 6 is the bottom margin to
        // the parent.
        int[] chainIds = {R.id.titleTextView, R.id.textEditor, R.id.tvSilentNotice, R.id.illustrationFrame, R.id.mediaControllerView, R.id.actionRecyclerView};
        float[] weights = null;
        int[] margins = null;
        if (compact) {
            // Reads visibilities, so it must run after updateVisibility. With mediumMargin at 52
            // px, an editor or preview card gets 52 px at the top and bottom and 10 px between
            // title and editor.
            if (this.textEditor.getVisibility() == View.VISIBLE || this.squarePreview.getVisibility() == View.VISIBLE) {
                weights = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
                margins = new int[]{this.mediumMargin, this.mediumMargin / 5, 0, 0, 0, 0, this.mediumMargin};
            } else if (this.silentNoticeTextView.getVisibility() == View.VISIBLE) {
                weights = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
                margins = new int[]{this.mediumMargin, 0, this.smallMargin, 0, 0, 0, this.mediumMargin};
            } else {
                weights = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
                margins = new int[]{this.mediumMargin, 0, 0, 0, this.mediumMargin, 0, this.mediumMargin};
            }
        } else {
            // The illustration weight of 50 is replaced by 3 further down, so an editor of height
            // 0 with weight 1 and a visible illustration share the leftover space one to three.
            weights = new float[]{0.0f, 1.0f, 0.0f, 50.0f, 50.0f, 0.0f};
            int gap = getResources().getDimensionPixelSize(R.dimen.medium_gap);
            // The title sits largeMargin plus the medium_gap dimension below the top, and the
            // editor sits one gap below the title.
            margins = new int[]{this.largeMargin + gap, gap, 0, 0, this.largeMargin, 0, this.largeMargin};
        }
        applyChainConstraints(constraintSet, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, chainIds, weights, margins, ConstraintSet.CHAIN_SPREAD_INSIDE);
        // Compact wraps the illustration frame with no weight; expanded gives it height 0 so it
        // takes its weighted share.
        if (compact) {
            constraintSet.constrainHeight(R.id.illustrationFrame, ConstraintSet.WRAP_CONTENT);
            constraintSet.setVerticalWeight(R.id.illustrationFrame, 0.0f);
        } else {
            constraintSet.constrainHeight(R.id.illustrationFrame, 0);
            constraintSet.setVerticalWeight(R.id.illustrationFrame, 3.0f);
        }
        // While editing, the editor wraps its text instead of filling space, even when expanded.
        if (compact || this.state == CardState.STATE_EDIT) {constraintSet.constrainHeight(R.id.textEditor, ConstraintSet.WRAP_CONTENT);} else {constraintSet.constrainHeight(R.id.textEditor, 0);}
        // Nothing changes on screen until the set is applied to the content layout.
        constraintSet.applyTo(this.contentLayout);
    }

    public final void applyCardColor(VoiceNote voiceNote) {
        // In-call cards get a transparent background. Other cards take a color picked from
        // callCreationTime, not creationTime.
        if (this.presentationMode == PresentationMode.IN_CALL) {this.card.setCardBackgroundColor(Color.TRANSPARENT);} else {
            int color = ColorResolver.resolveColor(voiceNote.callCreationTime, ColorResolver.ColorSlot.VOICE_NOTE_TILE);
            this.card.setCardBackgroundColor(color);
            // Each MotionLayout state carries the card colour, so a state change keeps it.
            for (int stateId : new int[]{R.id.collapsed, R.id.expanded, R.id.squeezed, R.id.in_call}) {
                setCardColor(stateId, color);
            }
        }
    }

    /**
     * Shows and animates the shimmer only while processing; every other state stops and hides it.
     */
    public final void updateShimmer() {
        if (this.state == CardState.STATE_PROCESSING) {
            this.shimmerLayout.showShimmer(true);
            // Posted so restartShimmer runs on a later main-thread pass, after this update returns.
            this.shimmerLayout.post(new Runnable() {
                public final void run() {
                    CardViewContent.this.restartShimmer();
                }
            });
            return;
        }
        this.shimmerLayout.stopShimmer();
        this.shimmerLayout.hideShimmer();
    }

    /**
     * The order of the checks is the priority. An illustration wins over everything. Next, no
     * audio and no text gives STATE_EMPTY, then processing, then audio with no text. For example,
     * audio with empty text and a focused editor skips the audio-only branch and lands in
     * STATE_EDIT. Text, with or without audio, and no map or calendar, gives STATE_TEXT.
     */
    public final void updateState() {
        // Emptiness comes from the editor rather than from data.text, so text still being edited
        // counts.
        boolean isTextEmpty = this.textEditor.isTextEmpty();
        boolean hasText = !isTextEmpty;
        boolean hasAudio = this.data.fileName != null;
        boolean hasImage = this.data.getIllustrationFile() != null;
        boolean isAudioProcessing = isAudioProcessing();
        Logger2.debug("updateState: hasText=" + hasText + ", hasAudio=" + hasAudio + ", hasImage=" + hasImage + ", isProcessing=" + isAudioProcessing);
        // Every combination of the flags reaches one branch, so the state is always assigned again
        // and never carries over from before.
        if (hasImage) {
            this.state = CardState.STATE_ILLUSTRATION;
        } else if (!hasAudio && isTextEmpty) {this.state = CardState.STATE_EMPTY;
        } else if (isAudioProcessing && hasAudio && isTextEmpty) {this.state = CardState.STATE_PROCESSING;
        } else if (hasAudio && isTextEmpty && !this.textEditor.hasFocus()) {
            if (isAudioSilenced()) {this.state = CardState.STATE_SILENT_AUDIO;} else {this.state = CardState.STATE_AUDIO_ONLY;}
        } else if (hasAudio && this.textEditor.hasFocus()) {this.state = CardState.STATE_EDIT;
        } else if (this.squarePreview.getShouldShowMap()) {this.state = CardState.STATE_ADDRESS;
        } else if (this.squarePreview.getShouldShowCalendar()) {this.state = CardState.STATE_CALENDAR;
        } else if (!isTextEmpty) {if (hasAudio && isAudioSilenced()) {this.state = CardState.STATE_SILENT_AUDIO;} else {this.state = CardState.STATE_TEXT;}}
        updateVisibility();
    }

    /**
     * A classifier result is ignored while the editor has focus; otherwise a selection highlights
     * that range of the updated text, and a null selection clears the transcription to an empty
     * string.
     */
    public final void applySelection(TextSelection textSelection, String updatedText, String updatedTextSummary) {
        if (this.textEditor.hasFocus()) {return;}
        if (textSelection != null) {
            this.textEditor.setHighlightedText(updatedText, textSelection.getSelectionStartIndex(), textSelection.getSelectionEndIndex(), updatedTextSummary);
        } else {
            this.textEditor.setTranscription("", null);
        }
    }

    @Override
    public void onReady(View view) {
        updateState();
    }

    @Override
    public void onResult(TextSelection textSelection, boolean shouldShowMapView, boolean shouldShowCalendarView, Intent intent, String updatedText, String updatedTextSummary, List<RemoteAction> actions) {
        this.squarePreview.updateMapLocation(shouldShowMapView, updatedText);
        this.squarePreview.showCalendar(shouldShowCalendarView, intent);
        applySelection(textSelection, updatedText, updatedTextSummary);
        RecyclerView.Adapter adapter = this.actionAdapter;
        if (adapter != null) {adapter.notifyDataSetChanged();}
        updateState();
    }

    @Override
    public void onEditRequested(View view) {
        expand(true);
    }

    @Override
    public void onStarted() {
        this.squarePreview.reset();
        RecyclerView.Adapter adapter = this.actionAdapter;
        if (adapter != null) {adapter.notifyDataSetChanged();}
    }

    @Override
    public void onCollapseRequested() {
        if (this.presentationMode == PresentationMode.EXPANDED) {setPresentationMode(PresentationMode.COMPACT);}
        this.delegate.onCardClosed(this);
    }

    /** The card's Delete: the card closes and its note goes. */
    @Override
    public void onDismissRequested() {
        // The card is collapsed and the delegate told it closed before it is told of the
        // dismissal.
        onCollapseRequested();
        this.delegate.onCardDismissed(this);
    }

    @Override
    public void onPlayPauseClick() {
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            if (player.isPlaying()) {this.mediaControllerView.pausePlayback();} else {this.mediaControllerView.startPlayback();}
        }
    }

    @Override
    public void onEditRequested() {
        this.textEditor.enableEditing();
    }

    @Override
    public void onCardSelected() {
        this.delegate.onCardRequestExpand(this);
    }

    public VoiceNote getData() {
        return this.data;
    }

    public CardViewDelegate getDelegate() {
        return this.delegate;
    }

    public PresentationMode getPresentationMode() {
        return this.presentationMode;
    }

    public CardState getState() {
        return this.state;
    }

    @Override
    public void onSqueezeCompleted() {
        Logger2.debug("onSqueezeCompleted");
        prepareTransition();
        setPresentationModeImpl(PresentationMode.COMPACT);
        updateVisibility();
        super.onSqueezeCompleted();
        this.delegate.onCardClosed(this);
        this.textEditor.dismissEditing();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Passes the parent's measured width to the preview; this is 0 when the parent has not
        // been measured yet.
        if (getParent() != null) {this.squarePreview.setScreenWidth(((View) getParent()).getMeasuredWidth());}
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            this.mediaControllerView.pausePlayback();
            Pair<String, String> splitTextAndSummary = this.textEditor.splitTextAndSummary();
            // TextUtils.equals treats two nulls as equal, so a note without text or summary is not
            // reported as changed for that reason alone.
            if (!TextUtils.equals(this.data.text, splitTextAndSummary.first) || !TextUtils.equals(this.data.textSummary, splitTextAndSummary.second)) {
                this.data.text = splitTextAndSummary.first;
                this.data.textSummary = splitTextAndSummary.second;
                this.textEditor.setTranscription(splitTextAndSummary.first, splitTextAndSummary.second);
                this.actionBuilder.refreshClassification();
                this.delegate.onCardChanged(this);
            }
            // The description is rebuilt even when nothing changed.
            this.contentLayout.setContentDescription(buildAccessibilityText());
        }
        // Runs for both gain and loss of focus, since focus is one of the inputs to updateState.
        updateState();
    }

    /**
     * beginDelayedTransition records the parent's current layout and animates the changes made
     * before the next frame, so this must be called before any layout change.
     */
    public final void prepareTransition() {
        if (!this.skipTransition) {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(new ChangeBounds());
            transitionSet.addTransition(new ChangeTransform());
            transitionSet.addTransition(new ChangeClipBounds());
            transitionSet.addTransition(new Fade());
            // Bounds, transform, clip and fade animations run together over 250 ms with an
            // ease-in-out curve.
            transitionSet.setDuration(250L);
            transitionSet.setInterpolator(new FastOutSlowInInterpolator());
            // Two views, given by resource id, are left out of the animation.
            transitionSet.excludeTarget(2131362572, true);
            transitionSet.excludeTarget(2131362266, true);
            // Tracks whether a transition is running so expand() is ignored meanwhile
            transitionSet.addListener(new Transition.TransitionListener() {
                public void onTransitionStart(@NonNull Transition transition) {
                    CardViewContent.setInTransition(CardViewContent.this, true);
                }

                public void onTransitionEnd(@NonNull Transition transition) {
                    CardViewContent.setInTransition(CardViewContent.this, false);
                }

                public void onTransitionCancel(@NonNull Transition transition) {
                    CardViewContent.setInTransition(CardViewContent.this, false);
                }

                public void onTransitionResume(@NonNull Transition transition) {
                    CardViewContent.setInTransition(CardViewContent.this, true);
                }

                public void onTransitionPause(@NonNull Transition transition) {
                    CardViewContent.setInTransition(CardViewContent.this, false);
                }
            });
            // Works on the parent, so the card's position among its siblings is animated too.
            TransitionManager.beginDelayedTransition((ViewGroup) getParent(), transitionSet);
        }
    }

    /**
     * Binds a note to a possibly reused card: resets the mode unless the same note stays expanded,
     * tags the view, loads the data, clears the preview, applies the mode to the superclass and
     * colours the card.
     */
    public void bind(VoiceNote voiceNote, int tag) {
        if (!isSameCreation(voiceNote)) {
            PresentationMode currentMode = this.presentationMode;
            // An in-call card stays in-call and any other card returns to compact; an expanded
            // card showing the same creation time keeps its mode.
            if (currentMode == PresentationMode.IN_CALL) {setPresentationModeImpl(PresentationMode.IN_CALL);} else {setPresentationModeImpl(PresentationMode.COMPACT);}
        }
        setTag(Integer.valueOf(tag));
        bindData(voiceNote);
        this.squarePreview.onPreviewReset();
        this.squarePreview.showCalendar(false, null);
        this.squarePreview.reset();
        // Passes the mode to the superclass so its own layout state matches.
        setMode(this.presentationMode);
        applyCardColor(voiceNote);
    }

    public void setDelegate(CardViewDelegate cardViewDelegate) {
        this.delegate = cardViewDelegate;
    }

    /**
     * The order matters: the transition captures the old layout, the mode and visibilities change,
     * then the superclass mode follows.
     */
    public void setPresentationMode(PresentationMode mode) {
        prepareTransition();
        setPresentationModeImpl(mode);
        updateVisibility();
        setMode(mode);
    }

    /**
     * Only the argument's sign is checked; the string comes from data.creationTime. The
     * abbreviations are trimmed and everything after the first comma is dropped, so "5 min. ago,
     * 10:30" becomes "5 min ago".
     */
    public final String formatRelativeTime(long creationTime) {
        // A negative time gives an empty string before the system formatter is reached.
        if (creationTime < 0) {return "";}
        return DateUtils.getRelativeDateTimeString(getContext(), this.data.creationTime, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString().replace("min.", "min").replace("hr.", "hr").split(",")[0];
    }

    /**
     * Joins name, relative time and summary or transcript; a name "Memo", a time "5 min ago" and a
     * summary "Buy milk" give "Memo, 5 min ago. Buy milk".
     */
    public final String buildAccessibilityText() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(this.data.displayName)) {sb.append(this.data.displayName);}
        if (this.data.creationTime >= 0) {
            if (sb.length() > 0) {sb.append(", ");}
            sb.append(formatRelativeTime(this.data.creationTime));
        }
        // The ". " separator is added only when a name or time came first, so a note with neither
        // starts directly with its text.
        if (sb.length() > 0) {sb.append(". ");}
        String summaryOrTranscript = this.data.getSummaryOrTranscript();
        // An empty summary and transcript fall back to the no_transcription string, so the
        // description is never empty.
        if (!TextUtils.isEmpty(summaryOrTranscript)) {sb.append(summaryOrTranscript);} else {sb.append(getContext().getString(R.string.no_transcription));}
        return sb.toString();
    }

    /**
     * Only scroll and fling do anything, and both end editing; every handler returns false so the
     * event is not consumed.
     */
    public final GuestureHandlerHelper createGestureHelper() {
        GuestureHandlerHelper guestureHelper = new GuestureHandlerHelper();
        guestureHelper.setListener(new GestureHandler() {
            public void onDown(final MotionEvent motionEvent) {
            }

            public void onUp(final MotionEvent motionEvent) {
            }

            public boolean onSingleTap(MotionEvent motionEvent) {
                return false;
            }

            public boolean onScroll(MotionEvent motionEvent) {
                CardViewContent.this.textEditor.dismissEditing();
                return false;
            }

            public boolean onFling(MotionEvent motionEvent) {
                CardViewContent.this.textEditor.dismissEditing();
                return false;
            }

            public void onLongPress(final MotionEvent motionEvent) {
            }

            public void onShowPress(final MotionEvent motionEvent) {
            }

            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }
        });
        return guestureHelper;
    }

    // Chains the given views vertically between the top and bottom anchors.
    public final void applyChainConstraints(ConstraintSet constraintSet, int topId, int topSide, int bottomId, int bottomSide, int[] chainIds, float[] weights, int[] margin, int style) {
        // Weights are optional, but margin must hold one more entry than chainIds, as the last
        // connect reads margin[chainIds.length].
        if (weights != null) {constraintSet.setVerticalWeight(chainIds[0], weights[0]);}
        constraintSet.setVerticalChainStyle(chainIds[0], style);
        constraintSet.connect(chainIds[0], ConstraintSet.TOP, topId, topSide, margin[0]);
        // Each pair is connected in both directions, which is what makes ConstraintLayout treat
        // the views as one chain.
        for (int index = 1; index < chainIds.length; index++) {
            constraintSet.connect(chainIds[index], ConstraintSet.TOP, chainIds[index - 1], ConstraintSet.BOTTOM, margin[index]);
            constraintSet.connect(chainIds[index - 1], ConstraintSet.BOTTOM, chainIds[index], ConstraintSet.TOP, margin[index]);
            if (weights != null) {constraintSet.setVerticalWeight(chainIds[index], weights[index]);}
        }
        // The last view is tied to the bottom anchor with the final margin, closing the chain.
        constraintSet.connect(chainIds[chainIds.length - 1], ConstraintSet.BOTTOM, bottomId, bottomSide, margin[chainIds.length]);
    }

    /**
     * With 20 dp at density 2.625, the medium margin becomes 52 px.
     */
    public final int dpToPx(float dp) {
        // The cast truncates, so 10 dp at density 2.625 gives 26 px, not 26.25.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Moves a compact card to expanded, with or without animation, and tells the delegate it
     * expanded; an already expanded or in-call card only triggers the delegate call.
     */
    public void expand(boolean animated) {
        // Nothing happens while touch exploration is on, while a transition is running or while
        // the audio is processing.
        if (!AudioCaptureAccessibilityService.isAccessibilityAndTouchExplorationEnabled(getContext()) && !this.inTransition && this.state != CardState.STATE_PROCESSING) {
            if (this.presentationMode == PresentationMode.COMPACT) {
                // skipTransition stays true only for the call below and is cleared right after, so
                // later mode changes are animated again.
                this.skipTransition = !animated;
                setPresentationMode(PresentationMode.EXPANDED);
                this.skipTransition = false;
            }
            this.delegate.onCardExpanded(this);
        }
    }
}
