package com.dalratia.incallui.call;

import android.net.Uri;
import android.telecom.Call;

/** One call as Telecom hands it to the in-call service. */
public class DialerCall {

  private final Call telecomCall;

  public DialerCall(Call telecomCall) {
    this.telecomCall = telecomCall;
  }

  public Call getTelecomCall() {
    return telecomCall;
  }

  public int getState() {
    return telecomCall.getState();
  }

  /** The number called or calling, or null when Telecom gives none (e.g. a withheld number). */
  public String getNumber() {
    Uri handle = telecomCall.getDetails() == null ? null : telecomCall.getDetails().getHandle();
    return handle == null ? null : handle.getSchemeSpecificPart();
  }

  public void answer() {
    telecomCall.answer(android.telecom.VideoProfile.STATE_AUDIO_ONLY);
  }

  /** Declines a ringing call, which sends it to voicemail. */
  public void reject() {
    telecomCall.reject(false, null);
  }

  public void hold() {
    telecomCall.hold();
  }

  public void disconnect() {
    telecomCall.disconnect();
  }
}
