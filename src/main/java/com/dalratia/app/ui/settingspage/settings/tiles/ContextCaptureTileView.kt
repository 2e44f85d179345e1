/*
 * Inflates its full-call layout into itself when constructed and sends a tap to an explicit intent
 * for CallRecordingSettingsActivity. button hands callers the card itself.
 */
package com.dalratia.app.ui.settingspage.settings.tiles

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import app.ui.binding.FullCallBinding
import com.dalratia.dialer.app.settings.CallRecordingSettingsActivity
import com.google.android.material.card.MaterialCardView

/** Settings tile for full-call recording (context capture): a tap opens the recording modes. */
class ContextCaptureTileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialCardViewStyle,
) : MaterialCardView(context, attrs, defStyleAttr) {

    init {
        FullCallBinding.inflate(LayoutInflater.from(context), this, true)
        // The intent names the activity class directly and adds no new-task flag, so the view's
        // context must be one that can start activities.
        setOnClickListener { context.startActivity(Intent(context, CallRecordingSettingsActivity::class.java)) }
    }

    val button: MaterialCardView
        get() = this
}
