/*
 * A ConstraintLayout card that shows one offline download or import state at a time, using a
 * title, a primary button with an icon, a tappable secondary text and a progress bar. bindState
 * maps each sealed DownloadState to showOffer, showImportState, showDownloading or showLowStorage,
 * and both offer paths end in bindOffer, which sets text, listener and visibility on its views.
 * bindOffer turns on title auto-sizing and, after layout, records the resulting size in
 * defaultTextSize. showDownloading reads that size to fix the title with auto-sizing off, so an
 * offer bound and laid out earlier decides the downloading title size.
 */
package com.dalratia.app.ui.settingspage.suggestions.carousel.card.offline

import com.dalratia.app.R

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

class DownloadCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * States carry only display data; the click listeners reach the card separately through
     * bindState.
     */
    sealed class DownloadState {
        data class DownloadOffer(val sizeLabel: String) : DownloadState()
        data class DownloadFailed(val sizeLabel: String) : DownloadState()
        data object ImportOffer : DownloadState()
        data object ImportFailed : DownloadState()
        data class Downloading(val percent: Int) : DownloadState()
        data class LowStorage(val shortLabel: String) : DownloadState()
    }

    private val titleText: TextView
    private val actionButton: Button
    private val secondaryText: TextView
    private val progressBar: ProgressBar
    /**
     * Holds a size in pixels, because textSize reports pixels; -1 means nothing has been captured
     * yet, and showDownloading only applies values above zero.
     */
    private var defaultTextSize: Float = -1f

    init {
        // Attaching to this view makes the layout's children direct children of the card, so the
        // lookups below need those ids to exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.download_card_view, this, true)
        titleText = findViewById(R.id.downloadTitleText)
        actionButton = findViewById(R.id.downloadActionButton)
        secondaryText = findViewById(R.id.downloadSecondaryText)
        progressBar = findViewById(R.id.downloadProgressBar)
    }

    fun bindState(
        state: DownloadState,
        onPrimaryClick: OnClickListener?,
        onSecondaryClick: OnClickListener?
    ) {
        // Downloading and LowStorage ignore both listeners and do not clear them; they only hide
        // the button and secondary text, so earlier listeners stay attached to the hidden views.
        when (state) {
            is DownloadState.DownloadOffer -> showOffer(
                titleRes = R.string.offline_download_title,
                sizeLabel = state.sizeLabel,
                primaryClick = onPrimaryClick,
                secondaryClick = onSecondaryClick
            )
            is DownloadState.DownloadFailed -> showOffer(
                titleRes = R.string.offline_download_failed,
                sizeLabel = state.sizeLabel,
                primaryClick = onPrimaryClick,
                secondaryClick = onSecondaryClick
            )
            is DownloadState.ImportOffer -> showImportState(
                titleRes = R.string.offline_import_title,
                primaryClick = onPrimaryClick,
                secondaryClick = onSecondaryClick
            )
            is DownloadState.ImportFailed -> showImportState(
                titleRes = R.string.offline_download_failed,
                primaryClick = onPrimaryClick,
                secondaryClick = onSecondaryClick
            )
            is DownloadState.Downloading -> showDownloading(
                text = context.getString(R.string.offline_downloading, state.percent),
                percent = state.percent
            )
            is DownloadState.LowStorage -> showLowStorage(
                text = context.getString(R.string.offline_not_enough_space, state.shortLabel)
            )
        }
    }

    /**
     * Re-enables auto-sizing and sets maxLines back to 3, undoing what showDownloading changed, so
     * any offer state can follow a downloading state.
     */
    fun bindOffer(
        title: String,
        primaryLabel: String,
        @DrawableRes primaryIconRes: Int,
        primaryClick: OnClickListener?,
        secondaryLabel: String?,
        secondaryClick: OnClickListener?
    ) {
        // The title shrinks in 1 sp steps from 20 sp down to 12 sp to fit within the three lines
        // set below.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            titleText,
            12,
            20,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        titleText.maxLines = 3
        titleText.text = title
        titleText.visibility = View.VISIBLE
        // The posted read runs after the queued layout pass, so textSize reflects the auto-sized
        // value rather than the size before layout.
        titleText.post { captureTextSize() }
        actionButton.text = primaryLabel
        val primaryIcon = ContextCompat.getDrawable(context, primaryIconRes)
        actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(primaryIcon, null, null, null)
        actionButton.setOnClickListener(primaryClick)
        actionButton.isEnabled = true
        actionButton.visibility = View.VISIBLE
        // A null label hides the secondary text and drops its listener; showOffer and
        // showImportState always pass a label, so only direct callers reach this branch.
        if (secondaryLabel == null) {
            secondaryText.setOnClickListener(null)
            secondaryText.visibility = View.GONE
        } else {
            secondaryText.text = secondaryLabel
            secondaryText.setOnClickListener(secondaryClick)
            secondaryText.visibility = View.VISIBLE
        }
        progressBar.visibility = View.GONE
    }

    fun showOffer(
        @StringRes titleRes: Int,
        sizeLabel: String,
        primaryClick: OnClickListener?,
        secondaryClick: OnClickListener?
    ) {
        // Both download title strings receive sizeLabel as a format argument.
        val title = context.getString(titleRes, sizeLabel)
        bindOffer(
            title = title,
            primaryLabel = context.getString(R.string.offline_download),
            primaryIconRes = R.drawable.ic_download_24,
            primaryClick = primaryClick,
            secondaryLabel = context.getString(R.string.offline_import),
            secondaryClick = secondaryClick
        )
    }

    // Import states swap the labels and listeners of the offer layout.
    fun showImportState(
        @StringRes titleRes: Int,
        primaryClick: OnClickListener?,
        secondaryClick: OnClickListener?
    ) {
        // Because of the swap, the caller's primary listener stays on the Download action and the
        // secondary listener stays on Import, whichever view shows them.
        bindOffer(
            title = context.getString(titleRes),
            primaryLabel = context.getString(R.string.offline_import),
            primaryIconRes = R.drawable.ic_save_24,
            primaryClick = secondaryClick,
            secondaryLabel = context.getString(R.string.offline_download),
            secondaryClick = primaryClick
        )
    }

    /**
     * Leaves the title's size and maxLines as the previous state set them.
     */
    fun showLowStorage(text: String) {
        titleText.text = text
        titleText.visibility = View.VISIBLE
        actionButton.visibility = View.GONE
        secondaryText.visibility = View.GONE
        progressBar.visibility = View.GONE
    }

    fun showDownloading(text: String, percent: Int) {
        // Turn off auto-sizing and keep the size captured while the offer was shown.
        if (defaultTextSize > 0f) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(titleText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize)
        }
        titleText.maxLines = 1
        titleText.text = text
        titleText.visibility = View.VISIBLE
        // INVISIBLE keeps the button's space in the layout, while GONE, used for the secondary
        // text, removes it.
        actionButton.visibility = View.INVISIBLE
        secondaryText.visibility = View.GONE
        progressBar.isIndeterminate = false
        progressBar.max = 100
        // Only the bar is clamped: 130 shows a full bar and -5 an empty one, while the title text
        // from bindState still shows the raw percent.
        progressBar.progress = percent.coerceIn(0, 100)
        progressBar.visibility = View.VISIBLE
    }

    // Remembers the auto-sized title text size once it has been laid out.
    private fun captureTextSize() {
        // A hidden title or a zero size is ignored, so an earlier capture is kept rather than
        // overwritten.
        if (titleText.visibility == View.VISIBLE && titleText.textSize > 0) {
            defaultTextSize = titleText.textSize
        }
    }
}
