package com.dalratia.app.ui.settingspage.settings.tiles

import analytics.AnalyticsLogger
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.ui.binding.AppearanceBinding
import com.dalratia.app.R
import com.dalratia.dialer.app.AppearancePrefs
import com.google.android.material.card.MaterialCardView
import theme.ThemeSwitcher

/**
 * Settings tile that switches the app between dark and light: it shows the current appearance, and a
 * tap stores the other one in AppearancePrefs and lets ThemeSwitcher fade the screen over to it.
 */
class AppearanceTileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialCardViewStyle,
) : MaterialCardView(context, attrs, defStyleAttr) {

    private val binding = AppearanceBinding.inflate(LayoutInflater.from(context), this, true)

    val button: MaterialCardView
        get() = this

    init {
        setOnClickListener {
            val dark = !AppearancePrefs.isDark(context)
            AppearancePrefs.setDark(context, dark)
            AnalyticsLogger.logAppearanceToggled(dark)
            refresh()
            ThemeSwitcher.animateTheme(rootView, dark)
        }
        refresh()
    }

    /** Shows the stored appearance. */
    fun refresh() {
        binding.text.setText(
            if (AppearancePrefs.isDark(context)) R.string.appearance_tile_dark else R.string.appearance_tile_light,
        )
    }
}
