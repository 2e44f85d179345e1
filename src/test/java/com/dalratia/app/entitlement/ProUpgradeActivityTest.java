/*
 * Drives ProUpgradeActivity under Robolectric: the locked screen with the web offer, Try Pro
 * opening a checkout link, and the redeem sheet that validates a code before starting
 * WebLicenseHopActivity. Before each test a fresh software keystore is installed and ANDROID_ID is
 * set. The device-key fingerprint is then checked both in each link's dk parameter and in
 * EntitlementDataStore. Work that finishes off the main thread is awaited by polling.
 */
package com.dalratia.app.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.R;
import com.dalratia.app.datastore.EntitlementDataStore;
import com.dalratia.app.entitlement.web.WebLicenseHopActivity;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.subscription.DeviceKeyManager;

// A sandbox of its own, so the entitlement store (a process-wide object) opens its file here.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.subscription")
public class ProUpgradeActivityTest {

    @Before
    public void device() {
        // Puts an empty in-memory AndroidKeyStore in place, so each test starts with no keys.
        SoftwareKeyStore.install();
        // Robolectric's device has no ANDROID_ID; the hop's device tag is keyed by it
        Settings.Secure.putString(ApplicationImpl.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID,
                "9774d56d682e549c");
    }

    /** Runs the main looper until the background work has posted what {@code done} waits for. */
    static <T> T await(Supplier<T> done) throws InterruptedException {
        // Up to 1500 rounds with a 20 ms sleep, about 30 seconds, returning the first non-null
        // value.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = done.get();
            if (value != null) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing happened");
    }

    @Test
    public void lockedScreenShowsOfferAndTryProOpensCheckoutWithDeviceKey() throws Exception {
        ProUpgradeActivity activity = Robolectric.setupActivity(ProUpgradeActivity.class);
        // Runs posted work, such as the billing answer, before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pricing_offer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.already_pro_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.already_pro_user_text).getVisibility());
        // Play Billing answers that there is no Play offer: the web offer is shown.
        assertEquals(activity.getString(R.string.pricing_price_on_web),
                ((TextView) activity.findViewById(R.id.pricing_price)).getText().toString());

        activity.findViewById(R.id.try_pro_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The checkout start arrives later, and getNextStartedActivity returns null until then.
        Intent checkout = await(shadow::getNextStartedActivity);

        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        Uri uri = checkout.getData();
        assertEquals("checkout.example", uri.getHost());
        assertEquals("/subscribe", uri.getPath());
        // Computed now from the keystore, so the link must use the key that is still stored.
        String fingerprint = DeviceKeyManager.INSTANCE.computeFingerprint();
        assertNotNull(fingerprint);
        assertEquals(fingerprint, uri.getQueryParameter("dk"));
        assertEquals(fingerprint, EntitlementDataStore.INSTANCE.get().getDeviceKeyFingerprint());
        assertEquals("web", uri.getQueryParameter("ch"));
        // The screen stays open behind the checkout.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void redeemSheetRefusesMalformedCodeAndStartsHopForWellFormedOne() throws Exception {
        ProUpgradeActivity activity = Robolectric.setupActivity(ProUpgradeActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.already_pro_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        EditText code = sheet.findViewById(R.id.enc_code_input);
        View submit = sheet.findViewById(R.id.enc_submit_button);
        TextView status = sheet.findViewById(R.id.enc_status_text);

        // Validation runs on each text change: the button is disabled and the status shows the
        // invalid text at once.
        code.setText("ab.c1234");
        assertFalse(submit.isEnabled());
        assertEquals(activity.getString(R.string.enc_sheet_invalid), status.getText().toString());
        // performClick calls the listener even on a disabled view, so this checks the handler
        // itself refuses: the sheet stays open and nothing is started.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isShowing());
        assertNull(shadow.getNextStartedActivityForResult());

        // A link from the purchase email carries the customer id as "c".
        code.setText("https://license.example/app?c=Cust_0001-abc");
        // A link whose c parameter holds a customer id counts as well-formed.
        assertTrue(submit.isEnabled());
        submit.performClick();
        ShadowActivity.IntentForResult hop = await(shadow::getNextStartedActivityForResult);

        // The sheet is dismissed once the hop starts.
        assertFalse(sheet.isShowing());
        assertEquals(23057, hop.requestCode);
        assertEquals(WebLicenseHopActivity.class.getName(), hop.intent.getComponent().getClassName());
        // The hop receives its target URL as a string extra carrying the customer id and
        // fingerprint.
        Uri url = Uri.parse(hop.intent.getStringExtra(WebLicenseHopActivity.EXTRA_URL));
        assertEquals("license.example", url.getHost());
        assertEquals("Cust_0001-abc", url.getQueryParameter("c"));
        assertEquals(DeviceKeyManager.INSTANCE.computeFingerprint(), url.getQueryParameter("dk"));
        // The customer id is also stored, not only sent.
        assertEquals("Cust_0001-abc", EntitlementDataStore.INSTANCE.get().getWebCustomerId());
    }
}
