package com.dalratia.app.ui.settingspage.suggestions.carousel.offline

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import carousel.InfinitePagerAdapter
import carousel.SuggestionsAdapter
import com.dalratia.app.R
import com.dalratia.app.pipeline.text.locallm.LocalLlmManager
import com.dalratia.app.ui.settingspage.SuggestionsStore
import com.dalratia.app.ui.settingspage.suggestions.carousel.card.CarouselCardView
import com.dalratia.app.ui.settingspage.suggestions.carousel.card.offline.OfflineCardBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Manages offline mode state, saturation animation, and restore scheduling
 * for the carousel.
 *
 * Encapsulates the logic for when the carousel is in offline mode
 * (i.e. the local LLM model needs to be installed).
 */
class CarouselOfflineModeManager(
    private val context: Context,
    private val carouselViewPager: ViewPager2,
    private val suggestionsStore: SuggestionsStore,
    private val onModeChanged: () -> Unit,
) {

    companion object {
        const val SATURATION_OFFLINE_MIN = 0.25f
        const val SCALE_OFFLINE_MIN = 0.25f
        const val SCALE_SIDE_MIN = 0.5f
        const val RESTORE_DELAY_MS = 10_000L
        const val ANIMATION_DURATION_MS = 350L
    }

    private val offlineHelper = OfflineCardBinder(context)
    private var offlineModeActive = false
    private var saturation = 0f
    private var restoreJob: kotlinx.coroutines.Job? = null
    /**
     * Main.immediate keeps view work on the UI thread. SupervisorJob keeps a failed restore from
     * cancelling the state collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var collectJob: kotlinx.coroutines.Job? = null

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            refreshCarouselState()
        }
    }

    init {
        // Seeded first, so the first emission, handled inside this constructor on the main
        // thread, reports no change to an owner that is still being built.
        offlineModeActive = localLlmInstallNeeded()
        // The emitted value is ignored. Each emission only triggers a fresh check through
        // offlineHelper.
        collectJob = scope.launch {
            LocalLlmManager.get(context).state
                .collect { _ ->
                    refreshCarouselState()
                }
        }

        // refresh carousel card state when user comes back to the app
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Releases all resources held by this manager, specifically the coroutine jobs
     * and lifecycle observer.
     */
    fun release() {
        collectJob?.cancel()
        restoreJob?.cancel()
        // Cancelling the scope's own job means nothing launched afterwards runs, so the manager
        // cannot be reused after release.
        scope.coroutineContext[Job]?.cancel()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }

    /** * Computes the scale factor for a given card position.
     * * The scale is determined by the distance from the center of the carousel.
     * If the local LLM model needs to be installed, a smaller minimum scale is used.
     * */
    fun computeScaleForPosition(position: Float): Float {
        val adjusted = (1 - abs(position.toDouble())).toFloat()
        // When the local LLM model needs to be installed, use the smaller minimum scale
        val minScale = if (localLlmInstallNeeded()) SCALE_OFFLINE_MIN else SCALE_SIDE_MIN
        // At position 0 this gives 1. At ±1 it gives minScale. At 0.5 with the offline minimum it
        // gives 0.25 + 0.75 × 0.5 = 0.625. Past one page away, adjusted goes negative and the
        // scale falls below minScale.
        return minScale + (1 - minScale) * adjusted
    }

    /**
     * Stores the initial offline mode state (before you scroll/ interact with the carousel) and
     * configures the adapter with it.
     */
    fun bindAdapter(adapter: SuggestionsAdapter) {
        offlineModeActive = localLlmInstallNeeded()
        // Passed as a function reference, so the adapter reads the current state on every call
        // instead of a snapshot.
        adapter.enabledProvider = ::localLlmInstallNeeded
        adapter.cardClickHandler = { cardView -> offlineHelper.bind(cardView, wired = false) }
        // -1 marks that no card is selected. transformPage then gives every card full saturation.
        adapter.selectedPosition = if (offlineModeActive) suggestionsStore.currentIndex else -1
    }

    /** Returns true when the local LLM model needs to be installed */
    fun localLlmInstallNeeded(): Boolean {
        return offlineHelper.isOfflineMode()
    }

    /**
     * Cancels the restore job
     */
    fun cancelRestoreJob() {
        restoreJob?.cancel()
        restoreJob = null
    }

    /**
     * Schedules a restore animation to run after a delay if offline mode is active.
     */
    fun maybeScheduleRestoreOfflineMode() {
        if (!offlineHelper.isOfflineMode()) return
        val infiniteAdapter = carouselViewPager.adapter as? InfinitePagerAdapter ?: return
        val adapter = infiniteAdapter.wrappedAdapter
        val realIndex = infiniteAdapter.toRealPosition(carouselViewPager.currentItem)
        // The selected card already is the current page, so there is nothing to restore.
        if (adapter.selectedPosition == realIndex) return
        // Only one restore may be pending, so a newer scroll replaces the older timer.
        restoreJob?.cancel()
        restoreJob = scope.launch {
            delay(RESTORE_DELAY_MS)
            // Checked again after the delay, because the model may have been installed while it
            // ran.
            if (!offlineHelper.isOfflineMode()) return@launch
            updateCardSaturations()
        }
    }

    /**
     * The ViewPager page transformer - handles saturation based on scroll position
     * and shows full saturation when not in offline mode
     */
    fun transformPage(page: View, position: Float) {
        val card = page.findViewById<View>(R.id.cardView) as? CarouselCardView ?: return
        val infiniteAdapter = carouselViewPager.adapter as? InfinitePagerAdapter ?: return
        val realSelectedPosition = infiniteAdapter.wrappedAdapter.selectedPosition
        if (localLlmInstallNeeded() && realSelectedPosition >= 0) {
            // Pages whose layout params are not RecyclerView.LayoutParams map to -1, so they never
            // match the selected card and follow its saturation.
            val itemPosition = page.layoutParams.let { it as? RecyclerView.LayoutParams }?.viewAdapterPosition ?: -1
            val realPosition = infiniteAdapter.toRealPosition(itemPosition)
            if (realPosition == realSelectedPosition) {
                // Direct saturation mapping: position 0.0 (center) = 0.0, position 0.5 and beyond = 1.0
                val directSaturation = min(1f, abs(position) * 2f)
                // Stored so the other cards follow the selected one. At a position of 0.25 the
                // selected card gets 0.5, and the rest get 0.25 + 0.5 × 0.75 = 0.625.
                saturation = directSaturation
                card.setSaturation(saturation)
            } else {
                // Other cards follow the selected card's saturation, starting at SATURATION_OFFLINE_MIN
                card.setSaturation(SATURATION_OFFLINE_MIN + (saturation * (1f - SATURATION_OFFLINE_MIN)))
            }
            return
        }
        card.setSaturation(1f)
    }

    /** Selects the current card and updates the card saturations for offline mode. */
    fun updateCardSaturations() {
        val infiniteAdapter = carouselViewPager.adapter as? InfinitePagerAdapter ?: return
        val adapter = infiniteAdapter.wrappedAdapter
        adapter.selectedPosition = infiniteAdapter.toRealPosition(carouselViewPager.currentItem)
        // Starts the selected card fully grey before it fades in.
        saturation = 0f

        // Set without a fresh check. The restore path reaches this only after confirming offline
        // mode.
        offlineModeActive = true

        val recyclerView = carouselViewPager.getChildAt(0) as? RecyclerView ?: return
        val selectedPosition = adapter.selectedPosition
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            val card = child.findViewById<View>(R.id.cardView) as? CarouselCardView ?: continue
            val vpPosition = recyclerView.getChildAdapterPosition(child)
            if (vpPosition == RecyclerView.NO_POSITION) continue
            val realPos = infiniteAdapter.toRealPosition(vpPosition)
            if (realPos == selectedPosition) {
                offlineHelper.bind(card, true, false)
                card.setSaturation(0f)
                card.fadeInContent(ANIMATION_DURATION_MS)
            } else {
                card.setSaturation(SATURATION_OFFLINE_MIN)
                card.showPlaceholder()
            }
        }
    }

    /**
     * Binds a single card to the install state.
     */
    fun setCardActive(card: CarouselCardView) {
        offlineHelper.bind(card, true)
    }

    /** Page selection hook; nothing to do here. */
    fun onPageSelected(position: Int) {
    }

    /**
     * Handles scroll state changes.
     */
    fun onScrollStateChanged(newState: Int) {
        // Any drag drops the pending restore. A later idle state schedules a new one, so the 10 s
        // count starts again.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            cancelRestoreJob()
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            maybeScheduleRestoreOfflineMode()
        }
    }

    /**
     * Refreshes the carousel state and updates all cards' saturation.
     */
    fun refreshCarouselState() {
        val offline = localLlmInstallNeeded()
        val changed = offline != offlineModeActive
        offlineModeActive = offline
        if (changed) onModeChanged()
        val adapter = carouselViewPager.adapter as? InfinitePagerAdapter ?: return
        val wrapped = adapter.wrappedAdapter
        if (offline) {
            wrapped.selectedPosition = adapter.toRealPosition(carouselViewPager.currentItem)
            saturation = 0f
        } else {
            // Leaving offline mode clears the selection, so isOfflineItemAt and transformPage
            // treat every card as active.
            wrapped.selectedPosition = -1
            saturation = 0f
        }
        // Rebinds at most 11 items, up to five on each side of the current one. With currentItem
        // 100 that is items 95 to 105. Near the start it is clamped at 0.
        val start = max(0, carouselViewPager.currentItem - 5)
        val count = min(adapter.getItemCount() - start, 11)
        adapter.notifyItemRangeChanged(start, count)
        // Posted so it acts on the visible children after the range change is queued, not on the
        // children as they are now.
        carouselViewPager.post {
            applyModeState(offline)
        }
    }

    /**
     * Returns true when the card at the given position is the selected card
     * and the local LLM model needs to be installed.
     */
    fun isOfflineItemAt(position: Int): Boolean {
        val adapter = carouselViewPager.adapter as? InfinitePagerAdapter ?: return false
        val selected = adapter.wrappedAdapter.selectedPosition
        // Only the selected position can be the offline item, and only while the install is still
        // needed.
        if (selected != position) return false
        return localLlmInstallNeeded()
    }

    /** Whether the carousel is in its offline state (the install card shown, the others grey). */
    fun isOfflineCarouselActive(): Boolean = offlineModeActive

    /**
     * Refresh carousel state if local LLM is currently needed.
     */
    fun refreshIfLocalLlmNeeded() {
        if (localLlmInstallNeeded()) refreshCarouselState()
    }

    /**
     * Applies the saturation mode to all visible cards immediately.
     *
     * @param offline true to apply offline mode (one card active, rest grey),
     *                false to apply active mode (all cards coloured)
     */
    private fun applyModeState(offline: Boolean) {
        // Swiping is locked only when offline applies and the state is NeedsInstall. Every other
        // combination leaves input enabled.
        carouselViewPager.isUserInputEnabled = !offline || !(LocalLlmManager.get(context).state.value is LocalLlmManager.State.NeedsInstall)
        val recyclerView = carouselViewPager.getChildAt(0) as? RecyclerView ?: return
        val adapter = carouselViewPager.adapter as? InfinitePagerAdapter ?: return
        val selectedPosition = adapter.wrappedAdapter.selectedPosition
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            val card = child.findViewById<View>(R.id.cardView) as? CarouselCardView ?: continue
            val vpPosition = recyclerView.getChildAdapterPosition(child)
            if (vpPosition == RecyclerView.NO_POSITION) continue
            val realPos = adapter.toRealPosition(vpPosition)
            if (offline && realPos == selectedPosition) {
                card.setSaturation(0f)
                setCardActive(card)
            } else if (offline) {
                card.setSaturation(SATURATION_OFFLINE_MIN)
                card.showPlaceholder()
            } else {
                card.setSaturation(1f)
                card.showPlaceholder()
            }
        }
    }
}
