package com.dalratia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.telecom.Call;
import android.view.View;
import android.view.ViewGroup;

import analytics.AnalyticsLogger;
import app.velmenex.live.LiveModeGate;
import com.dalratia.app.datastore.VoiceNoteParcelable;
import com.dalratia.app.entitlement.Entitlement;
import com.dalratia.app.entitlement.EntitlementManager;
import com.dalratia.app.ui.contentcard.InCallSummaryController;
import com.dalratia.app.ui.live.InCallSummaryCardImpl;
import com.dalratia.app.ui.settingspage.settings.tiles.scam.TrustedContactLabel;
import com.dalratia.app.velmenex.CallRoutingRules;
import com.dalratia.app.velmenex.IVelmeNexService;
import com.dalratia.app.velmenex.ScamAlertSmsSender;
import com.dalratia.app.velmenex.ScamCheckClient;
import com.dalratia.app.velmenex.VelmeNexSession;
import com.dalratia.app.velmenex.impl.CallCommandDispatcher;
import com.dalratia.app.velmenex.impl.VelmeNexService;
import com.dalratia.dialer.bindings.InCallSummaryCard;
import com.dalratia.dialer.bindings.InCallUiCallback;
import com.dalratia.incallui.InCallPresenter;
import com.dalratia.incallui.call.CallList;
import com.dalratia.incallui.call.DialerCall;
import dialer.DialerRoleHelper;
import dialer.EdgeToEdgeHelper;
import logging.Logger2;

import com.dalratia.app.datastore.ScamProtectionMode;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.ui.jalravik.JalraVikInterfaceImpl;
import com.dalratia.app.ui.jalravik.JalraVikTouchHandler;
import com.dalratia.dialer.bindings.AppBindingsStub;

/**
 * The app's AppBindings, made by ApplicationImpl. So far the slide-over sheet (by
 * JalraVikInterfaceImpl), the full-call recording mode (the settings store) and the in-call hooks
 * (the call service's events to the in-call UI, voice notes, the summary card, the scam alert's
 * SMS and hold, the default-dialer prompt, edge-to-edge) are served; every other member keeps the
 * stub's answer until its feature is built.
 */
public class AppBindingsImpl extends AppBindingsStub {

    public final JalraVikInterfaceImpl jalraVik = new JalraVikInterfaceImpl();

    /**
     * The edge strip is as wide as the band excluded from system gestures; the colour is the sheet's.
     */
    @Override
    public void setupJalraVik(Activity activity, ViewGroup rootView, int defaultBackgroundColor) {
        jalraVik.attach(activity, rootView, JalraVikTouchHandler.EDGE_WIDTH_DP);
        jalraVik.window.binding.sheetContainer.setBackgroundColor(defaultBackgroundColor);
    }

    @Override
    public void jalraVikHandleOnResume() {
        jalraVik.refreshSheet();
    }

    @Override
    public boolean isJalraVikShown() {
        return jalraVik.isSheetShown();
    }

    @Override
    public void jalraVikShow() {
        jalraVik.reopenSheet();
    }

    @Override
    public void jalraVikShowWoAnimation() {
        jalraVik.showSheetWithoutAnimation();
    }

    @Override
    public void jalraVikHide() {
        jalraVik.hideSheet();
    }

    @Override
    public void jalraVikAttachToWindow() {
        jalraVik.attachSheet();
    }

    @Override
    public boolean isJalraVikWindowAttached() {
        return jalraVik.isSheetAttached();
    }

    @Override
    public void jalraVikDetachFromWindow(Activity activity) {
        jalraVik.onActivityDetached(activity);
    }

    @Override
    public boolean jalraVikForwardTouchEvent(int action, float x, float y) {
        return jalraVik.dispatchTouch(action, x, y);
    }

    @Override
    public void setFullCallRecordingMode(int recordingMode) {
        SettingsDataStore.INSTANCE.setContextCaptureMode(recordingMode);
    }

    @Override
    public int getFullCallRecordingMode() {
        return SettingsDataStore.INSTANCE.getContextCaptureMode();
    }

    // ---- in call: the call service's events reach the in-call UI through ScamCheckClient

    /** The in-call UI while Telecom has the in-call service bound, else null. */
    private InCallUiCallback inCallUi;
    /** An alert armed the trusted-contact SMS; the alert's checkbox sends or cancels it. */
    private boolean scamAlertSmsPending;
    /** The call's SMS was sent or cancelled: later alerts of the call don't arm it again. */
    private boolean scamAlertSmsDecided;

    private final ScamCheckClient.Events callServiceEvents = new ScamCheckClient.Events() {
        @Override
        public void onSessionUpdated(VelmeNexSession session) {
            // the newest note of the call (a voice note or the call's note) is the summary page's
            VoiceNoteParcelable newest = null;
            for (VoiceNoteParcelable note : session.getVoiceNotes()) {
                if (newest == null || note.creationTime > newest.creationTime) newest = note;
            }
            if (newest != null && inCallUi != null) {
                inCallUi.showVoiceNoteSummary(newest.textSummary != null ? newest.textSummary : newest.text,
                        newest.illustrationFile);
            }
        }

        @Override
        public void onScamDetected(float score, String message) {
            Logger2.info("scam alert: %s %s", score, message);
            if (SettingsDataStore.INSTANCE.getScamProtectionMode() == ScamProtectionMode.DISABLED) return;
            String recipient = SettingsDataStore.INSTANCE.getScamAlertSmsRecipient();
            scamAlertSmsPending = !scamAlertSmsDecided && SettingsDataStore.INSTANCE.isScamAlertSmsEnabled()
                    && recipient != null && !recipient.trim().isEmpty();
            holdOnAlert();
            if (inCallUi != null) inCallUi.showScamAlert(true, false);
        }
    };

    /**
     * Hold on alert needs the licence (AUTO_HOLD) and the hold mode; then a call still ringing
     * goes to voicemail and an answered one is held.
     */
    private void holdOnAlert() {
        if (!EntitlementManager.INSTANCE.hasFeature(Entitlement.AUTO_HOLD)
                || !CallRoutingRules.isHoldActive(SettingsDataStore.INSTANCE.getScamProtectionMode(),
                        SettingsDataStore.INSTANCE.isScamHoldWhenOn())) {
            return;
        }
        DialerCall call = CallList.getInstance().getFirstCall();
        if (call == null) return;
        boolean ringing = call.getState() == Call.STATE_RINGING;
        if (CallRoutingRules.shouldRouteToVoicemail(ringing, !ringing, false, false)) {
            call.reject();
        } else {
            call.hold();
        }
    }

    /**
     * A call going on starts the call service on it (capture for the call's note and scam detection) while calls are
     * recorded or scam protection is on; the last call ending hangs the service up, which makes the call's note.
     */
    private boolean callServiceStarted;
    private final InCallPresenter.InCallStateListener callStateListener = (oldState, newState, callList) -> {
        if (newState == InCallPresenter.InCallState.INCALL && !callServiceStarted
                && (getFullCallRecordingMode() != 0
                        || SettingsDataStore.INSTANCE.getScamProtectionMode() != ScamProtectionMode.DISABLED)) {
            callServiceStarted = true;
            scamAlertSmsDecided = false;
            DialerCall call = callList.getActiveCall();
            sendCallCommand(CallCommandDispatcher.CMD_CALL, call != null ? call.getNumber() : null);
        } else if (newState == InCallPresenter.InCallState.NO_CALLS && callServiceStarted) {
            callServiceStarted = false;
            sendCallCommand(CallCommandDispatcher.CMD_HANG_UP, null);
        }
    };

    private static void sendCallCommand(int command, String number) {
        Context context = ApplicationImpl.getAppContext();
        context.startForegroundService(new Intent(context, VelmeNexService.class)
                .putExtra(CallCommandDispatcher.KEY_COMMAND_TYPE, command)
                .putExtra(CallCommandDispatcher.KEY_PHONE_NUMBER, number));
    }

    @Override
    public void onInCallServiceBind(InCallUiCallback callback) {
        inCallUi = callback;
        InCallPresenter.getInstance().addListener(callStateListener);
        ScamCheckClient client = ScamCheckClient.getInstance();
        client.setEvents(callServiceEvents);
        client.bindService();
    }

    @Override
    public void onInCallServiceUnbind() {
        ScamCheckClient client = ScamCheckClient.getInstance();
        InCallPresenter.getInstance().removeListener(callStateListener);
        client.setEvents(null);
        client.unbindService();
        inCallUi = null;
        scamAlertSmsPending = false;
    }

    /**
     * The call service turns what was said so far into a voice note; the summary page waits for it while the call
     * records (else no note comes and the page stays as it is).
     */
    @Override
    public void captureVoiceNote() {
        IVelmeNexService service = ScamCheckClient.getInstance().getService();
        if (service == null) {
            Logger2.warn("captureVoiceNote: the call service is not bound");
            return;
        }
        try {
            if (!service.isCapturing()) {
                Logger2.warn("captureVoiceNote: the call service records nothing");
                return;
            }
            if (inCallUi != null) {
                inCallUi.startProcessButtonAnimation();
                inCallUi.showLoadingCard(true);
            }
            service.captureVoiceNote();
        } catch (RemoteException e) {
            Logger2.warn(e, "captureVoiceNote failed");
            if (inCallUi != null) inCallUi.hideLoadingCard();
        }
    }

    /** The summary page's card: while live mode is on, the live view ({@link InCallSummaryCardImpl}). */
    @Override
    public InCallSummaryCard createInCallSummaryCard(Context context) {
        return LiveModeGate.isAvailable() ? new InCallSummaryCardImpl(context) : new InCallSummaryController(context);
    }

    @Override
    public String scamAlertSmsPendingRecipientLabel() {
        if (!scamAlertSmsPending) return null;
        return TrustedContactLabel.Companion.create(ApplicationImpl.getAppContext(),
                SettingsDataStore.INSTANCE.getScamAlertSmsRecipient().trim(),
                SettingsDataStore.INSTANCE.getScamAlertSmsRecipientName().trim()).getName();
    }

    @Override
    public void scamAlertSmsSendNow() {
        if (!scamAlertSmsPending) return;
        scamAlertSmsPending = false;
        scamAlertSmsDecided = true;
        Logger2.info("scam alert SMS: %s", ScamAlertSmsSender.INSTANCE.sendScamAlertSms(ApplicationImpl.getAppContext()));
    }

    @Override
    public void scamAlertSmsCancel() {
        scamAlertSmsPending = false;
        scamAlertSmsDecided = true;
    }

    @Override
    public void logScamAlertHangup() {
        AnalyticsLogger.logScamAlertHangup();
    }

    @Override
    public void logScamAlertDismissed() {
        AnalyticsLogger.logScamAlertDismissed();
    }

    @Override
    public void logAnalyticsEvent(String name) {
        AnalyticsLogger.logEvent(name);
    }

    @Override
    public void promptDefaultDialerIfNeeded(Activity activity) {
        if (!DialerRoleHelper.isDefaultDialer(activity)) {
            DialerRoleHelper.promptDefaultDialer(activity);
        }
    }

    /** The role request's result goes on to the permission step; other results are not the helper's. */
    @Override
    public boolean handleDefaultDialerResult(Activity activity, int requestCode) {
        if (requestCode != DialerRoleHelper.ROLE_REQUEST_CODE) return false;
        new DialerRoleHelper(activity).onActivityResult(requestCode, Activity.RESULT_OK);
        return true;
    }

    @Override
    public void enableEdgeToEdge(Activity activity, View rootView) {
        new EdgeToEdgeHelper().setupEdgeToEdge(activity, rootView);
    }
}
