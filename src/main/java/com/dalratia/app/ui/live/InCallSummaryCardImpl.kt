/*
 * Backs the in-call summary card with a LyricsView; loading and summary calls are ignored, and
 * each visibility change asks the view to refresh.
 */
package com.dalratia.app.ui.live

import android.content.Context
import android.view.View
import com.dalratia.dialer.bindings.InCallSummaryCard

class InCallSummaryCardImpl(context: Context) : InCallSummaryCard {
  val summaryView = LyricsView(context)

  override fun getView(): View = summaryView

  override fun showLoading() {}

  override fun showSummary(summaryText: String?, imagePath: String?) {}

  override fun onVisibilityChanged(visible: Boolean) {
    summaryView.requestRefresh()
  }
}
