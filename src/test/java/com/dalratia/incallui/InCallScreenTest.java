package com.dalratia.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import com.dalratia.app.R;
import com.dalratia.app.datastore.ScamProtectionMode;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.datastore.VoiceNote;
import com.dalratia.app.velmenex.ScamCheckClient;
import com.dalratia.app.velmenex.VelmeNexSession;
import com.dalratia.app.velmenex.impl.VelmeNexService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app as the phone app: Telecom binds its in-call service and hands it a call; the call service's events
 * (through ScamCheckClient's callback) raise the scam alert and fill the summary page.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallScreenTest {

    private Application app;
    private ServiceController<InCallServiceImpl> inCallService;
    private ActivityController<InCallActivity> screen;
    private Call call;
    /** What the app asked Telecom to do with the call. */
    private final List<String> telecomRequests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScamCheckClient.getInstance().setContext(app);
        // an earlier test's main screen may have left it bound; as on a device, unbinding calls back nothing
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ScamCheckClient.getInstance().unbindService();
        // the call service the client binds is the real one
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VelmeNexService.class),
                Robolectric.buildService(VelmeNexService.class).create().get().onBind(null));
        SettingsDataStore.INSTANCE.setScamAlertSmsRecipient("+15550100", "Ann Lee");
        SettingsDataStore.INSTANCE.setScamAlertSmsEnabled(true);
        // hold on alert is chosen, but there is no licence
        SettingsDataStore.INSTANCE.setScamProtectionMode(ScamProtectionMode.HOLD);
        SettingsDataStore.INSTANCE.setScamHoldWhenOn(true);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

        // Telecom binds the in-call service, gives it its adapter (recording what the app asks of the call), then the call
        inCallService = Robolectric.buildService(InCallServiceImpl.class).create();
        IInCallService telecom = IInCallService.Stub.asInterface(inCallService.get().onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        telecom.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    telecomRequests.add(method.getName());
                    return null;
                }));
        telecom.addCall(new ParcelableCall.ParcelableCallBuilder().setId("call-1").setState(Call.STATE_ACTIVE)
                .setHandle(Uri.fromParts("tel", "+15550123", null))
                .setChildCallIds(Collections.emptyList()).setConferenceableCallIds(Collections.emptyList())
                .createParcelableCall());
        idle();
        call = inCallService.get().getCalls().get(0);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(InCallActivity.class, started).setup();
    }

    @After
    public void tearDown() {
        inCallService.get().onCallRemoved(call);
        screen.pause().stop().destroy();
        inCallService.get().onUnbind(new Intent(InCallService.SERVICE_INTERFACE));
        inCallService.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScamAlertFragment raiseAlert() throws Exception {
        ScamCheckClient.getInstance().createCallback().onScamDetected(0.93f, "buy gift cards");
        idle();
        return (ScamAlertFragment) screen.get().getSupportFragmentManager().findFragmentByTag("scam_alert");
    }

    /** The view, or a view in it, is shown and holds the text (the main screen's tests use it too). */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The call shows; the alert's "hang up" texts the trusted contact and ends the call; nothing holds it without the licence. */
    @Test
    public void callShowsAndTheScamAlertHangsUpAndTextsTheTrustedContact() throws Exception {
        assertEquals("+15550123", ((TextView) screen.get().findViewById(R.id.incall_number)).getText().toString());
        assertEquals(app.getString(R.string.incall_state_active),
                ((TextView) screen.get().findViewById(R.id.incall_state)).getText().toString());
        // scam protection is on, so the call service records the call
        Intent record = shadowOf(app).getNextStartedService();
        while (!record.hasExtra("commandType")) record = shadowOf(app).getNextStartedService(); // (bindService's)
        assertEquals(VelmeNexService.class.getName(), record.getComponent().getClassName());
        assertEquals(1, record.getIntExtra("commandType", 0));
        assertEquals("+15550123", record.getStringExtra("phoneNumber"));

        ScamAlertFragment alert = raiseAlert();
        assertNotNull("the alert shows", alert);
        CheckBox sms = alert.getView().findViewById(R.id.scam_sms_notice_checkbox);
        assertTrue(sms.isShown() && sms.isChecked());
        assertTrue(sms.getText().toString().contains("Ann Lee"));
        assertFalse("hold on alert needs the licence", telecomRequests.contains("holdCall"));

        alert.getView().findViewById(R.id.scam_hang_up_button).performClick();
        idle();
        assertEquals(List.of("disconnectCall"), telecomRequests);
        assertEquals("+15550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("scam_alert"));
    }

    /** One SMS a call: a later alert of the call arms it no more, so its "hang up" texts no one. */
    @Test
    public void aLaterAlertOfTheCallSendsNoSecondSms() throws Exception {
        raiseAlert().getView().findViewById(R.id.scam_hang_up_button).performClick();
        idle();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        ScamAlertFragment again = raiseAlert();
        assertFalse(again.getView().findViewById(R.id.scam_sms_notice_checkbox).isShown());
        again.getView().findViewById(R.id.scam_hang_up_button).performClick();
        idle();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    /** With scam protection off, a detection raises no alert. */
    @Test
    public void scamProtectionOffRaisesNoAlert() throws Exception {
        SettingsDataStore.INSTANCE.setScamProtectionMode(ScamProtectionMode.DISABLED);
        assertNull(raiseAlert());
    }

    /** "Not a scam" only closes the alert: no SMS (the ticked notice is not decided again on the way out), no hang-up. */
    @Test
    public void notAScamDismissesTheAlert() throws Exception {
        ScamAlertFragment alert = raiseAlert();
        alert.getView().findViewById(R.id.scam_not_scam_button).performClick();
        idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("scam_alert"));
        assertFalse(screen.get().isFinishing());
        assertTrue(telecomRequests.isEmpty());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    /** The call's note, once the call service has made it, shows on the summary page. */
    @Test
    public void summaryPageShowsTheCallsNote() throws Exception {
        showCallsNote();
        assertTrue(shows(screen.get().findViewById(R.id.incall_summary_container), "Call back tomorrow morning"));
    }

    /** The note button while the call service records nothing (no note comes) leaves the summary page as it was. */
    @Test
    public void noteButtonWhileNothingRecordsKeepsTheSummary() throws Exception {
        showCallsNote();
        screen.get().findViewById(R.id.incall_process_button).performClick();
        idle();
        assertTrue(shows(screen.get().findViewById(R.id.incall_summary_container), "Call back tomorrow morning"));
    }

    /** The call service's connection drops during the call (its process died): the end of the call still unbinds it. */
    @Test
    public void aDroppedCallServiceIsStillUnboundAtTheEndOfTheCall() {
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(app, VelmeNexService.class));
        inCallService.get().onUnbind(new Intent(InCallService.SERVICE_INTERFACE));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private void showCallsNote() throws Exception {
        // the card's player has no audio file: a device's unprepared player reports 0 ms, Robolectric's needs a length
        DataSource none = DataSource.toDataSource("none");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(none));
        long now = System.currentTimeMillis();
        VelmeNexSession session = new VelmeNexSession("+15550123", now, now);
        session.addVoiceNote(new VoiceNote("+15550123", now, "call.wav", now + 1, now, "Please call me back tomorrow.",
                "Call back tomorrow morning", null, "Bob"));
        ScamCheckClient.getInstance().createCallback().onSessionUpdated(session);
        idle();
    }
}
