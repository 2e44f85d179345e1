/*
 * Runs a settings carousel page in which a pager of suggestion items drives a prompt edit card
 * inside a MotionLayout that moves between collapsed and expanded states. When the pager is idle
 * on an item, that item's prompt text, short summary and tile color are loaded into the card, and
 * the layout animates to expanded. A drag back past a small threshold is finished as a full
 * collapse. The transition callbacks keep the card's state, the collapsed flag and the pager's
 * input in step with the motion. Prompt edits are written back to the store at the selected index,
 * and the current page is then redrawn.
 */
package com.dalratia.app.ui.settingspage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewpager2.widget.ViewPager2
import carousel.InfinitePagerAdapter
import com.dalratia.app.R
import com.dalratia.app.ui.settingspage.suggestions.promptedit.PromptEditCardView
import dialer.ColorResolver

class CarouselViewHolder(itemView: View) : SettingsPageViewHolder(itemView), MotionLayout.TransitionListener, PromptEditCardView.Listener {

    /**
     * The card is wired to the layout and to this holder before the start state is set, and the
     * page starts in collapsed_idle, which is also where every completed collapse ends up.
     */
    init {
        promptEditCard.setParentMotionLayout(motionLayout)
        promptEditCard.setListener(this)
        motionLayout.setTransitionListener(this)
        motionLayout.jumpToState(R.id.collapsed_idle)
        setupPager()
    }

    override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
        if (startId == R.id.expanded && endId == R.id.collapsed) {
            // Once a collapse drag passes 10%, the gesture is taken away and the collapse is
            // finished on the next frame. collapsed keeps this to once per transition, and start
            // and completion reset it.
            if (progress > 0.1f && !collapsed) {
                motionLayout.setInteractionEnabled(false)
                motionLayout.post {
                    // Re-applying the current progress together with the drag velocity lets the
                    // animation carry on from where the finger left off, rather than jumping.
                    motionLayout.setProgress(motionLayout.progress, motionLayout.velocity)
                    motionLayout.transitionToEnd()
                    collapsed = true
                }
            }
            // The card gets the progress in both directions so its own animation follows the drag.
            promptEditCard.onProgress(progress)
        } else if (startId == R.id.collapsed && endId == R.id.expanded) {
            promptEditCard.onProgress(progress)
        }
    }

    override fun onPrivacyModeChanged() {
        // Forces a collapse from progress 0 of the expanded-to-collapsed transition, whatever
        // state the layout is in.
        motionLayout.setTransition(R.id.expanded, R.id.collapsed)
        motionLayout.setProgress(0.0f)
        motionLayout.transitionToState(R.id.collapsed)
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout, endId: Int) {
        // This undoes the interaction lock set during a collapse drag, so gestures work again once
        // any transition finishes.
        collapsed = false
        motionLayout.setInteractionEnabled(true)
        when (endId) {
            R.id.expanded -> {
                promptEditCard.setState(PromptEditCardView.CardState.EXPAND)
                // After reaching the expanded state, the transition is re-armed from expanded toward
                // collapsed at progress 0.
                promptEditCard.post {
                    motionLayout.setTransition(R.id.expanded, R.id.collapsed)
                    motionLayout.setProgress(0.0f)
                }
            }
            R.id.collapsed -> {
                promptEditCard.setState(PromptEditCardView.CardState.COLLAPSE)
                // A finished collapse is parked in collapsed_idle, the same state init uses.
                motionLayout.jumpToState(R.id.collapsed_idle)
            }
        }
        // Pager input follows the end state just reached.
        setPagerInputEnabled(endId)
    }

    override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
        collapsed = false
        // The card's animated change starts together with the transition; other state pairs leave
        // the card alone.
        if (startId == R.id.expanded && endId == R.id.collapsed) {
            promptEditCard.setStateAnimated(PromptEditCardView.CardState.COLLAPSE)
        } else if (startId == R.id.collapsed && endId == R.id.expanded) {
            promptEditCard.setStateAnimated(PromptEditCardView.CardState.EXPAND)
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
    }

    override fun onPageSelected(position: Int) {
        // Only the current item counts, and only while the pager is idle. Its infinite-adapter
        // position is mapped to a store index.
        if (position == viewPager.currentItem && scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            val realPosition = (viewPager.adapter as InfinitePagerAdapter).toRealPosition(position)
            // Offline items open nothing and leave selectedIndex at its previous value.
            if (offlineCarouselController.isOfflineItemAt(realPosition)) {
                return
            }
            selectedIndex = realPosition
            // The color is keyed by the real index, so an item gets the same color each time the
            // infinite pager wraps around to it.
            promptEditCard.onPageSelected(
                suggestionsStore.currentItems[realPosition].resolvePromptText(),
                suggestionsStore.currentItems[realPosition].promptShortSummary,
                ColorResolver.resolveColor(realPosition.toLong(), ColorResolver.ColorSlot.SETTINGS_TILE),
            )
            // Jumping to collapsed first means the card always opens from 0, even if it was
            // already expanded for another item.
            motionLayout.jumpToState(R.id.collapsed)
            motionLayout.setTransition(R.id.collapsed, R.id.expanded)
            motionLayout.setProgress(0.0f)
            motionLayout.transitionToState(R.id.expanded)
        }
    }

    /** A tapped card becomes the current page and opens in the prompt card. */
    override fun onCardClicked(position: Int) {
        viewPager.setCurrentItem(position, false)
        // Calling onPageSelected directly opens the card at once, but it still does nothing unless
        // scrollState is idle.
        onPageSelected(position)
    }

    override fun onCustomPromptChanged() {
        // A negative selectedIndex means no item has been opened yet, so the pager's current item,
        // mapped to a real index, is used instead.
        val index = if (selectedIndex >= 0) {
            selectedIndex
        } else {
            (viewPager.adapter as InfinitePagerAdapter).toRealPosition(viewPager.currentItem)
        }
        // The page is redrawn only when the store reports that the prompt was updated.
        if (suggestionsStore.updatePrompt(promptEditCard.getPromptText(), index)) {
            viewPager.rebindCurrentPage()
            viewPager.adapter?.notifyItemChanged(viewPager.currentItem)
        }
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): CarouselViewHolder {
            // The parent is passed only for layout params; the view is not attached, because the
            // RecyclerView attaches it.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.settings_carousel_page, parent, false)
            return CarouselViewHolder(itemView)
        }
    }
}
