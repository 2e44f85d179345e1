/*
 * Fallback bindings that AppBindingsAccessor uses when the application supplies none: every action
 * is a no-op and queries mostly report off, false, 0 or null. The availability checks keep their
 * interface defaults of true, so callers may see a feature reported available while its calls do
 * nothing.
 */
package com.dalratia.dialer.bindings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AppBindingsStub implements AppBindings {

  @Override
  public void setupJalraVik(Activity activity, ViewGroup rootView, int defaultBackgroundColor) {}

  @Override
  public void jalraVikHandleOnResume() {}

  @Override
  public boolean isJalraVikShown() {
    return false;
  }

  @Override
  public void jalraVikShow() {}

  @Override
  public void jalraVikShowWoAnimation() {}

  @Override
  public void jalraVikHide() {}

  @Override
  public void jalraVikAttachToWindow() {}

  @Override
  public boolean isJalraVikWindowAttached() {
    return false;
  }

  @Override
  public void jalraVikDetachFromWindow(Activity activity) { }

  @Override
  public boolean jalraVikForwardTouchEvent(int action, float x, float y) {
    return false;
  }

  @Override
  public void setFullCallRecordingMode(int recordingMode) {

  }

  @Override
  public int getFullCallRecordingMode() {
    return 0;
  }

  @Override
  public boolean isVoiceNotesEnabled() {
    // Unlike the other flags this reports voice notes enabled, though captureVoiceNote and
    // promptPostCallNotes here do nothing.
    return true;
  }

  @Override
  public boolean promptPostCallNotes(
      Activity activity, View buttonParent, View buttonProcess, long callDurationMillis) {
    return false;
  }

  @Override
  public void onInCallServiceBind(InCallUiCallback callback){}

  @Override
  public void onInCallServiceUnbind(){}

  @Override
  public void captureVoiceNote() {}

  @Override
  public InCallSummaryCard createInCallSummaryCard(Context context) {
    // Callers get null here, so no summary card exists with the stub.
    return null;
  }

  @Override
  public String scamAlertSmsPendingRecipientLabel() {
    // Null label, consistent with the send and cancel calls below doing nothing.
    return null;
  }

  @Override
  public void scamAlertSmsSendNow() {}

  @Override
  public void scamAlertSmsCancel() {}

  @Override
  public void logScamAlertHangup() {}

  @Override
  public void logScamAlertDismissed() {}

  @Override
  public boolean handleDefaultDialerResult(Activity activity, int requestCode) {
    // Returns false for every request code, whatever the activity.
    return false;
  }

  @Override
  public void logAnalyticsEvent(String name) {

  }

  @Override
  public void promptDefaultDialerIfNeeded(Activity activity) { }

  @Override
  public void enableEdgeToEdge(Activity activity, View rootView) {}
}
