/*
 * Tests FeatureKey directly, with a fixed date and either a list of MAC addresses or a text
 * string. The tests check that trial and manufacturing keys set bits 0 through 15, and each key's
 * expiration. They also check that the empty key sets nothing, and that each malformed key is
 * refused with its own reason.
 */
package com.mt.UC.LicenseValidation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class FeatureKeyTest
{
    /**
     * A fixed date makes the expected expiration dates exact.
     */
    static final Date DATE = new Date(1700000000000L);
    static final long DAY = 86400000L;

    /**
     * One MAC address as six byte values from 0 to 255, in a new Vector on each call.
     */
    static Vector<int[]> macs()
    {
        Vector<int[]> macs = new Vector<>();
        macs.add(new int[] {0x02, 0xFC, 0x00, 0x00, 0x00, 0x01});
        return macs;
    }

    static String reasonFor(String key)
    {
        // Asserts that the constructor throws and returns the refusal's reason for comparison.
        return assertThrows(FeatureKey.FeatureKeyInvalid.class, () -> new FeatureKey(key, DATE, macs())).getReason();
    }

    @Test
    void trialAndManufacturingKeysSetEveryBitUntilTheirExpiration() throws Exception
    {
        FeatureKey trial = new FeatureKey("UC-6887-6887-6887-6887", DATE, macs());
        // This key is validated against the text "Enterprise" instead of a MAC list, and it
        // expires one day after the date rather than ten.
        FeatureKey manufacturing = new FeatureKey("UC-6896-8968-9689-6896", DATE, "Enterprise");
        for (int bit = 0; bit < 16; ++bit)
        {
            assertTrue(trial.isFeatureBitSet(bit));
            assertTrue(manufacturing.isFeatureBitSet(bit));
        }
        assertEquals(new Date(DATE.getTime() + 10 * DAY), trial.getFeatureExpirationDate(3));
        assertEquals(new Date(DATE.getTime() + DAY), manufacturing.getFeatureExpirationDate(12));
    }

    @Test
    void emptyKeySetsNoBitAndNeverExpires() throws Exception
    {
        FeatureKey empty = new FeatureKey("", DATE, macs());
        for (int bit = 0; bit < 16; ++bit)
            assertFalse(empty.isFeatureBitSet(bit));
        // The empty key is accepted but sets no bit, and its expiration is null.
        assertNull(empty.getFeatureExpirationDate(3));
    }

    @Test
    void refusalsGiveTheirReason()
    {
        // The short key has 17 characters against 22 for a full key. The format case has the right
        // length but hyphens where hex digits belong.
        assertEquals("Null Value for feature Key", reasonFor(null));
        assertEquals("Invalid length", reasonFor("UC-6887-6887-6887"));
        assertEquals("Invalid License Key format", reasonFor("UC-6887-6887-6887-----"));
        assertEquals("Invalid license values", reasonFor("UC-FF00-0000-0000-0000"));
        assertEquals("Invalid checksum", reasonFor("UC-0000-0000-0000-0001"));
    }

    @Test
    void keyThatPassesItsChecksumIsCheckedAgainstTheAddress()
    {
        // A key that gets past the checksum is still refused when it does not match the given MAC
        // list, and likewise with the text form.
        assertEquals("Invalid MAC Address", reasonFor("UC-0000-0000-0000-0000"));
        assertEquals("Invalid MAC Address", assertThrows(FeatureKey.FeatureKeyInvalid.class,
                () -> new FeatureKey("UC-0000-0000-0000-0000", DATE, "Enterprise")).getReason());
    }
}
