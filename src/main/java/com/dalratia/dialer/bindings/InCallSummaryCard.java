package com.dalratia.dialer.bindings;

import android.view.View;

/**
 * Card view shown during a call, switching between a loading state and a title with action plan.
 */
public interface InCallSummaryCard {
  View getView();
  void onVisibilityChanged(boolean visible);
  void showLoading();
  void showSummary(String title, String actionPlan);
}
