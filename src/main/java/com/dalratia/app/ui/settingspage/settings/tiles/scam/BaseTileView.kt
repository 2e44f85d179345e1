package com.dalratia.app.ui.settingspage.settings.tiles.scam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.card.MaterialCardView
import com.dalratia.app.entitlement.EntitlementGate
import com.dalratia.app.ui.settingspage.settings.SettingsGridView

/**
 * A Material card that defines how individual
 * settings tiles are rendered and behave within SettingsGridView.
 *
 * Extend this class to create custom tile types while leveraging the base
 * sizing logic defined here.
 *
 * Subclasses should implement: [setupViews] and [onBind].
 *
 * @see SettingsGridView
 */
abstract class BaseTileView : MaterialCardView {
	/**
	 * Generates the one-, two- and three-argument view constructors needed for XML inflation. The
	 * style defaults to materialCardViewStyle.
	 */
	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = com.google.android.material.R.attr.materialCardViewStyle) : super(context, attrs, defStyle)

    /** The grid hosting this tile. */
    internal lateinit var host: SettingsGridView

	open val isInteractive: Boolean get() = false

	/** Returns the button to style or interact with — defaults to this MaterialCardView. */
	val button: MaterialCardView get() = this

    /** Whether the tile uses a smaller layout. */
    var isTileSmall = false

	/** Internal vars used for adjusting height to match sibling tiles. */
	private var boundSibling: View? = null
	private var heightObserver: View.OnLayoutChangeListener? = null

    companion object {
        fun getFlow(): Boolean {
			return EntitlementGate.isEnabled()
        }

		/** Every settings_buttons layout holds the appearance tile; the remote switch only shows or hides it. */
		fun isAppearanceEnabled(): Boolean = true
    }

	/** Called from [set] to initialize UI components with the given context. */
	abstract fun setupViews(ctx: Context)
    abstract fun onBind()
	open fun onAttached() {}
	open fun onShown() {}
	open fun onHidden() {}
	open fun onUpdate() {}
	open fun onStart() {}
	open fun onStop() {}

    /**
     * Associates this tile with a host grid and performs setup.
     */
    fun set(host: SettingsGridView, materialContext: Context) {
        this.host = host
        // host is assigned first so setupViews can use it. Reading it earlier would throw, since it is
        // lateinit.
        setupViews(materialContext)
    }

	/** Removes the height listener from the currently bound sibling, if any. */
	fun unbindLayout() {
		val oldListener = heightObserver
		if (oldListener != null) {
			boundSibling?.removeOnLayoutChangeListener(oldListener)
		}
		boundSibling = null
		heightObserver = null
	}

	/**
	 * Links this tile's height to a sibling tile to maintain visual symmetry.
	 * When the sibling’s height changes, this tile updates its minimum height to match.
	 */
	fun bindLayout(sibling: View?) {
		// A null sibling keeps any existing binding.
		if (sibling == null) return

		// Clean up any previous listener
		unbindLayout()

		// Listener that applies sibling height to this tile's minimum height
		val syncHeight = View.OnLayoutChangeListener { _, _, t, _, b, _, _, _, _ ->
			val h = b - t
			// A zero height, as in an unlaid-out sibling, is ignored, so the minimum is never
			// reset to 0.
			if (h > 0) {
				val min = minimumHeight
				// Writing minimumHeight requests a new layout, so unchanged values are skipped to
				// avoid repeated layout passes.
				if (min != h) {
					minimumHeight = h
				}
			}
		}

		// Save reference and attach listener
		boundSibling = sibling
		// Both references are kept so unbindLayout can detach this listener later, and only one
		// sibling is bound at a time.
		heightObserver = syncHeight
		sibling.addOnLayoutChangeListener(syncHeight)

		// Initial sync in case sibling is already laid out
		val h = sibling.height
		// The listener fires only on the sibling's next layout, so a sibling that is already laid
		// out is matched here.
		if (h > 0 && minimumHeight != h) {
			minimumHeight = h
		}
	}
}
