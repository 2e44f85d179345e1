package com.dalratia.app.ui.contentcard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import analytics.AnalyticsLogger;
import com.dalratia.app.datastore.VoiceNote;
import com.dalratia.dialer.bindings.InCallSummaryCard;

/**
 * Controls the in-call summary card display.
 * Shows a loading state while the voice note is being processed,
 * then displays the summary card once the voice note is ready.
 */
public class InCallSummaryController implements InCallSummaryCard {

    /**
     * 6 min × 60 s × 1000 ms = 360000 ms.
     */
    public static final long TIMEOUT_MS = 360000; // 6 minutes

    // Telemetry & state
    public long visibleSinceMs = 0;  // Track when card became visible
    public long loadingStartMs = 0;  // Track when loading started


    public final CardViewContent card;
    /**
     * On the main looper, so onTimeout runs on the UI thread together with the show methods.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable timeoutRunnable = this::onTimeout;

    public boolean summaryReady;
    public VoiceNote note;

    public InCallSummaryController(Context context) {
        // Create the CardViewContent with IN_CALL mode
        card = new CardViewContent(context, CardViewContent.PresentationMode.IN_CALL);
        card.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 
            FrameLayout.LayoutParams.WRAP_CONTENT));
        card.setDelegate(new CardViewContent.CardViewDelegate() {
            @Override
            public void onCardExpanded(CardViewContent card) {
            }

            @Override
            public void onCardRequestExpand(CardViewContent card) {
            }

            @Override
            public void onCardChanged(CardViewContent card) {
            }

            @Override
            public void onCardClosed(CardViewContent card) {
            }

            @Override
            public void onCardDismissed(CardViewContent card) {
            }
        });
    }


    public final void onTimeout() {
        // The timeout only records analytics and leaves the card in its loading state. It logs
        // nothing if the summary arrived first or loading was never shown.
        if (!summaryReady && loadingStartMs > 0) {
            long duration = SystemClock.elapsedRealtime() - loadingStartMs;
            Bundle b = new Bundle();
            b.putLong("wait_duration_ms", duration);
            AnalyticsLogger.logEventBundle("incall_summary_timeout", b);
        }
    }
    
    /**
     * Gets the CardViewContent view to be added to the layout.
     */
    @Override
    public View getView() {
        return card;
    }
    
    /**
     * Called when the view becomes visible or hidden
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // elapsedRealtime keeps durations correct across wall-clock changes. visibleSinceMs of 0
        // means not visible, so a hide without a prior show logs nothing.
        if (isVisible) {
            // Card became visible - start tracking
            visibleSinceMs = SystemClock.elapsedRealtime();
        } else if (visibleSinceMs > 0) {
            // Card became hidden (swiped back)
            long duration = SystemClock.elapsedRealtime() - visibleSinceMs;
            Bundle b = new Bundle();
            b.putLong("view_duration_ms", duration);
            AnalyticsLogger.logEventBundle("incall_summary_swiped_back", b);
            visibleSinceMs = 0;
        }
    }
    
    /**
     * Shows the loading state.
     */
    @Override
    public void showLoading() {
        // Create a dummy note for loading state
        note = new VoiceNote("", System.currentTimeMillis(), "dummy", System.currentTimeMillis(), 0L, "", null, null, "");
        // The processing state and own pid make the card render this placeholder as loading.
        note.processingState = "processing";
        note.processingPid = Process.myPid();
        
        // Show the card in loading mode
        card.bind(note, 0);
        
        loadingStartMs = SystemClock.elapsedRealtime();
        summaryReady = false;
        // Removing the callback first leaves a single pending timeout, restarted from this call,
        // however often loading is shown.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
        
        // Telemetry
        AnalyticsLogger.logEvent("incall_summary_loading_shown");
    }
    
    /**
     * Called when the summary is ready to display.
     * Shows the generated summary card with the actual note data.
     */
    @Override
    public void showSummary(String summary, String detailsPngPath) {
        // Create the actual note with summary
        if (note == null) {
            // If we didn't show loading first, create it now
            note = new VoiceNote("", System.currentTimeMillis(), "dummy", 
                System.currentTimeMillis(), 0L, 
                summary != null ? summary : "", summary, detailsPngPath, "");
        } else {
            // Update existing note
            note.text = summary;
            note.textSummary = summary;
            note.illustrationFile = detailsPngPath;
            note.processingState = null;
            note.processingPid = 0;
        }
        
        // Show the content
        card.bindData(note);
        
        // Setting summaryReady also silences a timeout that fires later.
        summaryReady = true;
        handler.removeCallbacks(timeoutRunnable);
        
        // Telemetry
        Bundle b = new Bundle();
        b.putBoolean("has_text", summary != null && !summary.isEmpty());
        b.putBoolean("has_illustration", detailsPngPath != null && !detailsPngPath.isEmpty());
        b.putInt("summary_length", summary != null ? summary.length() : 0);
        // The wait duration is reported only if loading was shown first.
        if (loadingStartMs > 0) {
            long duration = SystemClock.elapsedRealtime() - loadingStartMs;
            b.putLong("wait_duration_ms", duration);
        }
        AnalyticsLogger.logEventBundle("incall_summary_shown", b);
    }
}
