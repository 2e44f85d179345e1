/*
 * Binds prompt suggestions into carousel cards. Each holder tints its card by position, fills the
 * title and prompt, toggles the illustration icon and builds an accessibility description from the
 * shown text. bind reads host, enabledProvider, selectedPosition and cardClickHandler every time a
 * card is drawn, so callers set them before binding. Replacing the suggestions list refreshes
 * every row.
 */
package carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalratia.app.R
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestion
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestionStore
import com.dalratia.app.ui.settingspage.suggestions.carousel.card.CarouselCardView

class SuggestionsAdapter(suggestions: List<PromptSuggestion>?) :
    RecyclerView.Adapter<SuggestionsAdapter.CardViewHolder>() {

    var suggestions: List<PromptSuggestion>? = suggestions
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var host: CarouselHost? = null
    var enabledProvider: () -> Boolean = { false }
    /**
     * -1 matches no bound position, so no card counts as selected until this is set.
     */
    var selectedPosition: Int = -1

    var cardClickHandler: (CarouselCardView) -> Unit = {}

    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CarouselCardView = itemView.findViewById(R.id.cardView)

        fun bind(suggestion: PromptSuggestion?, position: Int) {
            // Tint the card with the settings tile color for its position.
            val pageColor = dialer.ColorResolver.resolveColor(
                position.toLong(), dialer.ColorResolver.ColorSlot.SETTINGS_TILE
            )
            cardView.setOriginalBackgroundColor(pageColor)
            cardView.setCardBackgroundColor(pageColor)

            cardView.titleTextView.text = suggestion?.getDisplayTitle()
            cardView.promptTextView.text = suggestion?.resolvePromptText()

            val showImageView = PromptSuggestionStore.hasIllustration(suggestion?.key)
            cardView.setIllustrationIconVisible(showImageView)

            // The selected card goes to the handler, the others show a placeholder.
            if (enabledProvider() && position == selectedPosition) {
                cardClickHandler(cardView)
            } else {
                cardView.showPlaceholder()
            }

            cardView.setStyleForDefault()

            // Accessibility description from title and prompt
            val title = cardView.titleTextView.text?.toString().orEmpty()
            val prompt = cardView.promptTextView.text?.toString().orEmpty()
            cardView.contentDescription =
                itemView.context.getString(R.string.suggestions_card_content_description_format, title, prompt)

            // Handle click events
            cardView.setOnClickListener {
                // The position is read when the click happens, not captured at bind time.
                host?.onCardClicked(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.carousel_card, parent, false)
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(suggestions?.get(position), position)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no row is bound.
        return suggestions?.size ?: 0
    }
}
