package com.dalratia.incallui.call;

import android.telecom.Call;

import java.util.ArrayList;
import java.util.List;

/** The calls Telecom has handed to the in-call service, in the order they came. */
public class CallList {

  private static CallList instance;

  private final List<DialerCall> calls = new ArrayList<>();

  public static synchronized CallList getInstance() {
    if (instance == null) {
      instance = new CallList();
    }
    return instance;
  }

  public DialerCall onCallAdded(Call telecomCall) {
    DialerCall call = new DialerCall(telecomCall);
    calls.add(call);
    return call;
  }

  public void onCallRemoved(Call telecomCall) {
    calls.removeIf(call -> call.getTelecomCall() == telecomCall);
  }

  /** The first call in this state, or null. */
  private DialerCall getCallWithState(int state) {
    for (DialerCall call : calls) {
      if (call.getState() == state) {
        return call;
      }
    }
    return null;
  }

  public DialerCall getActiveCall() {
    return getCallWithState(Call.STATE_ACTIVE);
  }

  public DialerCall getBackgroundCall() {
    return getCallWithState(Call.STATE_HOLDING);
  }

  public DialerCall getIncomingCall() {
    return getCallWithState(Call.STATE_RINGING);
  }

  /** The call the in-call screen shows: the active one, else a ringing, held or dialling one. */
  public DialerCall getFirstCall() {
    DialerCall call = getActiveCall();
    if (call == null) call = getIncomingCall();
    if (call == null) call = getBackgroundCall();
    if (call == null && !calls.isEmpty()) call = calls.get(0);
    return call;
  }
}
