package com.dalratia.app.ui.settingspage.suggestions.promptedit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import app.ui.binding.PromptEditBinding
import com.dalratia.app.R
import com.dalratia.app.ui.settingspage.hideKeyboard
import com.dalratia.app.ui.settingspage.suggestions.LivePromptSuggestions
import com.dalratia.app.ui.settingspage.suggestions.OverridePromptSuggestions
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestion
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestionStore
import com.dalratia.app.ui.settingspage.suggestions.SuggestionCatalog

/**
 * The settings page's prompt card: the selected suggestion's title and its prompt to edit, with the
 * other built-in prompts below to start from. Focusing the prompt opens the editor over the page
 * (prompt_edit_state of the page's MotionLayout); Done hands the edit to the [Listener], which
 * stores it, and goes back.
 */
class PromptEditCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class CardState { EXPAND, COLLAPSE }

    interface Listener {
        fun onPrivacyModeChanged()
        fun onCustomPromptChanged()
        fun onPageSelected(position: Int)
    }

    private val binding = PromptEditBinding.inflate(LayoutInflater.from(context), this)
    private var parentMotionLayout: MotionLayout? = null
    private var listener: Listener? = null
    private var state = CardState.COLLAPSE
    private var suggestions: List<PromptSuggestion> = emptyList()

    init {
        val adapter = binding.promptSuggestionsRecyclerView.adapter as PromptSuggestionAdapter
        adapter.setSuggestionSource { suggestions }
        adapter.setOnItemClickListener(object : PromptSuggestionAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                binding.promptEditText.setText(suggestions[position].promptText)
            }
        })
        binding.promptEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) parentMotionLayout?.transitionToState(R.id.prompt_edit_state)
        }
        binding.doneButton.setOnClickListener {
            binding.promptEditText.clearFocus()
            hideKeyboard()
            listener?.onCustomPromptChanged()
            if (parentMotionLayout?.currentState == R.id.prompt_edit_state) {
                parentMotionLayout?.transitionToState(R.id.expanded)
            }
        }
    }

    fun setParentMotionLayout(motionLayout: MotionLayout) {
        parentMotionLayout = motionLayout
        binding.promptSuggestionsRecyclerView.motionLayout = motionLayout
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** Reloads the built-in prompts of the active suggestion set. */
    fun refresh() {
        suggestions = when (PromptSuggestionStore.activeMode()) {
            PromptSuggestionStore.Mode.ONLINE -> SuggestionCatalog.buildAllSuggestions(context)
            PromptSuggestionStore.Mode.OFFLINE -> OverridePromptSuggestions.buildSuggestions(context)
            PromptSuggestionStore.Mode.LIVE -> LivePromptSuggestions.buildSuggestions(context)
        }
        binding.promptSuggestionsRecyclerView.adapter?.notifyDataSetChanged()
    }

    /** Shows the suggestion the carousel landed on: its prompt, its short title and its page colour. */
    fun onPageSelected(prompt: String, shortSummary: String, tint: Int) {
        binding.promptTitle.text = shortSummary
        binding.promptEditText.setText(prompt)
        binding.expandableCard.setCardBackgroundColor(tint)
    }

    fun getPromptText(): String? = binding.promptEditText.text?.toString()

    /** Progress of the page's expand or collapse transition: the content fades in or out with it. */
    fun onProgress(progress: Float) {
        binding.motionLayout.alpha = if (state == CardState.EXPAND) progress else 1f - progress
    }

    fun setState(newState: CardState) {
        state = newState
        binding.motionLayout.alpha = if (newState == CardState.EXPAND) 1f else 0f
        if (newState == CardState.COLLAPSE) closeEditor()
    }

    fun setStateAnimated(newState: CardState) {
        state = newState
        binding.motionLayout.animate().alpha(if (newState == CardState.EXPAND) 1f else 0f).setDuration(200).start()
        if (newState == CardState.COLLAPSE) closeEditor()
    }

    private fun closeEditor() {
        binding.promptEditText.clearFocus()
        hideKeyboard()
    }
}
