package com.dalratia.app.ui.settingspage.settings.tiles

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.ui.binding.FullCallBinding
import com.google.android.material.card.MaterialCardView

/** Settings tile for full-call recording (context capture). */
class ContextCaptureTileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialCardViewStyle,
) : MaterialCardView(context, attrs, defStyleAttr) {

    init {
        FullCallBinding.inflate(LayoutInflater.from(context), this, true)
    }

    val button: MaterialCardView
        get() = this
}
