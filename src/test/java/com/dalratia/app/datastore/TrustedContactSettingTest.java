package com.dalratia.app.datastore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrustedContactSettingTest {
    // getLanguage() is what the SMS sender reads as the trusted contact's number.
    @Test
    public void languageGetterReadsTheTrustedContactNumber() {
        SettingsDataStore.INSTANCE.setLanguage("de");
        SettingsDataStore.INSTANCE.setScamAlertSmsRecipient("+15550100", "Ann");
        assertEquals("+15550100", SettingsDataStore.INSTANCE.getLanguage());
    }
}
