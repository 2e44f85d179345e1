/*
 * Drives the scam-protection settings end to end under Robolectric: the scam tile on the main
 * screen's settings page, the alert-SMS settings screen with its trusted-contact picker, and the
 * SMS sender. Each test reads its results back through SettingsDataStore.INSTANCE, so the @Before
 * reset first puts the scam mode, SMS switch, recipient and template into a known state. UI tests
 * reach the tile through mainScreen and then scamTileOnSettingsPage, in that order. Picker tests
 * lay out the contact list with contactList, wait for the picker's background lookup with
 * awaitFinish, and hand its result intent back to the settings activity by hand.
 */
package com.dalratia.app.ui.settingspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import org.robolectric.RuntimeEnvironment;

import com.dalratia.app.R;
import com.dalratia.app.datastore.ScamProtectionMode;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.entitlement.ProUpgradeActivity;
import com.dalratia.app.ui.settingspage.settings.tiles.scam.BaseTileView;
import com.dalratia.app.ui.settingspage.settings.tiles.scam.ScamAlertTile;
import com.dalratia.app.ui.settingspage.settings.tiles.scam.ScamProtectionController;
import com.dalratia.app.ui.settingspage.settings.tiles.scam.SessionCompare;
import com.dalratia.app.velmenex.ScamAlertSmsSender;
import com.dalratia.app.velmenex.impl.VelmeNexService;
import com.dalratia.dialer.app.DialtactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScamProtectionSettingsTest {
    /**
     * The current test's application; permissions are granted on it, and the SMS sender gets it as
     * its context.
     */
    final Application application = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. The store is reached through a shared INSTANCE, so later checks,
     * such as the mode still being DISABLED after a refused pick, depend on this reset and not on
     * whatever an earlier test stored.
     */
    @Before
    public void clearScamSettings() {
        // the main screen binds the call service while it shows; none runs here
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VelmeNexService.class));
        SettingsDataStore.INSTANCE.setScamProtectionMode(ScamProtectionMode.DISABLED);
        SettingsDataStore.INSTANCE.setScamAlertSmsEnabled(false);
        SettingsDataStore.INSTANCE.setScamAlertSmsRecipient("", "");
        SettingsDataStore.INSTANCE.setScamAlertSmsTemplate("");
    }

    /**
     * Runs every task already posted to the main looper, so clicks, page changes and results that
     * post work take effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Jumps straight to the middle page (false means no smooth scroll) and idles so the settings
     * page is attached and laid out. It then returns whatever tile the grid holds in its scam
     * slot.
     */
    BaseTileView scamTileOnSettingsPage(DialtactsActivity activity) {
        activity.binding.viewPagerMain.setCurrentItem(
                activity.pagerAdapter.positionOf(app.voicenote.MainPagerAdapter.VIEW_TYPE_MIDDLE), false);
        idle();
        return activity.pagerAdapter.settingsPage.getSettingsGrid().getScamProtectionTile();
    }

    /**
     * The androidx startup provider is set up before the activity, so its initializers have run by
     * the time DialtactsActivity is created.
     */
    DialtactsActivity mainScreen() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dalratia.app.androidx-startup");
        return Robolectric.setupActivity(DialtactsActivity.class);
    }

    /** The grid's scam tile (the options tile without Pro) sets the mode; the sensitivity and incoming-only are stored and read back. */
    @Test
    public void scamTileSetsModeSensitivityAndIncomingOnly() {
        BaseTileView tile = scamTileOnSettingsPage(mainScreen());
        // Without a licence the grid holds the SessionCompare options tile; the casts to
        // ScamAlertTile further down rely on that same tile being a ScamAlertTile too.
        assertTrue(tile instanceof SessionCompare);
        assertTrue(tile.isShown());

        // Each option click stores its mode at once and moves the check mark: the decoy option
        // stores ALERT and hides the disabled mark, and the disabled option stores DISABLED again.
        tile.findViewById(R.id.decoy_sms_option).performClick();
        assertEquals(ScamProtectionMode.ALERT, SettingsDataStore.INSTANCE.getScamProtectionMode());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.decoy_sms_mark).getVisibility());
        assertEquals(View.GONE, tile.findViewById(R.id.sms_disabled_mark).getVisibility());

        tile.findViewById(R.id.sms_disabled_option).performClick();
        assertEquals(ScamProtectionMode.DISABLED, SettingsDataStore.INSTANCE.getScamProtectionMode());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.sms_disabled_mark).getVisibility());

        ((ScamAlertTile) tile).setParanoia(0.7f);
        assertEquals(0.7f, SettingsDataStore.INSTANCE.getScamParanoia(), 0f);
        assertEquals(0.7f, ((ScamAlertTile) tile).getUiState().getParanoia(), 0f);

        // Two separate controller instances are used, so the incoming-only flag has to travel
        // through the store rather than live in one controller.
        new ScamProtectionController().setIncomingOnly(true);
        assertTrue(SettingsDataStore.INSTANCE.isScamIncomingOnly());
        assertTrue(new ScamProtectionController().getState().getIncomingOnly());
    }

    /** Without a licence the hold choices are locked: picking one opens the upgrade screen and shows no selection. */
    @Test
    public void lockedHoldOffersTheUpgrade() {
        DialtactsActivity activity = mainScreen();
        BaseTileView tile = scamTileOnSettingsPage(activity);
        // Before any tap, the locked option shows its lock and the upgrade banner is visible.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.custom_sms_lock).getVisibility());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.scam_alert_banner).getVisibility());

        tile.findViewById(R.id.custom_sms_option).performClick();
        // getNextStartedActivity takes the oldest started intent off the shadow's queue, so this
        // check sees the option's upgrade intent and the banner check below sees only the
        // banner's.
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // A refused pick leaves no check mark and an inactive UI state.
        assertEquals(View.GONE, tile.findViewById(R.id.custom_sms_mark).getVisibility());
        assertFalse(((ScamAlertTile) tile).getUiState().isActive());
        // refused: the stored mode is still the one before
        assertEquals(ScamProtectionMode.DISABLED, SettingsDataStore.INSTANCE.getScamProtectionMode());
        // the grid keeps the options tile: the interactive tile is for entitled users
        assertTrue(activity.pagerAdapter.settingsPage.getSettingsGrid().getScamProtectionTile() instanceof SessionCompare);

        // The banner is a second way into the same upgrade screen.
        tile.findViewById(R.id.scam_alert_banner).performClick();
        assertEquals(ProUpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the main looper until the picker has answered (its number lookup runs on a background thread). */
    static void awaitFinish(Activity activity) throws InterruptedException {
        // Polls for up to 3000 rounds, each idling the main looper and sleeping 10 ms of real
        // time. That gives the picker's background thread about 30 seconds to post its answer
        // before the assertion fails.
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    RecyclerView contactList(Activity picker) {
        // The list is the container's first child. It is measured and laid out at exactly 1080 by
        // 1920 so view holders exist for findViewHolderForAdapterPosition; the test calls this
        // again after filtering so the new rows are laid out.
        ViewGroup container = picker.findViewById(R.id.trustedContactPickerContainer);
        RecyclerView list = (RecyclerView) container.getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The SMS screen picks the trusted contact through the picker (searched by name) and stores it and the edited text. */
    @Test
    public void smsSettingsPickATrustedContactAndEditTheText() throws InterruptedException {
        // Installs the test contacts provider and adds two contacts with one number each; both
        // permissions the two screens may check are granted.
        ContactsProvider.install();
        ContactsProvider.contact(1, "Ann Lee", "+15550100");
        ContactsProvider.contact(2, "Bob Stone", "+15550111");
        shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        ScamAlertSmsSettingsActivity settings = Robolectric.setupActivity(ScamAlertSmsSettingsActivity.class);
        // With the recipient as reset in @Before, the name row shows its placeholder text.
        assertEquals("Trusted contact", ((TextView) settings.findViewById(R.id.recipient_name)).getText().toString());

        settings.findViewById(R.id.recipient_setting_row).performClick();
        // The row starts the picker for a result; that same intent is kept both to build the
        // picker and to route the answer back.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(TrustedContactPickerActivity.class.getName(), pick.getComponent().getClassName());

        TrustedContactPickerActivity picker = Robolectric.buildActivity(TrustedContactPickerActivity.class, pick).setup().get();
        assertEquals(2, contactList(picker).getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.trustedContactPickerSearch)).setText("ann");
        // Called again so the filtered rows are laid out before position 0 is clicked.
        RecyclerView list = contactList(picker);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The number lookup runs off the main thread, so the test polls until the picker finishes
        // before reading its result.
        awaitFinish(picker);
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the chosen Phone data row's URI, id 100 here, rather than the number
        // itself; the settings screen turns it back into a number and a name, as the checks below
        // show.
        assertEquals(ContentUris.withAppendedId(Phone.CONTENT_URI, 100), picked.getData());

        // receiveResult delivers the picker's intent to the settings activity as the answer to the
        // original request, in place of the system's result delivery.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        // The stored recipient and the two visible rows all carry the number and display name read
        // from that row.
        assertEquals("+15550100", SettingsDataStore.INSTANCE.getScamAlertSmsRecipient());
        assertEquals("Ann Lee", SettingsDataStore.INSTANCE.getScamAlertSmsRecipientName());
        assertEquals("Ann Lee", ((TextView) settings.findViewById(R.id.recipient_name)).getText().toString());
        assertEquals("+15550100", ((TextView) settings.findViewById(R.id.recipient_summary)).getText().toString());

        ((EditText) settings.findViewById(R.id.sender_name_field)).setText("Scam call now, please ring me");
        assertEquals("Scam call now, please ring me", SettingsDataStore.INSTANCE.getScamAlertSmsTemplate());
    }

    /** A contact with several numbers: the picker asks which one and returns that row. */
    @Test
    public void pickerAsksWhichNumberWhenTheContactHasSeveral() throws InterruptedException {
        ContactsProvider.install();
        // One contact with two numbers; only contact reading is granted, since nothing is sent
        // here.
        ContactsProvider.contact(2, "Bob Stone", "+15550111", "+15550122");
        shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Started without an extra intent, the picker still lists the contacts.
        TrustedContactPickerActivity picker = Robolectric.setupActivity(TrustedContactPickerActivity.class);
        contactList(picker).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click leads to a choice dialog only after a background lookup, so this polls up to
        // 200 times, about 2 seconds, until a dialog exists.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        // The latest dialog is an AppCompat AlertDialog whose list has one row per number.
        // Clicking index 1 picks the second number, whose data row id 101 comes back in the result
        // URI.
        ListView numbers = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, numbers.getAdapter().getCount());
        shadowOf(numbers).performItemClick(1);
        awaitFinish(picker);
        assertEquals(ContentUris.withAppendedId(Phone.CONTENT_URI, 101), shadowOf(picker).getResultIntent().getData());
    }

    /** The alert SMS goes to the trusted contact's number (not the language setting) with the stored text. */
    @Test
    public void senderTextsTheTemplateToTheTrustedContact() {
        // A non-default language is stored next to the recipient; the checks below show it plays
        // no part in the address.
        SettingsDataStore.INSTANCE.setLanguage("de");
        SettingsDataStore.INSTANCE.setScamAlertSmsRecipient("+15550100", "Ann Lee");
        SettingsDataStore.INSTANCE.setScamAlertSmsTemplate("Scam call now, please ring me");
        SettingsDataStore.INSTANCE.setScamAlertSmsEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.SEND_SMS);

        // The SMS switch, a recipient, a template and SEND_SMS are all in place, and with these
        // sendScamAlertSms answers Sent.
        assertEquals(ScamAlertSmsSender.ScamAlertResult.Sent.INSTANCE, ScamAlertSmsSender.INSTANCE.sendScamAlertSms(application));
        // The SmsManager shadow records the parameters of the last text sent, from which the
        // destination and body are read.
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", sms.getDestinationAddress());
        assertEquals("Scam call now, please ring me", sms.getText());
    }

    /** With no contact set, or the SMS choice off, nothing is sent. */
    @Test
    public void noContactOrSmsOffSendsNothing() {
        SettingsDataStore.INSTANCE.setScamAlertSmsEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.SEND_SMS);
        // With the recipient as @Before left it, turning the switch on still yields NoNumber.
        assertEquals(ScamAlertSmsSender.ScamAlertResult.NoNumber.INSTANCE, ScamAlertSmsSender.INSTANCE.sendScamAlertSms(application));

        SettingsDataStore.INSTANCE.setScamAlertSmsRecipient("+15550100", "Ann Lee");
        SettingsDataStore.INSTANCE.setScamAlertSmsEnabled(false);
        // Once a recipient exists, the switch decides: off yields Disabled. The shadow shows that
        // neither call sent a message.
        assertEquals(ScamAlertSmsSender.ScamAlertResult.Disabled.INSTANCE, ScamAlertSmsSender.INSTANCE.sendScamAlertSms(application));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
