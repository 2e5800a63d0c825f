/*
 * Checks StringUtil's number normalizing, its preview form and its duration text, with examples on
 * each side of the limits.
 */
package com.ixvoza.kolayreklam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvoza.kolayreklam.common.StringUtil;

import org.junit.Test;

/** The number and duration rules that login, registration, the preview and the list rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void msisdnFormsAreNormalizedAndOthersRefused() {
        // Ten digits starting with 5 get 90 in front, and the 0-led and 90-led forms give the same
        // result.
        assertEquals("905321234567", StringUtil.getFormattedMsisdn("5321234567"));
        assertEquals("905321234567", StringUtil.getFormattedMsisdn("05321234567"));
        assertEquals("905321234567", StringUtil.getFormattedMsisdn("905321234567"));
        // Each of these is refused with null: a leading 4, a 0-led number one digit too long, and
        // nine digits.
        assertNull(StringUtil.getFormattedMsisdn("4321234567"));
        assertNull(StringUtil.getFormattedMsisdn("053212345678"));
        assertNull(StringUtil.getFormattedMsisdn("532123456"));
    }

    @Test
    public void previewNumbersDropTheCountryCodeAndKeepNames() {
        assertEquals("05321234567", StringUtil.getPreviewFormattedMsisdn("905321234567"));
        assertEquals("05321234567", StringUtil.getPreviewFormattedMsisdn("5321234567"));
        // Text that is not a number, such as an originator name, is returned as it is.
        assertEquals("ACME", StringUtil.getPreviewFormattedMsisdn("ACME"));
    }

    @Test
    public void durationsUnderADayReadInHoursAndTheRestInWholeDays() {
        assertEquals("23 hour", StringUtil.getDuration(app, 23));
        // Under 24 hours the text counts hours; from there on it counts whole days rounded down,
        // so 47 hours reads 1 day and 168 reads 7 day.
        assertEquals("1 day", StringUtil.getDuration(app, 47));
        assertEquals("7 day", StringUtil.getDuration(app, 168));
    }
}
