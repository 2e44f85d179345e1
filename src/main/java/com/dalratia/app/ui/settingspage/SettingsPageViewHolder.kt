/*
 * Holds one settings page: a MotionLayout with a prompt edit card, a settings tile grid and a
 * looping suggestions carousel with a dot indicator. Store changes, grid listeners and the offline
 * carousel controller all call refreshState, which refreshes the tiles, rebinds the carousel when
 * the active suggestion mode has changed, and refreshes the controller. setupPager installs the
 * adapter, page transformer and selection callback, and later mode changes swap in a new adapter
 * through rebindAdapter. The pager adapter, scroll state and refresh guard are shared state across
 * these paths.
 */
package com.dalratia.app.ui.settingspage

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import carousel.CarouselHost
import carousel.InfinitePagerAdapter
import carousel.SuggestionsAdapter
import com.dalratia.app.R
import com.dalratia.app.ui.SwipeEducationView
import com.dalratia.app.ui.settingspage.settings.SettingsGridView
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestionStore
import com.dalratia.app.ui.settingspage.suggestions.carousel.DotsIndicatorView
import com.dalratia.app.ui.settingspage.suggestions.carousel.offline.CarouselOfflineModeManager
import com.dalratia.app.ui.settingspage.suggestions.promptedit.PromptEditCardView
import app.featureflags.ModeGate
import logging.Logger2
import app.voicenote.MainContentView
import kotlin.math.abs

abstract class SettingsPageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CarouselHost {

    val motionLayout: MotionLayout = itemView.findViewById(R.id.settings_motion_layout)
    val promptEditCard: PromptEditCardView = itemView.findViewById(R.id.prompt_edit_card)
    val settingsGrid: SettingsGridView = itemView.findViewById(R.id.settings_grid)
    val viewPager: ViewPager2 = itemView.findViewById(R.id.suggestions_view_pager)
    val dotsIndicator: DotsIndicatorView = itemView.findViewById(R.id.dots_indicator)
    var selectedIndex: Int = RecyclerView.NO_POSITION
    val suggestionsStore = SuggestionsStore(itemView.context)
    var collapsed = false
    private var pagerAdapter: InfinitePagerAdapter? = null
    /**
     * Mirrors the pager's latest scroll state and is updated by the page-change callback
     * registered in setupPager.
     */
    var scrollState = ViewPager2.SCROLL_STATE_IDLE
    private var isRefreshing = false
    /**
     * The controller gets refreshState as its callback, so its own changes rerun the same refresh
     * path as store changes.
     */
    var offlineCarouselController: CarouselOfflineModeManager = CarouselOfflineModeManager(
        itemView.context, viewPager, suggestionsStore,
    ) { refreshState() }
    val swipeEducation: SwipeEducationView = itemView.findViewById(R.id.swipe_education)

    init {
        // Refresh the page when the store's data changes
        suggestionsStore.onChange = { refreshState() }

        // A privacy mode change can change the active suggestion mode, so it runs the full refresh
        // rather than a tile refresh alone.
        settingsGrid.setOnPrivacyModeChangedListener { refreshState() }
        settingsGrid.setCarouselVisibilityListener { updateCollapsedState(it) }

        // Initialize with collapsed layout when feature is disabled
        if (!ModeGate.isFeatureAvailable()) {
            // Passing false hides the pager and dots; updateCollapsedState would hide them here
            // even if true were passed, because the feature check fails.
            updateCollapsedState(false)
        }
    }

    // ---- Data refresh ----

    fun onAttached() {
        promptEditCard.refresh()
        settingsGrid.refreshTiles()
        // The carousel controller is refreshed only when refreshSuggestions actually rebuilt the
        // adapter.
        if (refreshSuggestions()) offlineCarouselController.refreshCarouselState()

        // Show the swipe education if enabled, otherwise let the main content update its swipe hint after layout
        if (itemView.resources.getBoolean(R.bool.swipe_education_enabled)) {
            swipeEducation.showIfFirstTime()
        } else {
            // Posting delays the lookup until the view is in its parent chain; before attachment,
            // itemView.parent can be null and the search finds nothing.
            itemView.post {
                // Walk up the view hierarchy to find MainContentView
                val mainContent = generateSequence(itemView.parent) { it.parent }
                    .filterIsInstance<MainContentView>()
                    .firstOrNull()
                mainContent?.updateSwipeHint()
            }
        }
    }

    private fun refreshState() {
        settingsGrid.refreshTiles()
        refreshSuggestions()
        // Unlike onAttached, this refreshes the controller even when the suggestion mode did not
        // change.
        offlineCarouselController.refreshCarouselState()
    }

    fun refreshAccessibilityState() {
        Logger2.log("refreshAccessibilityState")

        // Scam tiles are stopped before the tiles are rebuilt for the new accessibility state.
        settingsGrid.stopScamTiles()

        settingsGrid.refreshTiles()

        if (refreshSuggestions()) {
            offlineCarouselController.refreshCarouselState()
        }
    }

    // ---- Suggestions rebind / setup ----

    private fun rebindAdapter() {
        // The old adapter is released before a replacement is created, so only one
        // InfinitePagerAdapter stays attached to the pager.
        pagerAdapter?.release()
        val suggestionsAdapter = SuggestionsAdapter(suggestionsStore.currentItems)
        suggestionsAdapter.host = this
        offlineCarouselController.bindAdapter(suggestionsAdapter)
        suggestionsAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                dotsIndicator.setDotCount(suggestionsAdapter.itemCount)
            }
        })

        val infiniteAdapter = InfinitePagerAdapter(suggestionsAdapter, viewPager)
        pagerAdapter = infiniteAdapter
        viewPager.adapter = infiniteAdapter

        dotsIndicator.setupWithViewPager(viewPager)
        dotsIndicator.setDotCount(suggestionsAdapter.itemCount)

        // The store holds a real index into its item list, while the pager works in the infinite
        // adapter's virtual positions. Passing false jumps to the page without animation.
        val currentIdx = infiniteAdapter.toVirtualPosition(suggestionsStore.currentIndex)
        viewPager.setCurrentItem(currentIdx, false)
    }

    fun setupPager() {
        val suggestionsAdapter = SuggestionsAdapter(suggestionsStore.currentItems)
        suggestionsAdapter.host = this
        offlineCarouselController.bindAdapter(suggestionsAdapter)

        val infiniteAdapter = InfinitePagerAdapter(suggestionsAdapter, viewPager)

        suggestionsAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                dotsIndicator.setDotCount(suggestionsAdapter.itemCount)
            }
        })

        pagerAdapter = infiniteAdapter
        viewPager.adapter = infiniteAdapter

        // Apply scale + fade transition to pages
        val pageTransform = CompositePageTransformer().apply {
            // The scale is 0.85 + 0.15 × (1 − |position|). The centred page (0) gets 1.0, a
            // neighbour at ±0.5 gets 0.925, one at ±1 gets 0.85, and one at ±2 gets 0.7.
            addTransformer { page, position ->
                val scale = 0.85f + 0.15f * (1 - abs(position))
                page.setScaleYCompat(scale)
                page.setScaleXCompat(scale)
                page.setAlphaCompat(offlineCarouselController.computeScaleForPosition(position))
                offlineCarouselController.transformPage(page, position)
            }
        }
        viewPager.setPageTransformer(pageTransform)

        // Keep neighbouring pages attached while swiping
        viewPager.setOffscreenPageLimit(3)

        // Peek: visible portion of left/right neighbors
        val peekPx = viewPager.resources.getDimensionPixelOffset(R.dimen.suggestion_peek_padding)
        // The padding is the visible strip of each neighbour. Turning off clipping lets neighbours
        // and scaled pages draw into that padding.
        viewPager.setPadding(peekPx, 0, peekPx, 0)
        viewPager.setClipToPadding(false)
        viewPager.setClipChildren(false)

        // Reduce the inner RecyclerView's touch slop to a tenth so that short swipes start paging
        try {
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            val rv = recyclerViewField.get(viewPager) as RecyclerView
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val currentSlop = touchSlopField.get(rv) as Int
            // The slop is scaled and truncated. For example, 24 px × 0.1 = 2.4, which becomes 2
            // px.
            touchSlopField.set(rv, (currentSlop * 0.1f).toInt())
        } catch (e: Exception) {
            // Reflection failed; the default touch slop stays.
        }

        // Sync scroll with stored selection
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                offlineCarouselController.onScrollStateChanged(state)
                scrollState = state
            }

            override fun onPageSelected(position: Int) {
                // Selections that arrive before an adapter is set are ignored.
                val adapter = pagerAdapter ?: return
                val realPosition = adapter.toRealPosition(position)

                // Analytics is skipped only when the offline carousel is active and the page
                // equals the stored index. This way, re-selecting the current item there is not
                // reported twice.
                val logSelection = !offlineCarouselController.isOfflineCarouselActive() || realPosition != suggestionsStore.currentIndex
                // selectItem can change the processing mode and fire the store's onChange, which
                // reenters refreshState.
                suggestionsStore.selectItem(realPosition, logSelection)
                offlineCarouselController.onPageSelected(realPosition)
            }
        })

        val startPos = infiniteAdapter.toVirtualPosition(suggestionsStore.currentIndex)
        viewPager.setCurrentItem(startPos, false)
        // The start item is positioned before the controller checks whether a local model is
        // needed.
        offlineCarouselController.refreshIfLocalLlmNeeded()

        dotsIndicator.setupWithViewPager(viewPager)
        dotsIndicator.setDotCount(suggestionsAdapter.itemCount)
    }

    private fun refreshSuggestions(): Boolean {
        // Guard against overlapping refresh calls
        if (isRefreshing) return false
        // Returning false means nothing was rebuilt. This happens when a refresh is already
        // running, for example when rebindAdapter triggers onChange, or when the store is already
        // on the active mode.
        if (PromptSuggestionStore.activeMode() == suggestionsStore.currentMode) return false
        isRefreshing = true
        try {
            suggestionsStore.resetMode()
            rebindAdapter()
        } finally {
            // The guard is cleared in finally, so an exception in resetMode or rebindAdapter
            // cannot block later refreshes.
            isRefreshing = false
        }
        // If the mode still differs, retry once after layout
        if (PromptSuggestionStore.activeMode() != suggestionsStore.currentMode) {
            // If the active mode changed again during the rebind, one more full refresh is queued
            // on the view's message queue instead of recursing now.
            itemView.post { refreshState() }
        }
        return true
    }

    // ---- Collapsed state ----

    private fun updateCollapsedState(shouldShow: Boolean) {
        // This is captured before visibility changes, so the restore below runs only on a
        // hidden-to-visible transition.
        val wasHidden = viewPager.visibility != View.VISIBLE

        // Update the carousel views in every ConstraintSet
        for (setId in motionLayout.constraintSetIds) {
            val constraintSet = motionLayout.getConstraintSet(setId)
            if (constraintSet != null) {
                // IGNORE makes MotionLayout's constraint sets leave these views' visibility alone,
                // so the visibility set directly below survives state transitions.
                constraintSet.setVisibilityMode(R.id.suggestions_view_pager, ConstraintSet.VISIBILITY_MODE_IGNORE)
                constraintSet.setVisibilityMode(R.id.dots_indicator, ConstraintSet.VISIBILITY_MODE_IGNORE)
            }
        }

        // Show carousel only if requested AND feature is available
        val visibility = if (shouldShow && ModeGate.isFeatureAvailable()) View.VISIBLE else View.GONE

        viewPager.setVisibility(visibility)
        dotsIndicator.setVisibility(visibility)

        // When the carousel becomes visible again, scroll back to the stored selection
        if (wasHidden && visibility == View.VISIBLE) {
            pagerAdapter?.let { adapter ->
                val virtualPos = adapter.toVirtualPosition(suggestionsStore.currentIndex)
                // Both the pager and its inner RecyclerView (child 0) are moved to the stored
                // selection, so the carousel reappears on it.
                viewPager.setCurrentItem(virtualPos, false)
                (viewPager.getChildAt(0) as? RecyclerView)?.scrollToPosition(virtualPos)
                offlineCarouselController.refreshCarouselState()
            }
        }
    }

    // ---- Helpers ----

    fun setPagerInputEnabled(stateId: Int) {
        // The enclosing pager's swiping is turned off only in the prompt edit state; every other
        // state id turns it back on.
        itemView.findPagerAncestor()?.setUserInputEnabled(stateId != R.id.prompt_edit_state)
    }


}
