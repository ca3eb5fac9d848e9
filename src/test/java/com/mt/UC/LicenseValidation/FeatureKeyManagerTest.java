/*
 * Tests FeatureKeyManager across its lifecycle. Each manager is built from a key, an install date
 * and null, and the current key is read back. The tests show four behaviours: the trial key
 * enables every feature for ten days from the install date; a refused key leaves the empty key
 * current; and validateKey only checks a key, so setCurLicense must follow for it to take effect
 * and clearLicense undoes it. They also cover the catalogue that maps feature IDs to aliases and
 * bits, and the Enterprise.Text system property.
 */
package com.mt.UC.LicenseValidation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

// Runs with stubs/ first on PATH: the MAC addresses come from this machine's adapters
class FeatureKeyManagerTest
{
    /**
     * The key every test here treats as the trial: all features enabled, expiring ten days after
     * the install date.
     */
    static final String TRIAL = "UC-6887-6887-6887-6887";
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 86400000L;

    @Test
    void trialKeyEnablesEveryFeatureUntilItExpires()
    {
        Date installDate = new Date();
        FeatureKeyManager manager = new FeatureKeyManager(TRIAL, installDate, null);

        assertEquals(TRIAL, manager.getCurrentKey());
        // The expected MAC form is six uppercase hex pairs joined by hyphens, such as
        // 02-FC-00-00-00-01; the value is passed as the failure message.
        assertTrue(manager.getPrimaryMAC().matches("[0-9A-F]{2}(-[0-9A-F]{2}){5}"), manager.getPrimaryMAC());
        for (int featureID : manager.getFeatureIDs())
        {
            assertTrue(manager.isFeatureEnabled(featureID));
            assertEquals(new Date(installDate.getTime() + 10 * DAY), manager.getExpiration(featureID));
        }
        // While the trial key is current, every alias carries a leading asterisk, unlike the plain
        // AutoPreset of the empty key. The list is sorted before comparing, so its order does not
        // matter.
        assertEquals(List.of("*AutoPreset", "*PromoLabels", "*RemoteSetup", "*SmartLabel", "*SpecialOrder"),
                manager.getEnabledFeature_Aliases().stream().sorted().toList());
    }

    @Test
    void expiredTrialLeavesOnlyTheAlwaysOnFeature()
    {
        // An install date eleven days back puts now one day past the ten-day trial. Comparing each
        // feature's state with the ID test checks both directions: only AUTO_PRESET_CONFIG stays
        // enabled.
        FeatureKeyManager manager = new FeatureKeyManager(TRIAL, new Date(System.currentTimeMillis() - 11 * DAY), null);
        for (int featureID : manager.getFeatureIDs())
            assertEquals(featureID == FeatureKeyManager.FEATUREID_AUTO_PRESET_CONFIG, manager.isFeatureEnabled(featureID));
    }

    @Test
    void invalidKeyFallsBackToTheEmptyKey()
    {
        // A refused key does not make the constructor throw; the manager falls back to the empty
        // key, which still enables AutoPreset.
        FeatureKeyManager manager = new FeatureKeyManager("UC-0000-0000-0000-0000", new Date(), null);
        assertEquals("", manager.getCurrentKey());
        assertEquals(List.of("AutoPreset"), manager.getEnabledFeature_Aliases());
    }

    @Test
    void validatedKeyBecomesCurrentUntilCleared() throws Exception
    {
        FeatureKeyManager manager = new FeatureKeyManager("", new Date(), null);
        // validateKey throws FeatureKeyInvalid carrying the reason and leaves the current key
        // unchanged.
        assertEquals("Invalid checksum", assertThrows(FeatureKey.FeatureKeyInvalid.class,
                () -> manager.validateKey("UC-0000-0000-0000-0001")).getReason());

        // validateKey returns the checked licence but does not apply it; setCurLicense is what
        // makes it current.
        manager.setCurLicense(manager.validateKey(TRIAL));
        assertEquals(TRIAL, manager.getCurrentKey());
        assertTrue(manager.isFeatureEnabled(FeatureKeyManager.FEATUREID_REMOTE_SETUP));

        // Clearing reverts to the empty key, so trial-only features such as remote setup become
        // disabled.
        manager.clearLicense();
        assertEquals("", manager.getCurrentKey());
        assertFalse(manager.isFeatureEnabled(FeatureKeyManager.FEATUREID_REMOTE_SETUP));
    }

    @Test
    void featureCatalogue()
    {
        // The no-argument constructor is enough for catalogue lookups that need no key.
        FeatureKeyManager manager = new FeatureKeyManager();
        int[] featureIDs = manager.getFeatureIDs();
        // Sorted because the order of getFeatureIDs is not asserted; there is no feature 4.
        Arrays.sort(featureIDs);
        assertArrayEquals(new int[] {1, 2, 3, 5, 6}, featureIDs);
        assertEquals("SmartLabel", manager.getFeature_Alias(FeatureKeyManager.FEATUREID_SMARTLABEL_GUI));
        assertEquals(6, manager.getFeature_Bit(FeatureKeyManager.FEATUREID_SMARTLABEL_GUI));
        assertEquals(4, manager.getFeature_Bit(FeatureKeyManager.FEATUREID_PROMO_LABELS));
        // An unknown ID gives an empty alias and bit -1 rather than an exception.
        assertEquals("", manager.getFeature_Alias(4));
        assertEquals(-1, manager.getFeature_Bit(4));
    }

    @Test
    void enterpriseTextIsUsedToValidate() throws Exception
    {
        // The property is set before construction so that validation sees it; the trial key still
        // validates with it.
        System.setProperty("Enterprise.Text", "Example Enterprise");
        try
        {
            FeatureKeyManager manager = new FeatureKeyManager(TRIAL, new Date(), null);
            assertEquals(TRIAL, manager.getCurrentKey());
            assertTrue(manager.isFeatureEnabled(FeatureKeyManager.FEATUREID_SPECIAL_ORDERS));
            assertEquals("Invalid MAC Address", assertThrows(FeatureKey.FeatureKeyInvalid.class,
                    () -> manager.validateKey("UC-0000-0000-0000-0000")).getReason());
        }
        finally
        {
            // Cleared in finally so that later tests in the same JVM run without the property,
            // even if an assertion fails.
            System.clearProperty("Enterprise.Text");
        }
    }
}
