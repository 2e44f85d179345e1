package com.dalratia.app.ui.settingspage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import com.dalratia.app.ui.settingspage.suggestions.carousel.InfiniteViewPagerAdapter
import com.dalratia.app.ui.settingspage.suggestions.promptedit.PromptEditCardView
import dialer.ScamProtectionMode

class CarouselViewHolder(itemView: View) : SettingsPageViewHolder(itemView), MotionLayout.TransitionListener, PromptEditCardView.Listener {

    /**
     * Wiring is done here, so every holder from create() already receives transition and
     * prompt-card callbacks.
     */
    init {
        offlineCarouselController.setParentMotionLayout(motionLayout)
        offlineCarouselController.setListener(this)
        motionLayout.setTransitionListener(this)
        motionLayout.R0(2131362077)
        setupPager()
    }

    override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
        if (startId == 2131362346 && endId == 2131362076) {
            // Once a collapse drag passes 10%, the gesture is taken away and the collapse is
            // finished on the next frame. isCollapsed keeps this to once per transition, and start
            // and completion reset it.
            if (progress > 0.1f && !isCollapsed) {
                motionLayout.setInteractionEnabled(false)
                motionLayout.post {
                    motionLayout.b1(motionLayout.progress, motionLayout.velocity)
                    motionLayout.h1()
                    setCollapsed(true)
                }
            }
            offlineCarouselController.onProgress(progress)
        } else if (startId == 2131362076 && endId == 2131362346) {
            offlineCarouselController.onProgress(progress)
        }
    }

    override fun onPrivacyModeChanged() {
        motionLayout.setTransition(2131362346, 2131362076)
        motionLayout.setProgress(0.0f)
        motionLayout.l1(2131362076)
    }

    /**
     * Completion re-enables the interaction that the early collapse disabled.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout, endId: Int) {
        setCollapsed(false)
        motionLayout.setInteractionEnabled(true)
        when (endId) {
            2131362346 -> {
                offlineCarouselController.setState(PromptEditCardView.CardState.EXPAND)
                // After reaching 2131362346, the transition is re-armed from 2131362346 toward
                // 2131362076 at progress 0.
                offlineCarouselController.post {
                    motionLayout.setTransition(2131362346, 2131362076)
                    motionLayout.setProgress(0.0f)
                }
            }
            2131362076 -> {
                offlineCarouselController.setState(PromptEditCardView.CardState.COLLAPSE)
                motionLayout.R0(2131362077)
            }
        }
        setPagerInputEnabled(endId)
    }

    override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
        setCollapsed(false)
        if (startId == 2131362346 && endId == 2131362076) {
            offlineCarouselController.setStateAnimated(PromptEditCardView.CardState.COLLAPSE)
        } else if (startId == 2131362076 && endId == 2131362346) {
            offlineCarouselController.setStateAnimated(PromptEditCardView.CardState.EXPAND)
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
    }

    override fun onPageSelected(position: Int) {
        // Only the settled current item on page 0 counts, and its infinite-adapter position is
        // mapped to a store index.
        if (position == viewPager.currentItem && getCurrentPage() == 0) {
            val realPosition = (viewPager.adapter as InfiniteViewPagerAdapter).toRealPosition(position)
            if (selectionGuard.isBlocked(realPosition)) {
                return
            }
            setSelectedIndex(realPosition)
            offlineCarouselController.onPageSelected(
                suggestionsStore.items[realPosition].resolvePromptText(),
                suggestionsStore.items[realPosition].getPromptShortSummary(),
                ScamProtectionMode.fromIndex(realPosition, ScamProtectionMode.Mode.SETTINGS_TILE),
            )
            motionLayout.R0(2131362076)
            motionLayout.setTransition(2131362076, 2131362346)
            motionLayout.setProgress(0.0f)
            motionLayout.l1(2131362346)
        }
    }

    override fun onCustomPromptChanged() {
        val viewPager = viewPager
        // A negative selected index means nothing is selected, so the current page's real position
        // is used.
        val index = if (getSelectedIndex() >= 0) {
            getSelectedIndex()
        } else {
            (viewPager.adapter as InfiniteViewPagerAdapter).toRealPosition(viewPager.currentItem)
        }
        // The page is rebound only when the store reports that the prompt actually changed.
        if (suggestionsStore.update(offlineCarouselController.getPromptText(), index)) {
            viewPager.rebindCurrentPage()
            viewPager.adapter?.notifyItemChanged(viewPager.currentItem)
        }
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): CarouselViewHolder {
            // The parent supplies layout params, but attachToRoot is false because the
            // RecyclerView attaches the view itself.
            val itemView = LayoutInflater.from(parent.context).inflate(2131558709, parent, false)
            return CarouselViewHolder(itemView)
        }
    }
}
