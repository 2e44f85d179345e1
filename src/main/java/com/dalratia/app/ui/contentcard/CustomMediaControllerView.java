/*
 * FrameLayout that inflates a media-controller layout and drives a MediaPlayer handed to it from
 * outside. It provides play/pause, 3-second skips, a seek bar scaled to 0–1000, and position and
 * duration text. refresh updates progress and the button, then posts progressUpdater, which
 * re-posts itself every 5 ms while the player is playing and the user is not dragging.
 * updatePlayButton swaps the icon and description and notifies the optional PlaybackListener.
 * setState and setCompact resize the card's parent and the controls row, so the views must already
 * be bound.
 */
package com.dalratia.app.ui.contentcard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;

import java.util.Formatter;
import java.util.Locale;

public class CustomMediaControllerView extends FrameLayout {
    public MaterialCardView cardView;
    public TextView durationView;
    public TextView positionView;
    /**
     * Buffer that formatter writes into. formatTime clears it on each call, so every returned
     * String holds only the latest time.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public ImageButton playPauseButton;
    public ImageButton forwardButton;
    public ImageButton rewindButton;
    public ProgressBar progressBar;
    public LinearLayout controlsLayout;
    public RelativeLayout leftControls;
    public RelativeLayout rightControls;
    public final boolean showButtons;
    public final Context context;
    public boolean buttonsHidden;
    /**
     * True from seek-bar touch start to touch stop. While set, updateProgress returns 0 without
     * touching any views, and progressUpdater stops re-posting.
     */
    public boolean userSeeking;
    public boolean compact;
    /**
     * Read together with compact by updateLayoutForMode; compact wins when both apply.
     */
    public CardViewContent.CardState state;
    public CharSequence playingDescription;
    public CharSequence pausedDescription;
    public MediaPlayer mediaPlayer;
    public PlaybackListener playbackListener;


    public CustomMediaControllerView(Context context) {
        this(context, null);
    }

    public CustomMediaControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflate attaches the layout to this view and returns this view, so bindViews searches the
     * whole controller. The closing refresh with no player only posts progressUpdater, which finds
     * no player and stops.
     */
    public CustomMediaControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.showButtons = true;
        this.buttonsHidden = false;
        View root = inflate(context, R.layout.layout_media_controller, this);
        bindViews(root);
        refresh();
    }

    /**
     * Called from updatePlayButton with the player's current isPlaying value, so it fires on every
     * button update, not only when the state flips.
     */
    public interface PlaybackListener {
        void onPlaybackStateChanged(boolean isPlaying);
    }

    public final View.OnClickListener playPauseListener = this::onPlayPauseClick;

    /**
     * togglePlayback updates the button itself. refresh then updates it again and restarts
     * progressUpdater, which resumed playback needs in order to tick.
     */
    public final void onPlayPauseClick(View v) {
        togglePlayback();
        refresh();
    }

    public final void togglePlayback() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        updatePlayButton();
    }

    /**
     * Ends its chain once the player pauses, the user starts seeking or the player is null.
     * refresh and onStopTrackingTouch start it again.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (!userSeeking && mediaPlayer != null && mediaPlayer.isPlaying()) {
                postDelayed(progressUpdater, 5);
            }
        }
    };

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek the player; setProgress calls from updateProgress arrive
            // with fromUser false. Example: progress 250 with a 200000 ms duration gives 250 *
            // 200000 / 1000 = 50000 ms. Because duration is a long, the multiplication is done in
            // long.
            if (!fromUser) return;
            if (mediaPlayer != null) {
                long duration = mediaPlayer.getDuration();
                long newPos = progress * duration / 1000L;
                mediaPlayer.seekTo((int) newPos);
                if (positionView != null) positionView.setText(formatTime((int) newPos));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While the finger is down, the pending update is removed and updateProgress is
            // blocked, so the thumb follows only the finger.
            userSeeking = true;
            removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The flag must be cleared before updateProgress, which returns early while it is set.
            // The posted updater then resumes ticking if the player is playing.
            userSeeking = false;
            updateProgress();
            updatePlayButton();
            post(progressUpdater);
        }
    };

    /**
     * Moves 3000 ms back from the current position, e.g. 65000 ms to 62000 ms, then redraws
     * progress.
     */
    public final View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer != null) {
                int pos = mediaPlayer.getCurrentPosition();
                pos -= 3000;
                mediaPlayer.seekTo(pos);
                updateProgress();
            }
        }
    };

    /**
     * Moves 3000 ms forward from the current position, e.g. 65000 ms to 68000 ms, then redraws
     * progress.
     */
    public final View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer != null) {
                int pos = mediaPlayer.getCurrentPosition();
                pos += 3000;
                mediaPlayer.seekTo(pos);
                updateProgress();
            }
        }
    };

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 170 dp at density 2.75 is 467.5,
     * plus 0.5 gives 468.
     */
    public final int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Runs from the constructor and again from onFinishInflate, each time replacing the fields,
     * listeners and formatter. playPauseButton is dereferenced at the setColorFilter call outside
     * the null check, so the layout must contain media_play_pause. The "play" text is the paused
     * description, because a paused button offers play.
     */
    public final void bindViews(View buttonsView) {
        controlsLayout = buttonsView.findViewById(R.id.media_controls);
        leftControls = buttonsView.findViewById(R.id.media_controls_left);
        rightControls = buttonsView.findViewById(R.id.media_controls_right);
        cardView = buttonsView.findViewById(R.id.media_seek_bar_card);
        pausedDescription = this.getContext().getString(R.string.exo_controls_play_description);
        playingDescription = this.getContext().getString(R.string.exo_controls_pause_description);
        playPauseButton = buttonsView.findViewById(R.id.media_play_pause);
        if (this.playPauseButton != null) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseListener);
        }
        forwardButton = buttonsView.findViewById(R.id.media_forward);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(forwardListener);
            if (!buttonsHidden) {
                forwardButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
            }
        }
        rewindButton = buttonsView.findViewById(R.id.media_rewind);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(rewindListener);
            if (!buttonsHidden) {
                rewindButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
            }
        }
        playPauseButton.setColorFilter(getResources().getColor(R.color.colorOnBackground));
        progressBar = buttonsView.findViewById(R.id.media_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
                seeker.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
                seeker.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
                // Color.WHITE & 0x66FFFFFF is 0x66FFFFFF: white with alpha 0x66, about 40 percent,
                // for the unplayed track.
                seeker.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE & 0x66FFFFFF));
            }
            // Progress is counted in thousandths of the duration; updateProgress and
            // onProgressChanged use the same 1000 scale.
            progressBar.setMax(1000);
        }
        durationView = buttonsView.findViewById(R.id.media_duration);
        positionView = buttonsView.findViewById(R.id.media_position);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Runs after this view's own XML children are inflated, so binding from this view also finds
     * ids declared there.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews(this);
    }

    public void startPlayback() {
        if (mediaPlayer == null) return;
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        updatePlayButton();
        refresh();
    }

    /**
     * refresh redraws the button, so no separate updatePlayButton call is needed here.
     */
    public void pausePlayback() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        refresh();
    }

    /**
     * Resets only the widgets; the player's position is left unchanged.
     */
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (durationView != null) {
            durationView.setText(formatTime(0));
        }
        if (positionView != null) {
            positionView.setText(formatTime(0));
        }
    }

    /**
     * Example: 3725000 ms gives totalSec 3725, 1 hour, 2 minutes and 5 seconds, so "1:02:05".
     * 65000 ms gives "01:05", because hours appear only when nonzero.
     */
    public final String formatTime(int timeMs) {
        int totalSec = timeMs / 1000;
        int seconds = totalSec % 60;
        int minutes = (totalSec / 60) % 60;
        int hours   = totalSec / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns the current position in ms, or 0 when there is no player or the user is seeking.
     * Example: 30000 of 120000 gives 30000 * 1000 / 120000 = 250. A duration of 0 or less gives
     * progress 0 instead of dividing. The state description lets screen readers speak both times.
     */
    public final int updateProgress() {
        if (mediaPlayer == null || userSeeking) return 0;
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null) {
            int newProgress = (int) (duration > 0 ? position * 1000L / duration : 0L);
            progressBar.setProgress(newProgress);
            ViewCompat.setStateDescription(progressBar, getContext().getString(R.string.media_progress_description, formatTime(position), formatTime(duration)));
        }
        if (durationView != null) durationView.setText(formatTime(duration));
        if (positionView != null) positionView.setText(formatTime(position));
        return position;
    }

    /**
     * Passes the flag to each control that was bound, then to this view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) playPauseButton.setEnabled(enabled);
        if (forwardButton != null) forwardButton.setEnabled(enabled);
        if (rewindButton != null) rewindButton.setEnabled(enabled);
        if (progressBar != null) progressBar.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Installs this view's completion handler on the player, replacing any handler it had before.
     * A null player only clears the field, and progressUpdater then stops on its next run.
     */
    public void setMediaPlayer(MediaPlayer player) {
        this.mediaPlayer = player;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            updatePlayButton();
            updateProgress();
        }
    }

    /**
     * Rewinds to the start and refreshes, so the button shows play again and the bar reflects the
     * position after the seek.
     */
    public final void onPlaybackCompleted(MediaPlayer mp) {
        mp.seekTo(0);
        refresh();
    }

    public void setListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Re-runs the layout at once, so the controls must already be bound.
     */
    public void setState(CardViewContent.CardState cardState) {
        state = cardState;
        updateLayoutForMode();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        updateLayoutForMode();
    }

    /**
     * Each call takes focus back to the play button.
     */
    public void refresh() {
        updateProgress();
        if (playPauseButton != null) {
            playPauseButton.requestFocus();
        }
        updatePlayButton();
        post(progressUpdater);
    }

    /**
     * Compact mode takes precedence over the card state. In edit state the controls get a
     * fixed 170 dp height. cardView must already have a parent.
     */
    public final void updateLayoutForMode() {
        // Outside compact mode, the card's parent gets height 0 and both side control groups are
        // shown again.
        if (this.compact) {
            setViewHeight((View) cardView.getParent(), ViewGroup.LayoutParams.WRAP_CONTENT);
            setViewHeight(controlsLayout, ViewGroup.LayoutParams.MATCH_PARENT);
            leftControls.setVisibility(View.GONE);
            rightControls.setVisibility(View.GONE);
        } else {
            if (state == CardViewContent.CardState.STATE_EDIT) {
                setViewHeight((View) cardView.getParent(), 0);
                setViewHeight(controlsLayout, dpToPx(170));
            } else {
                setViewHeight((View) cardView.getParent(), 0);
                setViewHeight(controlsLayout, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            leftControls.setVisibility(View.VISIBLE);
            rightControls.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cast needs the view's parent to supply MarginLayoutParams; other params throw
     * ClassCastException. setLayoutParams triggers a new layout pass.
     */
    public final void setViewHeight(View viewToModify, int heightInPx) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) viewToModify.getLayoutParams();
        params.height = heightInPx;
        viewToModify.setLayoutParams(params);
    }

    /**
     * Playing shows the pause icon and paused shows play. The listener is called only when both
     * the button and the player exist.
     */
    public final void updatePlayButton() {
        if (playPauseButton != null && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.pause);
                playPauseButton.setContentDescription(playingDescription);
            } else {
                playPauseButton.setImageResource(R.drawable.play);
                playPauseButton.setContentDescription(pausedDescription);
            }
            if (playbackListener != null) {
                playbackListener.onPlaybackStateChanged(mediaPlayer.isPlaying());
            }
        }
    }
}
