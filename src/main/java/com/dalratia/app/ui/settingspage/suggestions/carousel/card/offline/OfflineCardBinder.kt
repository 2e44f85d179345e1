/*
 * Chooses which download or import offer a carousel card shows for the local language model and
 * binds it into a DownloadCardView. bind reads the LocalLlmManager state and whether an import is
 * available, turns them into a DownloadState through buildState, and passes click handlers only
 * when wired is true. Both handlers start a silent download. The download handler then opens the
 * model URL in a browser, limited by a time window kept in lastClickTime, while the import handler
 * opens the import activity. isOfflineMode is a separate check that combines the manager state
 * with the stored processing mode.
 */
package com.dalratia.app.ui.settingspage.suggestions.carousel.card.offline

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.text.format.Formatter
import android.view.View
import com.dalratia.app.R
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.pipeline.PipelineMode
import com.dalratia.app.pipeline.text.locallm.LlmBundleImportActivity
import com.dalratia.app.pipeline.text.locallm.LocalLlmManager
import com.dalratia.app.ui.settingspage.suggestions.carousel.card.CarouselCardView
import logging.Logger2

/**
 * Binds DownloadCardView state based on LocalLlmManager.State.
 *
 * Provides click handlers for download and import buttons based on current state.
 * For failure states, offers import if available, otherwise download.
 */
class OfflineCardBinder(private val context: Context) {

    private val llmManager by lazy { LocalLlmManager.get(context) }
    /**
     * Time of the last browser launch that succeeded, on the elapsedRealtime clock; it stays 0
     * until one succeeds.
     */
    @Volatile private var lastClickTime: Long = 0L

    fun bind(cardView: CarouselCardView, wired: Boolean, showContent: Boolean = true) {
        // The custom view is created once per card and reused on later binds, so rebinding only
        // updates its state.
        val customView = cardView.getOrCreateCustomView {
            DownloadCardView(cardView.context)
        }

        val variant = buildState()
        Logger2.info("OfflineCardBinder: state=%s wired=%s", variant, wired)

        // When wired is false, null handlers are passed so the card shows its state without acting
        // on taps.
        customView.bindState(
            state = variant,
            onPrimaryClick = if (wired) View.OnClickListener(::onDownloadClick) else null,
            onSecondaryClick = if (wired) View.OnClickListener(::onImportClick) else null,
        )

        if (showContent) {
            cardView.showContent()
        }
    }

    private fun onDownloadClick(@Suppress("UNUSED_PARAMETER") view: View) {
        llmManager.triggerSilentDownload()  // runs on every tap, debounced or not
        val now = SystemClock.elapsedRealtime()
        // With the 2000 ms window: a successful launch at 10000 sets lastClickTime to 10000, a tap
        // at 11500 is only logged, and a tap at 12500 opens the browser again.
        if (now - lastClickTime < DEBOUNCE_MS) {
            Logger2.info(
                "OfflineCardBinder: debouncing browser intent (%d ms after previous)",
                now - lastClickTime,
            )
        } else {
            val url = LocalLlmManager.downloadUrl
            Logger2.info(
                "OfflineCardBinder: download tap → browser intent (variant=%s, url=%s)",
                LocalLlmManager.variant, url,
            )
            // FLAG_ACTIVITY_NEW_TASK is needed when the Context held here is not an Activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A failed launch leaves lastClickTime unchanged, so the next tap tries again without
            // waiting out the window.
            try {
                context.startActivity(intent)
                // Update lastClickTime ONLY on SUCCESS
                lastClickTime = now
                llmManager.recordBrowserOpened()
            } catch (e: Exception) {
                // No activity could be launched for the URL; tell the user instead.
                android.widget.Toast.makeText(
                    context,
                    context.getString(R.string.offline_card_download_no_browser),
                    android.widget.Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    private fun onImportClick(@Suppress("UNUSED_PARAMETER") view: View) {
        llmManager.triggerSilentDownload()
        val intent = Intent(context, LlmBundleImportActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun buildState(): DownloadCardView.DownloadState {
        val modelSize = LocalLlmManager.modelSizeBytes
        // Stripping the spaces makes the size one token, so "1.2 GB" becomes "1.2GB"; the
        // free-space text for LowStorage is not stripped.
        val formatted = Formatter.formatShortFileSize(context, modelSize)
            .replace(" ", "")          // normalize space formatting
            .replace("\u00A0", "")    // non-breaking space
            .replace("\u202F", "")     // narrow no-break space

        val importReady = llmManager.isImportAvailable()
        return when (val s = llmManager.state.value) {
            is LocalLlmManager.State.Downloading -> DownloadCardView.DownloadState.Downloading(s.progress)
            is LocalLlmManager.State.NeedsDownload -> DownloadCardView.DownloadState.DownloadOffer(formatted)
            is LocalLlmManager.State.Failed -> {
                // Low storage always reports the free space; any other failure reason gets the
                // same import-or-download choice as the idle states.
                if (s.reason == LocalLlmManager.FailureReason.LOW_STORAGE) {
                    val freeBytes = s.freeBytes
                    DownloadCardView.DownloadState.LowStorage(
                        Formatter.formatShortFileSize(context, freeBytes)
                    )
                } else {
                    // Import first if available, fall back to download
                    if (importReady) {
                        DownloadCardView.DownloadState.ImportOffer
                    } else {
                        DownloadCardView.DownloadState.DownloadOffer(formatted)
                    }
                }
            }
            is LocalLlmManager.State.Unavailable -> {
                // Only this branch yields ImportFailed or DownloadFailed, following the same
                // import-first choice.
                if (importReady) {
                    DownloadCardView.DownloadState.ImportFailed
                } else {
                    DownloadCardView.DownloadState.DownloadFailed(formatted)
                }
            }
            is LocalLlmManager.State.Idle, is LocalLlmManager.State.NeedsInstall, is LocalLlmManager.State.Ready -> {
                if (importReady) {
                    DownloadCardView.DownloadState.ImportOffer
                } else {
                    DownloadCardView.DownloadState.DownloadOffer(formatted)
                }
            }
        }
    }

    /** Check if in offline mode while the local model is neither ready nor waiting for download */
    fun isOfflineMode(): Boolean {
        // A Ready or NeedsDownload model never counts as offline mode, whatever processing mode is
        // stored; state.value is read separately for each check.
        if (llmManager.state.value is LocalLlmManager.State.Ready) {
            return false
        }

        if (llmManager.state.value is LocalLlmManager.State.NeedsDownload) {
            return false
        }

        return SettingsDataStore.processingMode == PipelineMode.OFFLINE_MODE
    }

    companion object {
        /**
         * Length in milliseconds of the browser-launch window, compared against differences of
         * elapsedRealtime.
         */
        const val DEBOUNCE_MS = 2_000L
    }
}
