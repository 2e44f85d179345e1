/*
 * Renders the first call in the shared CallList and offers answer, end and voice-note capture
 * buttons. onCreate wires the buttons, attaches the process-button controller, registers with
 * InCallPresenter and renders at once; onDestroy undoes the registration and the attachment. The
 * scam alert and the summary page are fragments found by tag, and every fragment transaction is
 * skipped while isSafeToCommitTransactions is false.
 */
package com.dalratia.incallui;

import android.os.Bundle;
import android.telecom.Call;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalratia.dialer.DialerResources;
import com.dalratia.dialer.bindings.AppBindingsAccessor;
import com.dalratia.incallui.call.CallList;
import com.dalratia.incallui.call.DialerCall;
import com.dalratia.incallui.incall.impl.ButtonController;
import com.dalratia.incallui.incall.impl.VoiceNoteSummaryPagerFragment;

/**
 * The in-call screen: the call's number and state with answer, note and end buttons, the note
 * summary page under them and the scam alert over everything when detection raises one.
 */
public class InCallActivity extends TransactionSafeFragmentActivity {

  /**
   * Used as both the fragment tag and the back-stack entry name, which lets the hide branch pop
   * the alert's transaction by name.
   */
  private static final String TAG_SCAM_ALERT = "scam_alert";
  private static final String TAG_SUMMARY = "voice_note_summary";

  private TextView numberView;
  private TextView stateView;
  private Button answerButton;
  private View processButton;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(DialerResources.layout.incall_activity);
    // On the window, so the live captions laid under the screen's content (LiveCaptionView) show through it.
    getWindow().setBackgroundDrawableResource(DialerResources.color.incall_background);
    numberView = findViewById(DialerResources.id.incall_number);
    stateView = findViewById(DialerResources.id.incall_state);
    answerButton = findViewById(DialerResources.id.incall_answer_button);
    processButton = findViewById(DialerResources.id.incall_process_button);
    answerButton.setOnClickListener(v -> {
      // Answer acts only on the incoming call; with none, the tap does nothing.
      DialerCall call = CallList.getInstance().getIncomingCall();
      if (call != null) call.answer();
    });
    findViewById(DialerResources.id.incall_end_button).setOnClickListener(v -> {
      // End disconnects the first call in the list, whatever its state.
      DialerCall call = CallList.getInstance().getFirstCall();
      if (call != null) call.disconnect();
    });
    processButton.setOnClickListener(v -> AppBindingsAccessor.get(this).captureVoiceNote());
    ButtonController.ProcessButtonController.attach(processButton);
    InCallPresenter.getInstance().setActivity(this);
    // Renders the current state at once; with no call, finish runs during onCreate itself.
    onCallListChange(CallList.getInstance().getFirstCall());
  }

  @Override
  protected void onDestroy() {
    // Unregistering and detaching before super.onDestroy undoes the registration and attachment
    // made in onCreate.
    InCallPresenter.getInstance().clearActivity(this);
    ButtonController.ProcessButtonController.detach(processButton);
    super.onDestroy();
  }

  /** The screen has no dialpad, so it never covers the live page. */
  public boolean isDialpadVisible() {
    return false;
  }

  /** Shows the call, or closes the screen once there is none. */
  void onCallListChange(DialerCall call) {
    if (call == null) {
      finish();
      return;
    }
    String number = call.getNumber();
    numberView.setText(number == null ? getString(DialerResources.string.incall_unknown_number) : number);
    int state = call.getState();
    // Ringing, active and holding get their own labels; every other state, including connecting or
    // disconnecting, shows the dialing text.
    stateView.setText(state == Call.STATE_RINGING ? DialerResources.string.incall_state_incoming
        : state == Call.STATE_ACTIVE ? DialerResources.string.incall_state_active
        : state == Call.STATE_HOLDING ? DialerResources.string.incall_state_on_hold
        : DialerResources.string.incall_state_dialing);
    answerButton.setVisibility(state == Call.STATE_RINGING ? View.VISIBLE : View.GONE);
  }

  void showScamAlert(boolean show) {
    Fragment alert = getSupportFragmentManager().findFragmentByTag(TAG_SCAM_ALERT);
    // The early return covers both no-op cases, show true with the alert present or show false
    // with none; e.g. show = true with no alert compares true with false and goes on to add it.
    if (!isSafeToCommitTransactions() || show == (alert != null)) {
      return;
    }
    if (show) {
      // Adding to the back stack lets Back remove the alert and gives the hide branch a named
      // entry to pop.
      getSupportFragmentManager().beginTransaction()
          .add(DialerResources.id.incall_scam_alert_container, new ScamAlertFragment(), TAG_SCAM_ALERT)
          .addToBackStack(TAG_SCAM_ALERT)
          .commit();
    } else {
      // INCLUSIVE also pops the named entry itself, along with any entries added after it.
      getSupportFragmentManager().popBackStack(
          TAG_SCAM_ALERT, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  private VoiceNoteSummaryPagerFragment summaryPage() {
    return (VoiceNoteSummaryPagerFragment) getSupportFragmentManager().findFragmentByTag(TAG_SUMMARY);
  }

  private void addSummaryPage(VoiceNoteSummaryPagerFragment page) {
    if (isSafeToCommitTransactions()) {
      // commitNow, not commit, so summaryPage finds the page by tag at once; replace keeps at most
      // one fragment in the container.
      getSupportFragmentManager().beginTransaction()
          .replace(DialerResources.id.incall_summary_container, page, TAG_SUMMARY)
          .commitNow();
    }
  }

  void showLoadingCard() {
    VoiceNoteSummaryPagerFragment page = summaryPage();
    // An existing page is updated in place; a new one is built only when none is attached, and is
    // dropped if transactions are unsafe.
    if (page != null) {
      page.showLoading();
    } else {
      addSummaryPage(VoiceNoteSummaryPagerFragment.newInstance(true, null, null));
    }
  }

  void showVoiceNoteSummary(String summaryText, String imagePath) {
    VoiceNoteSummaryPagerFragment page = summaryPage();
    if (page != null) {
      page.showSummary(summaryText, imagePath);
    } else {
      addSummaryPage(VoiceNoteSummaryPagerFragment.newInstance(false, summaryText, imagePath));
    }
  }

  void hideLoadingCard() {
    VoiceNoteSummaryPagerFragment page = summaryPage();
    if (page != null && isSafeToCommitTransactions()) {
      getSupportFragmentManager().beginTransaction().remove(page).commitNow();
    }
  }

  void startProcessButtonAnimation() {
    // Scales up to 1.2 over 150 ms, then the end action scales back to 1 over another 150 ms, 300
    // ms in all.
    processButton.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150)
        .withEndAction(() -> processButton.animate().scaleX(1f).scaleY(1f).setDuration(150));
  }
}
