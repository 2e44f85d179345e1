/*
 * Shows prompt suggestions from a settable SuggestionSource as card rows holding each suggestion's
 * short summary, and passes row clicks, by adapter position, to an optional listener. The source
 * is read again on every count and bind. setSuggestionSource only assigns the field and does not
 * notify the RecyclerView, so a new source shows only in rows the RecyclerView asks about next.
 */
package com.dalratia.app.ui.settingspage.suggestions.promptedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.dalratia.app.R
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestion
import androidx.core.content.ContextCompat
import common.SuggestionSource

class PromptSuggestionAdapter(private val context: Context) :
    RecyclerView.Adapter<PromptSuggestionAdapter.PromptSuggestionViewHolder?>() {
    private var suggestionSource: SuggestionSource? = null

    override fun getItemCount(): Int {
        // With no source set, the count is 0 and no rows are bound.
        return suggestionSource?.getSuggestions()?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromptSuggestionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mdtrl_omnibar_suggestion_item, parent, false) as MaterialCardView

        // The ripple color is resolved from the adapter's own context, and setting the foreground
        // to null drops any foreground drawable the inflated card had.
        view.setRippleColor(ContextCompat.getColorStateList(context, R.color.active_highlight_rgb))
        view.foreground = null
        val viewHolder = PromptSuggestionViewHolder(view)

        // The listener is attached once per holder and reads the position at click time, so it
        // stays correct after the row is rebound or moved; NO_POSITION, as during a removal
        // animation, is ignored.
        viewHolder.itemView.setOnClickListener {
            val adapterPosition = viewHolder.getAdapterPosition()
            if (adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener?.onItemClick(adapterPosition)
            }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: PromptSuggestionViewHolder, position: Int) {
        // A null suggestion leaves the text empty and puts an empty summary into the accessibility
        // description.
        val suggestion: PromptSuggestion? = suggestionSource?.getSuggestions()?.get(position)
        holder.textView.text = suggestion?.promptShortSummary
        holder.itemView.contentDescription = context.getString(R.string.prompt_suggestion_accessibility, suggestion?.promptShortSummary ?: "")
    }

    private var onItemClickListener: OnItemClickListener? = null

    class PromptSuggestionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var textView: TextView = v.findViewById<TextView>(R.id.textView)
    }

    /**
     * Interface definition for a callback to be invoked when an item in this
     * view has been clicked.
     */
    interface OnItemClickListener {
        /**
         * Called when an item in the suggestion list is clicked.
         *
         * @param position The position of the item in the list
         */
        fun onItemClick(position: Int)
    }

    fun getSuggestionSource(): SuggestionSource? {
        return suggestionSource
    }

    fun setSuggestionSource(suggestionSource: SuggestionSource?) {
        this.suggestionSource = suggestionSource
    }

    fun getOnItemClickListener(): OnItemClickListener? {
        return onItemClickListener
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.onItemClickListener = listener
    }
}
