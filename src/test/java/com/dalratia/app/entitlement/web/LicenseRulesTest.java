package com.dalratia.app.entitlement.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalratia.app.entitlement.Entitlement;
import com.dalratia.app.entitlement.EntitlementPolicy;
import com.dalratia.app.entitlement.EntitlementState;
import com.dalratia.app.entitlement.LicensePayload;
import com.dalratia.app.entitlement.Plan;
import com.dalratia.app.entitlement.web.LicenseToken.LicenseResult;

import org.junit.Test;

/** The licence rules the deep link and the status rest on: token checks in order, expiry, grace and clock rollback. */
public class LicenseRulesTest {
    private static final String DEVICE = "device-fingerprint";
    private static final long NOW = 1_800_000_000_000L;

    @Test
    public void tokenChecksReportFormatThenSignatureThenDevice() {
        String body = TestTokens.payload(DEVICE, NOW, NOW + 30 * TestTokens.DAY_MS);
        assertSame(LicenseResult.Malformed.INSTANCE, LicenseToken.INSTANCE.verify("NAILLIC1.abc", DEVICE));
        assertSame(LicenseResult.Malformed.INSTANCE,
                LicenseToken.INSTANCE.verify(TestTokens.signed(body).replace("NAILLIC1", "NAILLIC2"), DEVICE));
        // Not the issuer's signature: refused as such, whether or not it names this device.
        assertSame(LicenseResult.BadSignature.INSTANCE, LicenseToken.INSTANCE.verify(TestTokens.signed(body), DEVICE));
        assertSame(LicenseResult.BadSignature.INSTANCE, LicenseToken.INSTANCE.verify(TestTokens.unsigned(body), DEVICE));
        assertSame(LicenseResult.BadSignature.INSTANCE,
                LicenseToken.INSTANCE.verify(TestTokens.signed(body), "another-device"));

        // A well-signed token for another device, or with no device key to compare, is a mismatch, never Ok.
        LicensePayload payload = new LicensePayload(1, "another-device", "plus", Plan.Monthly, NOW, null, null, null);
        assertSame(LicenseResult.CustomerMismatch.INSTANCE,
                LicenseResultFactory.INSTANCE.create(true, true, true, true, true, true, false, payload, "t"));
        assertSame(LicenseResult.CustomerMismatch.INSTANCE,
                LicenseResultFactory.INSTANCE.create(true, true, true, true, true, false, false, payload, "t"));
    }

    @Test
    public void expiryGivesGraceThenNoAccessAndAnEarlierClockDoesNotBringItBack() {
        long exp = NOW;
        long grace = EntitlementPolicy.GRACE_PERIOD_MS;
        LicensePayload payload = new LicensePayload(1, DEVICE, "plus", Plan.Monthly, NOW - 30 * TestTokens.DAY_MS, exp, null, null);
        EntitlementPolicy policy = EntitlementPolicy.INSTANCE;

        assertEquals(EntitlementState.ACTIVE, policy.statusAt(payload, true, 0, exp - 1, grace));
        assertEquals(EntitlementState.GRACE, policy.statusAt(payload, true, 0, exp, grace));
        assertTrue(policy.grantsAccess(EntitlementState.GRACE));
        EntitlementState expired = policy.statusAt(payload, true, 0, exp + grace, grace);
        assertEquals(EntitlementState.EXPIRED, expired);
        assertFalse(policy.isFeatureUnlocked(Entitlement.AUTO_HOLD, expired));
        assertTrue(policy.isFeatureUnlocked(Entitlement.SCAM_ALERTS, expired));
        // The clock set back to before expiry: the last checked time still counts.
        assertEquals(EntitlementState.EXPIRED, policy.statusAt(payload, true, exp + grace, exp - 1, grace));
        // A token this device holds no key for counts as none.
        assertEquals(EntitlementState.NONE, policy.statusAt(payload, false, 0, exp - 1, grace));
    }
}
