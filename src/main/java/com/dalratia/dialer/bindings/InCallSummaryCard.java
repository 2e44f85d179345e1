package com.dalratia.dialer.bindings;

import android.view.View;

/**
 * Card view shown during a call, switching between a loading state and a summary with its illustration.
 */
public interface InCallSummaryCard {
  View getView();
  void onVisibilityChanged(boolean visible);
  void showLoading();
  void showSummary(String summaryText, String imagePath);
}
