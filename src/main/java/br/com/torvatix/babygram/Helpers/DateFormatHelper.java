/*
 * Converts between date strings and Date objects using shared SimpleDateFormat instances, and
 * moves dates forward by working days. The string methods parse with a given format, then hand the
 * Date to a formatting method that yields null for a null Date. Parse errors are printed and turn
 * into an empty string or null instead of an exception.
 */
package br.com.torvatix.babygram.Helpers;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatHelper {

    /**
     * Fixed to Locale.ENGLISH so that parsing and output do not depend on the device locale. The
     * same instances are shared by every caller.
     */
    public static final SimpleDateFormat formatter_yyyyMMddTHHmmssSSSz = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.ENGLISH);
    public static final SimpleDateFormat formatter_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat formatter_ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    /**
     * A null or empty input skips parsing, so the result is null, not the empty default; the empty
     * string comes back only when parsing fails. Example: "2015-03-07" read with
     * formatter_yyyyMMdd and written with formatter_ddMMyyyy gives "07/03/2015".
     */
    public static String getFormattedDateFromDateString(String dateString, SimpleDateFormat currentFormat, SimpleDateFormat newFormat) {

        String formattedDate = "";

        Date inputDate = null;

        try {

            if (!TextUtils.isEmpty(dateString)) {
                inputDate = currentFormat.parse(dateString);
            }

            formattedDate = getFormattedDateFromDate(inputDate, newFormat);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;

    }

    /**
     * Returns null both for null or empty input and for text the format cannot parse.
     */
    public static Date getDateFromDateString(String dateString, SimpleDateFormat dateFormat) {

        Date expectedDate = null;

        try {

            if (!TextUtils.isEmpty(dateString)) {
                expectedDate = dateFormat.parse(dateString);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return expectedDate;

    }

    public static String getFormattedDateFromDate(Date date, SimpleDateFormat newFormat) {

        String formattedDate = null;

        if (date != null) {
            formattedDate = newFormat.format(date);
        }

        return formattedDate;

    }

    /**
     * Follows the same null-versus-empty-string rule as getFormattedDateFromDateString, but its
     * output is the month-and-year text.
     */
    public static String getFormattedMonthFromDateString(String dateString, SimpleDateFormat currentFormat) {

        String formattedMonth = "";

        Date inputDate = null;

        try {

            if (!TextUtils.isEmpty(dateString)) {
                inputDate = currentFormat.parse(dateString);
            }

            formattedMonth = getFormattedMonthFromDate(inputDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedMonth;

    }

    /**
     * Android's DateFormat takes the month name from the device locale, and the result is then
     * upper-cased; in an English locale a date in March 2015 gives "MAR 2015".
     */
    public static String getFormattedMonthFromDate(Date date) {

        String formattedMonthYear = null;

        if (date != null) {
            CharSequence month = DateFormat.format("MMM", date);
            CharSequence year = DateFormat.format("yyyy", date);

            formattedMonthYear = String.format("%s %s", month.toString().toUpperCase(), year);
        }

        return formattedMonthYear;

    }

    /**
     * Walks forward one calendar day at a time and counts only Monday to Friday, so the start day
     * itself never counts and only weekends are skipped. Example: a Friday plus 1 steps over
     * Saturday and Sunday and lands on Monday, keeping the time of day. Zero or a negative count
     * returns the start time unchanged, and a null startDate throws.
     */
    public static Date addBusinessDays(Date startDate, int numberOfDays) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        int workDaysCount = 0;

        // Get the days that must be added, counting only business days
         while (workDaysCount < numberOfDays) {
             calendar.add(Calendar.DATE, 1);
             int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
             if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
                 workDaysCount++;
             }
         }

        return calendar.getTime();
    }

}
