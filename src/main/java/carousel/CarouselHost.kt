package carousel

/** Receives the taps on the suggestion carousel's cards. */
interface CarouselHost {
    /** [position] is the tapped card's adapter position in the pager. */
    fun onCardClicked(position: Int)
}
