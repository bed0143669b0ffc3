/*
 * Checks DateFormatHelper's conversions of date strings: a server date reformatted to
 * day/month/year, the null result and the failure result kept apart, and the uppercase
 * month-and-year header.
 */
package br.com.torvatix.babygram.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * A plain Application is configured, so the test runs without the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en", application = android.app.Application.class)
public class DateFormatHelperTest {

    @Test
    public void reformatsServerDatesAndKeepsTheNullAndFailureCasesApart() {
        assertEquals("17/03/2015", DateFormatHelper.getFormattedDateFromDateString(
                "2015-03-17", DateFormatHelper.formatter_yyyyMMdd, DateFormatHelper.formatter_ddMMyyyy));
        // Null input gives null, while a string that fails to parse gives an empty string instead.
        assertNull(DateFormatHelper.getFormattedDateFromDateString(
                null, DateFormatHelper.formatter_yyyyMMdd, DateFormatHelper.formatter_ddMMyyyy));
        assertEquals("", DateFormatHelper.getFormattedDateFromDateString(
                "17-03", DateFormatHelper.formatter_yyyyMMdd, DateFormatHelper.formatter_ddMMyyyy));
        // getDateFromDateString returns null when the text does not match the pattern.
        assertNull(DateFormatHelper.getDateFromDateString("bad", DateFormatHelper.formatter_yyyyMMdd));
    }

    @Test
    public void monthHeadersAreUppercaseMonthAndYear() {
        // The default locale is set because the month abbreviation comes from it.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("MAR 2015", DateFormatHelper.getFormattedMonthFromDateString(
                "2015-03-17", DateFormatHelper.formatter_yyyyMMdd));
    }
}
