/*
 * Shows an in-call scam warning whose two buttons either dismiss the alert or end the call, and
 * settles a pending SMS whose checkbox chooses between sending it and cancelling it. onCreateView
 * inflates the layout, wires both buttons, hides a blank headline, loads the SMS notice and
 * schedules an accessibility announcement. The SMS decision is taken at most once per shown
 * notice. Pressing hang-up, hiding the fragment or destroying its view sends the SMS if the
 * visible checkbox is checked and cancels it if not, then hides the checkbox so later exits skip
 * it. Showing the fragment again reloads the notice and repeats the announcement, and each resume
 * vibrates.
 */
package com.dalratia.incallui;

import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.dialer.DialerResources;
import com.dalratia.dialer.bindings.AppBindingsAccessor;
import com.dalratia.dialer.common.LogUtil;
import com.dalratia.incallui.baseui.BaseFragment;
import com.dalratia.incallui.call.CallList;
import com.dalratia.incallui.call.DialerCall;

public class ScamAlertFragment extends BaseFragment<ScamAlertPresenter, ScamAlertPresenter.ScamAlertUi>
        implements ScamAlertPresenter.ScamAlertUi, View.OnClickListener {

    private static final String TAG = "ScamAlertFragment";

    private View scamAlertView;
    /**
     * Null until onCreateView; its visibility doubles as the "decision still pending" flag read by
     * resolvePendingSms.
     */
    private CheckBox smsNoticeCheckbox;

    private void announceAndFocusAlert() {
        announceAndFocusAlert(getView());
    }

    /**
     * The post defers the work until after pending layout, so focus and speech reach views that
     * exist on screen. The spoken text is the title string, ". ", then the message text; without a
     * message view it ends after ". ".
     */
    private void announceAndFocusAlert(final View scamView) {
        if (scamView == null) {
            return;
        }
        final View titleView = scamView.findViewById(DialerResources.id.scam_title);
        // Move accessibility focus to the title and read out the alert once the view is laid out.
        scamView.post(() -> {
            if (titleView != null) {
                titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                titleView.requestAccessibilityFocus();
            }
            final TextView scamMessage = scamView.findViewById(DialerResources.id.scam_message);
            final String announcement = getString(DialerResources.string.scam_alert_title) + ". " + (scamMessage == null ? "" : String.valueOf(scamMessage.getText()));
            scamView.announceForAccessibility(announcement);
        });
    }

    @Override
    public ScamAlertPresenter.ScamAlertUi getUi() {
        return this;
    }

    @Override
    public ScamAlertPresenter createPresenter() {
        return new ScamAlertPresenter();
    }

    @Override
    public void somethingScamAlertSpecific() {
    }

    public void animateShowScamAlert() {
    }

    /**
     * Prefers the active call and falls back to the background call; with neither, nothing is
     * disconnected.
     */
    private void hangUpCall() {
        DialerCall call = CallList.getInstance().getActiveCall();
        if (call == null) {
            call = CallList.getInstance().getBackgroundCall();
        }
        if (call != null) {
            LogUtil.i(TAG, "Disconnecting call");
            call.disconnect();
        }
    }

    private void performStrongHapticFeedback() {
        if (getActivity() == null) return;
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        try {
            // Timings in milliseconds: no delay, then three 100 ms pulses split by 50 ms gaps, 400
            // ms in all; amplitude 255 is full strength and 0 is off, and -1 means no repeat.
            long[] pattern = {0, 100, 50, 100, 50, 100};
            int[] amplitudes = {0, 255, 0, 255, 0, 255};
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
            LogUtil.i(TAG, "Strong haptic feedback triggered for scam alert");
        } catch (Exception e) {
            LogUtil.e(TAG, "Failed to trigger haptic feedback", e);
        }
    }

    /**
     * A null or empty recipient hides the checkbox, which resolvePendingSms reads as nothing to
     * decide; otherwise it starts checked, so leaving without touching it sends the SMS.
     */
    private void refreshSmsNotice() {
        if (smsNoticeCheckbox == null || getActivity() == null) return;
        final String recipient = AppBindingsAccessor.get(getActivity()).scamAlertSmsPendingRecipientLabel();
        if (recipient == null || recipient.isEmpty()) {
            smsNoticeCheckbox.setVisibility(View.GONE);
            return;
        }
        smsNoticeCheckbox.setText(getString(DialerResources.string.scam_alert_sms_notice, recipient));
        smsNoticeCheckbox.setChecked(true);
        smsNoticeCheckbox.setVisibility(View.VISIBLE);
    }

    /**
     * Only a visible checkbox means a decision is still open, so calls after the first resolution
     * or on a hidden notice do nothing.
     */
    private void resolvePendingSms() {
        if (getActivity() == null || smsNoticeCheckbox == null) {
            return;
        }
        if (smsNoticeCheckbox.getVisibility() != View.VISIBLE) {
            return;
        }
        if (smsNoticeCheckbox.isChecked()) {
            AppBindingsAccessor.get(getActivity()).scamAlertSmsSendNow();
        } else {
            AppBindingsAccessor.get(getActivity()).scamAlertSmsCancel();
        }
        // Decided once: the notice goes, so leaving the alert later does not decide it again.
        smsNoticeCheckbox.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View root = layoutInflater.inflate(DialerResources.layout.incall_scam_alert_fragment, viewGroup, false);

        scamAlertView = root.findViewById(DialerResources.id.scam_alert_view);

        final Button notScamButton = scamAlertView.findViewById(DialerResources.id.scam_not_scam_button);
        final Button hangUpButton = scamAlertView.findViewById(DialerResources.id.scam_hang_up_button);
        if (notScamButton != null) {
            notScamButton.setOnClickListener(this);
        }
        if (hangUpButton != null) {
            hangUpButton.setOnClickListener(this);
        }

        final TextView headline = scamAlertView.findViewById(DialerResources.id.scam_message_headline);
        // Whitespace-only text counts as empty after trim, so a headline of "  " is hidden too.
        if (headline != null && TextUtils.isEmpty(headline.getText().toString().trim())) {
            headline.setVisibility(View.GONE);
        }
        smsNoticeCheckbox = scamAlertView.findViewById(DialerResources.id.scam_sms_notice_checkbox);
        // Must follow the checkbox lookup, because refreshSmsNotice returns early while the field
        // is null.
        refreshSmsNotice();
        // Passes root explicitly because getView() is still null until onCreateView returns.
        announceAndFocusAlert(root);
        return root;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == DialerResources.id.scam_not_scam_button) {
            LogUtil.i(TAG, "User marked call as not a scam");
            // Dismissing cancels any pending SMS whatever the checkbox shows, and hiding the
            // checkbox keeps the later hide or destroy path from sending it.
            AppBindingsAccessor.get(getActivity()).scamAlertSmsCancel();
            smsNoticeCheckbox.setVisibility(View.GONE);
            AppBindingsAccessor.get(getActivity()).logScamAlertDismissed();
            getActivity().onBackPressed();
            return;
        } else if (id == DialerResources.id.scam_hang_up_button) {
            LogUtil.i(TAG, "User chose to end the scam call");
            AppBindingsAccessor.get(getActivity()).logScamAlertHangup();
            // Resolves from the current checkbox state before the call ends and the alert closes;
            // the hidden checkbox then makes later resolve calls do nothing.
            resolvePendingSms();
            hangUpCall();
            getActivity().onBackPressed();
            return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding counts as leaving the alert, so the pending SMS is settled now rather than
            // left open.
            resolvePendingSms();
            return;
        }
        refreshSmsNotice();
        announceAndFocusAlert();
    }

    @Override
    public void onResume() {
        super.onResume();
        performStrongHapticFeedback();
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the checkbox still holds the user's choice when it is read.
        resolvePendingSms();
        super.onDestroyView();
    }

    /**
     * Exposes vertical translation as a fraction of the view's own height: with height 400 and
     * translationY 100, getYFraction returns 0.25, and setYFraction(1.0f) moves it down by 400.
     */
    public static class ScamAlertSlidingLinearLayout extends LinearLayout {

        public ScamAlertSlidingLinearLayout(Context context) {
            super(context);
        }

        public ScamAlertSlidingLinearLayout(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public ScamAlertSlidingLinearLayout(Context context, AttributeSet attributeSet, int defaultStyle) {
            super(context, attributeSet, defaultStyle);
        }

        public float getYFraction() {
            final int height = getHeight();
            // Before layout the height is 0, and returning 0 avoids dividing by it.
            if (height == 0) {
                return 0.0f;
            }
            return getTranslationY() / height;
        }

        public void setYFraction(float fraction) {
            setTranslationY(fraction * getHeight());
        }
    }
}
