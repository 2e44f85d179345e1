/*
 * Declares the hooks the dialer UI calls into for optional features: a slide-over panel, full call
 * recording, live, voice notes, in-call events, scam alerts, default dialer prompts, analytics and
 * edge-to-edge layout. Callers get an implementation from AppBindingsAccessor, which falls back to
 * AppBindingsStub. During a call, onInCallServiceBind hands the implementation an InCallUiCallback
 * that can push summaries, loading cards and scam alerts back to the UI; onInCallServiceUnbind
 * ends that pairing.
 */
package com.dalratia.dialer.bindings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface AppBindings {
  // slide over

  void setupJalraVik(Activity activity, ViewGroup rootView, int defaultBackgroundColor);

  void jalraVikHandleOnResume();

  /**
   * Defaults to true, so an implementation that does not override it reports the panel as
   * available.
   */
  default boolean isJalraVikAvailable() { return true; }

  boolean isJalraVikShown();

  void jalraVikShow();

  void jalraVikShowWoAnimation();

  void jalraVikHide();

  void jalraVikAttachToWindow();
  boolean isJalraVikWindowAttached();
  void jalraVikDetachFromWindow(Activity activity);

  boolean jalraVikForwardTouchEvent(int action, float x, float y);

  // full call recording

  default boolean isVelmeNexAvailable() { return true; }

  void setFullCallRecordingMode(int recordingMode);

  int getFullCallRecordingMode();

  // live

  default boolean isLiveRunning() { return false; }
  /**
   * The live defaults report not running and not startable by hold, and starting does nothing.
   */
  default void startLive(){};
  default boolean canStartLiveByHold(){ return false; }

  // voice notes

  boolean isVoiceNotesEnabled();

  boolean promptPostCallNotes(
      Activity activity, View parentView, View embedView, long callDurationMillis);

  // in call
  void onInCallServiceBind(InCallUiCallback callback);
  void onInCallServiceUnbind();
  void captureVoiceNote();
  InCallSummaryCard createInCallSummaryCard(Context context);

  // scam alerts/summaries

  default int getScamCheckState(){ return 0; }
  /**
   * Defaults to a no-op, matching the default scam check state of 0.
   */
  default void setScamCheckPaused(boolean paused){ }
  String scamAlertSmsPendingRecipientLabel();
  void scamAlertSmsSendNow();
  void scamAlertSmsCancel();
  void logScamAlertHangup();
  void logScamAlertDismissed();

  // default dialer

  void promptDefaultDialerIfNeeded(Activity activity);
  boolean handleDefaultDialerResult(Activity activity, int requestCode);

  // event tracking

  void logAnalyticsEvent(String name);

  // misc

  void enableEdgeToEdge(Activity activity, View rootView);
}
