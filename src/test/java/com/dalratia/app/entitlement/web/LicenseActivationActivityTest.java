/*
 * Exercises the licence deep link and the web pairing hop end to end on Robolectric, using tokens
 * signed with the test's own key, which the app must refuse. Each test starts from the same device
 * fingerprint and an empty licence in the process-wide entitlement store, so one test's state does
 * not leak into the next. The first two tests drive LicenseActivationActivity and
 * WebLicenseHopActivity and then check what reached the store, the toast and the next started
 * activity. The last two check how EntitlementManager and app start read what is already stored.
 */
package com.dalratia.app.entitlement.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.dalratia.app.R;
import com.dalratia.app.datastore.EntitlementData;
import com.dalratia.app.datastore.EntitlementDataStore;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.entitlement.EntitlementManager;
import com.dalratia.app.entitlement.EntitlementState;
import com.dalratia.app.entitlement.SoftwareKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.subscription.DeviceKeyManager;

// A sandbox of its own, so the entitlement store (a process-wide object) opens its file here.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalratia.app.entitlement.web")
public class LicenseActivationActivityTest {
    /**
     * Fingerprint of this device, used as the token subject so that only the signature, subject or
     * dates make a token wrong.
     */
    private String device;

    @Before
    public void device() {
        SoftwareKeyStore.install();
        // A fixed Android ID is set before the fingerprint is taken, so every test run sees the
        // same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "9774d56d682e549c");
        device = DeviceKeyManager.INSTANCE.obtainFingerprint();
        // Cleared in every setup because the store outlives a single test.
        EntitlementDataStore.INSTANCE.clearLicense();
    }

    @Test
    public void licenceLinkNotFromIssuerForAnotherDeviceOrExpiredIsRefusedAndChangesNothing() throws Exception {
        long now = System.currentTimeMillis();
        long month = 30 * TestTokens.DAY_MS;
        // The first token is in date and names this device, yet it is still refused: TestTokens
        // signs with a key made when the test starts, not with the issuer's key. The second token
        // carries a zero signature, the third names another device, and the fourth expired a month
        // ago.
        String[] tokens = {
            TestTokens.signed(TestTokens.payload(device, now, now + month)),
            TestTokens.unsigned(TestTokens.payload(device, now, now + month)),
            TestTokens.signed(TestTokens.payload("another-device", now, now + month)),
            TestTokens.signed(TestTokens.payload(device, now - 2 * month, now - month)),
        };
        for (String token : tokens) {
            // Snapshot taken per token, so the customer id check below compares against the state
            // just before this link.
            EntitlementData before = EntitlementDataStore.INSTANCE.get();
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://license.example/app").buildUpon()
                    .appendQueryParameter("token", token).appendQueryParameter("c", "Cust_0001-abc").build());
            LicenseActivationActivity activity =
                    Robolectric.buildActivity(LicenseActivationActivity.class, link).setup().get();
            // Waits up to 1500 × 20 ms = 30 s for the activity to finish, running main-looper
            // tasks on each pass so that work posted back to the main thread can complete.
            for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.web_pairing_toast_invalid_token),
                    ShadowToast.getTextOfLatestToast());
            EntitlementData after = EntitlementDataStore.INSTANCE.get();
            assertNull(after.getLicenseToken());
            // The link carries a customer id in its c parameter, but a refused token must not
            // store it.
            assertEquals(before.getWebCustomerId(), after.getWebCustomerId());
            assertFalse(EntitlementManager.INSTANCE.hasAccess());
            // A refused link opens nothing further.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void hopOpensActivationPageAndTakesBackTheLinkResult() throws Exception {
        // The hop URL is built from the same customer id and fingerprint that a real pairing would
        // use.
        String url = WebLicensePairing.INSTANCE.buildHopUrl(RuntimeEnvironment.getApplication(), "Cust_0001-abc", device);
        ActivityController<WebLicenseHopActivity> hop = Robolectric.buildActivity(WebLicenseHopActivity.class,
                WebLicenseHopActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), url)).setup();
        // On setup the hop opens the pairing URL with ACTION_VIEW and stays active while it waits
        // for the link to come back.
        Intent tab = shadowOf(hop.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(url, tab.getDataString());
        assertTrue(WebLicenseHopActivity.Companion.isActive());

        // The licence link comes back while the hop waits: its (refused) result goes to the hop, not to a toast.
        long now = System.currentTimeMillis();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://license.example/app?token="
                + TestTokens.signed(TestTokens.payload(device, now, now + TestTokens.DAY_MS))));
        LicenseActivationActivity activation = Robolectric.buildActivity(LicenseActivationActivity.class, link).setup().get();
        Intent back = null;
        // Polls for up to 250 × 20 ms = 5 s until the activation activity forwards its result as a
        // started activity.
        for (int i = 0; i < 250 && back == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            back = shadowOf(activation).getNextStartedActivity();
        }
        assertEquals(WebLicenseHopActivity.class.getName(), back.getComponent().getClassName());
        // Hands the forwarded intent to the waiting hop the way the system would, with
        // onNewIntent.
        hop.newIntent(back);

        // A refused token ends the hop with RESULT_CANCELED, finishes it and clears its active
        // flag, and no token is stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(hop.get()).getResultCode());
        assertTrue(hop.get().isFinishing());
        assertFalse(WebLicenseHopActivity.Companion.isActive());
        assertNull(EntitlementDataStore.INSTANCE.get().getLicenseToken());
    }

    @Test
    public void storedTokenIsCheckedAgainOnEveryRead() {
        long now = System.currentTimeMillis();
        // Writes the token straight into the store, bypassing the activation checks, so only the
        // read path can reject it.
        EntitlementDataStore.INSTANCE.storeLicense(
                TestTokens.signed(TestTokens.payload(device, now, now + 30 * TestTokens.DAY_MS)), now);

        // The state is NONE and there is no payload or access, because the token is verified again
        // on read and its signature is not the issuer's.
        assertEquals(EntitlementState.NONE, EntitlementManager.INSTANCE.currentStatus());
        assertNull(EntitlementManager.INSTANCE.currentPayload());
        assertFalse(EntitlementManager.INSTANCE.hasAccess());
    }

    @Test
    public void appStartBringsTheLicenceStateToTheStoredEntitlement() throws Exception {
        // a licence was seen before; none is valid now, and no upgrade screen is open
        SettingsDataStore.INSTANCE.setLastSeenEntitled(true);
        // Runs application start again by hand, with the entitled flag already set and no valid
        // licence stored.
        RuntimeEnvironment.getApplication().onCreate();

        // Start-up work may finish after onCreate returns, so the flag is polled for up to 5 s
        // before the final assert.
        for (int i = 0; i < 250 && !Boolean.FALSE.equals(SettingsDataStore.INSTANCE.getOptionalFlag()); i++) {
            Thread.sleep(20);
        }
        assertEquals(Boolean.FALSE, SettingsDataStore.INSTANCE.getOptionalFlag());
    }
}
