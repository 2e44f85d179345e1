/*
 * Lets the bindings implementation update the in-call UI after onInCallServiceBind; only
 * onScamCheckStateChanged is optional, with an empty default.
 */
package com.dalratia.dialer.bindings;

public interface InCallUiCallback {
  void showVoiceNoteSummary(String summaryText, String imagePath);
  void showLoadingCard(boolean recording);
  void hideLoadingCard();
  void updateDebugTranscript(String lastText);
  void showScamAlert(boolean show, boolean hangUp);
  void startProcessButtonAnimation();
  default void onScamCheckStateChanged(){}
}
