package app.voicenote

/**
 * The main screen's content, which shows the swipe hint between its pages; the settings page asks it
 * to update the hint when the page's own swipe education is switched off.
 */
interface MainContentView {
    fun updateSwipeHint()
}
