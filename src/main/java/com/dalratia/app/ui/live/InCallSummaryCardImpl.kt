package com.dalratia.app.ui.live

import android.content.Context
import android.view.View
import com.dalratia.dialer.bindings.InCallSummaryCard

class InCallSummaryCardImpl(context: Context) : InCallSummaryCard {
  val summaryView = SummaryTextView(context, style = SummaryStyle.IN_CALL)

  override val view: View
    get() = summaryView

  override fun showLoading() {}

  override fun showSummary(title: String?, summary: String?) {}

  /**
   * Either visibility change only asks the view to refresh; the flag is not used.
   */
  override fun onVisibilityChanged(visible: Boolean) {
    summaryView.requestRefresh()
  }
}
