/*
 * Tests RegistryRWUtil and ProductID against values stored under DEMO_KEY. A write is read back,
 * and wrong product keys are shown to be not valid. Checking an unseen demo registers it, and the
 * trial days remaining are counted from an expiry stored as epoch milliseconds.
 */
package com.mt.UC.LicenseValidation;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;

// Runs with stubs/ first on PATH: cscript plays Windows Script Host on a registry under target/
class ProductIDTest
{
    /**
     * The backslash is escaped for Java; demo values are written under this key.
     */
    static final String DEMO_KEY = "HKEY_CLASSES_ROOT\\LSConfig.1";

    static String uniqueName(String prefix)
    {
        // The nanoTime suffix gives each test a value name that earlier runs have not registered.
        return prefix + " " + System.nanoTime();
    }

    @Test
    void writtenValueIsReadBack()
    {
        RegistryRWUtil registry = new RegistryRWUtil();
        String name = uniqueName("Value");

        assertTrue(registry.writeRegistryValue(DEMO_KEY, name, "data with spaces"));
        // Writing takes the key and the name separately, but reading and the existence check
        // expect the name appended to the key path as well.
        assertEquals("data with spaces", registry.readRegistryValue(DEMO_KEY + "\\" + name, name));
        assertTrue(registry.keyValueExists(DEMO_KEY + "\\" + name, name));
        // A missing value gives false rather than an exception.
        assertFalse(registry.keyValueExists(DEMO_KEY + "\\Missing", "Missing"));
    }

    @Test
    void wrongProductKeyIsNotValid() throws Exception
    {
        ProductID productID = new ProductID();
        assertFalse(productID.validateKey("UU-00-00-00-00-00"));
        assertFalse(productID.validateKey("UU-00-00-00-00-00", "Unique"));
    }

    @Test
    void firstCheckRegistersTheDemo()
    {
        ProductID productID = new ProductID();
        String demo = uniqueName("Demo");

        // The first check of an unseen demo returns true and records it with the full DEMO_LENGTH
        // days.
        assertTrue(productID.checkRegForDemoKey(null, demo));
        assertEquals(ProductID.DEMO_LENGTH, productID.getTrialDaysRemaining(demo));
    }

    @Test
    void trialEndingNextYearCountsCalendarDays()
    {
        String demo = uniqueName("Demo");
        // Noon on the third day of the following year, so the span always crosses a year boundary;
        // from the year's last day the expected count is 3.
        LocalDateTime expiry = LocalDate.now().plusYears(1).withDayOfYear(3).atTime(12, 0);
        new RegistryRWUtil().writeRegistryValue(DEMO_KEY, demo,
                String.valueOf(expiry.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));

        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), expiry.toLocalDate()),
                new ProductID().getTrialDaysRemaining(demo));
    }
}
