package com.dalratia.app.ui.settingspage.settings.tiles.scam

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.ui.binding.ScamSensitivityBinding

/** The sensitivity slider of the scam tiles (layout scam_tiles): the merged scam_sensitivity, a circle and the level. */
class ScamSensitivitySliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        ScamSensitivityBinding.inflateInto(LayoutInflater.from(context), this)
    }
}
