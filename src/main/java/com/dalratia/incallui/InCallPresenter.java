/*
 * Tracks the calls Telecom hands over and turns them into one screen state. The in-call service
 * feeds calls in through onCallAdded and onCallRemoved, which update the shared CallList. Those
 * calls, and every state change of a registered call, run onCallListChange, which picks the state,
 * notifies listeners and passes the call to show to the in-call screen. The screen registers
 * through setActivity and clearActivity, and the InCallUiCallback methods reach it only while it
 * is set.
 */
package com.dalratia.incallui;

import android.content.Context;
import android.content.Intent;
import android.telecom.Call;

import com.dalratia.dialer.bindings.InCallUiCallback;
import com.dalratia.dialer.common.LogUtil;
import com.dalratia.incallui.call.CallList;
import com.dalratia.incallui.call.DialerCall;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-call state: fed by the in-call service with the calls Telecom hands over, it tells its
 * listeners when the state changes, opens the in-call screen and passes what the app's bindings
 * ask of the in-call UI (the {@link InCallUiCallback}) to that screen.
 */
public class InCallPresenter implements InCallUiCallback {

  private static final String TAG = "InCallPresenter";

  public enum InCallState {
    NO_CALLS,
    INCOMING,
    OUTGOING,
    INCALL
  }

  public interface InCallStateListener {
    void onStateChange(InCallState oldState, InCallState newState, CallList callList);
  }

  /**
   * Created lazily by getInstance; the service and the app's bindings share this one presenter.
   */
  private static InCallPresenter instance;

  /**
   * Copy-on-write, so a listener may add or remove listeners inside onStateChange without breaking
   * the loop; that pass still sees the old list.
   */
  private final List<InCallStateListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Registered on each added call, so a Telecom state change, such as ringing to active,
   * recomputes the state.
   */
  private final Call.Callback callCallback = new Call.Callback() {
    @Override
    public void onStateChanged(Call call, int state) {
      onCallListChange();
    }
  };
  private InCallState state = InCallState.NO_CALLS;
  private InCallActivity activity;

  public static synchronized InCallPresenter getInstance() {
    if (instance == null) {
      instance = new InCallPresenter();
    }
    return instance;
  }

  public void addListener(InCallStateListener listener) {
    listeners.add(listener);
  }

  public void removeListener(InCallStateListener listener) {
    listeners.remove(listener);
  }

  /** The shown in-call screen, or null. */
  public InCallActivity getActivity() {
    return activity;
  }

  void setActivity(InCallActivity activity) {
    this.activity = activity;
  }

  void clearActivity(InCallActivity activity) {
    // Only the screen that registered can clear itself, so an old screen closing after a newer one
    // registered leaves the newer one in place.
    if (this.activity == activity) {
      this.activity = null;
    }
  }

  /** A call came from Telecom: it joins the call list and the in-call screen opens. */
  void onCallAdded(Context context, Call call) {
    // The call joins the list before the recompute so it is counted; a first ringing call gives
    // NO_CALLS -> INCOMING.
    CallList.getInstance().onCallAdded(call);
    call.registerCallback(callCallback);
    onCallListChange();
    if (activity == null) {
      // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; nothing starts while
      // a screen is already set.
      context.startActivity(new Intent(context, InCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  void onCallRemoved(Call call) {
    call.unregisterCallback(callCallback);
    CallList.getInstance().onCallRemoved(call);
    onCallListChange();
  }

  private void onCallListChange() {
    CallList callList = CallList.getInstance();
    InCallState newState;
    // The order sets precedence: a ringing call wins, so an active call plus a ringing one gives
    // INCOMING; any other remaining call, such as a dialling one, gives OUTGOING.
    if (callList.getIncomingCall() != null) {
      newState = InCallState.INCOMING;
    } else if (callList.getActiveCall() != null || callList.getBackgroundCall() != null) {
      newState = InCallState.INCALL;
    } else if (callList.getFirstCall() != null) {
      newState = InCallState.OUTGOING;
    } else {
      newState = InCallState.NO_CALLS;
    }
    InCallState oldState = state;
    state = newState;
    LogUtil.i(TAG, oldState + " -> " + newState);
    // Listeners hear every recompute, even when oldState equals newState.
    for (InCallStateListener listener : listeners) {
      listener.onStateChange(oldState, newState, callList);
    }
    if (activity != null) {
      // getFirstCall returns null once the last call is removed.
      activity.onCallListChange(callList.getFirstCall());
    }
  }

  // InCallUiCallback: what the app's bindings show on the in-call screen

  @Override
  public void showVoiceNoteSummary(String summaryText, String imagePath) {
    if (activity != null) activity.showVoiceNoteSummary(summaryText, imagePath);
  }

  @Override
  public void showLoadingCard(boolean recording) {
    if (activity != null) activity.showLoadingCard();
  }

  @Override
  public void hideLoadingCard() {
    if (activity != null) activity.hideLoadingCard();
  }

  @Override
  public void updateDebugTranscript(String lastText) {
    LogUtil.i(TAG, "transcript: " + lastText);
  }

  @Override
  public void showScamAlert(boolean show, boolean hangUp) {
    if (activity != null) activity.showScamAlert(show);
  }

  @Override
  public void startProcessButtonAnimation() {
    if (activity != null) activity.startProcessButtonAnimation();
  }
}
