/*
 * Builds the display model for one child in a list. fromKid turns a Kid into a KidRow: it rewrites
 * the stored birth date as day/month/year text, builds an age label from that date or from the
 * gestation week, maps the gender code to a localized word and adds a timestamp to the image URLs.
 * Which of the three getFormattedAge overloads runs depends on whether the child was born. The
 * other members hold the row's values, plus selection and enabled flags that a list can change
 * after the row is built.
 */
package br.com.torvatix.babygram.Helpers;

import android.content.Context;
import android.text.TextUtils;

import br.com.torvatix.babygram.Model.Kid;
import br.com.torvatix.babygram.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class KidRow {

    //region variables

    private int kidId;
    private String kidName;
    private String kidPhotoUrl;
    private String kidAvatarUrl;
    private String birthDate;
    /**
     * Ready-to-show age text. It is an empty string when no birth date could be read or the
     * gestation week was not positive.
     */
    private String formattedAge;
    private String gender;
    /**
     * Only filled for a child not yet born; for a born child fromKid leaves it at 0.
     */
    private int gestationWeek;
    private boolean wasBorn;
    /**
     * fromKid always creates rows unselected.
     */
    private boolean isSelected;
    /**
     * Both constructors start rows enabled.
     */
    private boolean isEnabled;
    /**
     * Parses the birth date as the Kid stores it (yyyy-MM-dd); formatter below writes the same
     * date back as dd/MM/yyyy. Both are static, so every call shares them.
     */
    private static SimpleDateFormat readFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    //endregion

    //region Constructors

    public KidRow() {
        // Only isEnabled gets a non-default value here; the other fields stay 0, null or false
        // until they are set.
        isEnabled = true;
    }

    public KidRow(int kidId, String kidName, String kidPhotoUrl, String kidAvatarUrl, String birthDate, String formattedAge, String gender, int gestationWeek, boolean wasBorn, boolean isSelected) {
        this.kidId = kidId;
        this.kidName = kidName;
        this.kidPhotoUrl = kidPhotoUrl;
        this.kidAvatarUrl = kidAvatarUrl;
        this.birthDate = birthDate;
        this.formattedAge = formattedAge;
        this.gender = gender;
        this.gestationWeek = gestationWeek;
        this.wasBorn = wasBorn;
        this.isSelected = isSelected;
        this.isEnabled = true;
    }

    //endregion

    //region getters and setters

    public int getKidId() {
        return kidId;
    }

    public void setKidId(int kidId) {
        this.kidId = kidId;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public String getKidPhotoUrl() {
        return kidPhotoUrl;
    }

    public void setKidPhotoUrl(String kidPhotoUrl) {
        this.kidPhotoUrl = kidPhotoUrl;
    }

    public String getKidAvatarUrl() {
        return kidAvatarUrl;
    }

    public void setKidAvatarUrl(String kidAvatarUrl) {
        this.kidAvatarUrl = kidAvatarUrl;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getFormattedAge() {
        return formattedAge;
    }

    public void setFormattedAge(String formattedAge) {
        this.formattedAge = formattedAge;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getGestationWeek() {
        return gestationWeek;
    }

    public void setGestationWeek(int gestationWeek) {
        this.gestationWeek = gestationWeek;
    }

    public boolean getWasBorn() {
        return wasBorn;
    }

    public void setWasBorn(boolean wasBorn) {
        this.wasBorn = wasBorn;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    //endregion

    //region static methods

    public static KidRow fromKid(Kid kid, Context context) {

        // The gender and age labels come from the context's string resources, so the row follows
        // the device language. Date and age stay empty strings when the source data can't be read.
        int kidId = kid.getId();
        String formattedAge = "";
        String formattedBirthDate = "";
        int gestationWeek = 0;

        if (kid.getWas_born()) {

            Date birthDate = null;

            try {
                if (kid.getBirthdate() != null) {
                    // A null birthdate skips parsing. A value that doesn't match yyyy-MM-dd
                    // throws, which leaves birthDate null, so both the formatted date and the age
                    // stay empty.
                    birthDate = readFormatter.parse(kid.getBirthdate());
                    formattedBirthDate = formatter.format(birthDate);
                }
            } catch (ParseException pe) {
                pe.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (birthDate != null) {
                formattedAge = getFormattedAge(birthDate, context);
            }
        } else {

            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so either case leaves gestationWeek at 0.
                gestationWeek = Integer.parseInt(kid.getGestation_week());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            // A week of 0 or below produces no age text.
            if (gestationWeek > 0) {
                formattedAge = getFormattedAge(gestationWeek, context);
            }
        }

        // force reloading thumbnails
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());

        // The millisecond timestamp makes every URL unique per call, so image caches fetch the
        // thumbnail again, e.g. "a.jpg?1400000000000".
        // A null or empty photo or avatar gives a null URL rather than "null?timestamp".
        String kidPhotoUrl = TextUtils.isEmpty(kid.getPhoto())?null:kid.getPhoto() + "?" + timestamp.getTime();
        String kidAvatarUrl = TextUtils.isEmpty(kid.getAvatar())?null:kid.getAvatar() + "?" + timestamp.getTime();
        String kidGender = kid.getGender();
        // Null is treated as empty, so it falls through to the undefined label.
        if (kidGender == null) kidGender = "";

        // The match is exact and case-sensitive: only "m" and "f" map to male and female, and "M"
        // or "" gets the undefined label.
        if (kidGender.compareTo("m") == 0)
            kidGender = context.getString(R.string.gender_male);
        else if (kidGender.compareTo("f") == 0)
            kidGender = context.getString(R.string.gender_female);
        else kidGender = context.getString(R.string.gender_undefined);

        return new KidRow(kidId, kid.getName(), kidPhotoUrl, kidAvatarUrl, formattedBirthDate, formattedAge, kidGender,
                gestationWeek, kid.getWas_born(), false);
    }

    /**
     * Wraps the java.util.Date in a Joda DateTime so the month count can use Months.monthsBetween.
     */
    private static String getFormattedAge(Date birthDate, Context context) {
        DateTime dtBirthDate = new DateTime(birthDate);
        return getFormattedAge(dtBirthDate, context);
    }

    private static String getFormattedAge(DateTime birthDate, Context context) {

        DateTime today = DateTime.now();
        // Counts whole months from the birth date up to now; a child 14 months and some days old
        // gives 14.
        Months monthsBetween = Months.monthsBetween(birthDate, today);
        int totalMonths = monthsBetween.getMonths();
        // Splits the count into years and leftover months: 14 gives years 1 and months 2, 24 gives
        // years 2 and months 0, and 5 gives years 0 and months 5.
        int years = totalMonths / 12;
        int months = totalMonths % 12;

        String formattedAge = "";

        // Anything under one full month gets its own label. Otherwise the label joins a year part
        // and a month part, leaving out whichever is zero.
        if (years == 0 && months == 0) {

            formattedAge = context.getString(R.string.kid_age_less_than_one_month);
        } else {

            if (years == 1)
                formattedAge = String.format(context.getString(R.string.kid_age_one_year));
            else if (years > 1)
                formattedAge = String.format(context.getString(R.string.kid_age_more_than_one_year), years);

            if (months > 0) {

                // The joining word is added only when a year part exists. So 14 months reads as
                // the one-year text, the "and" string, then the months text formatted with 2,
                // while 5 months is only the months text formatted with 5.
                if (!TextUtils.isEmpty(formattedAge))
                    formattedAge += " " + context.getString(R.string.and) + " ";

                if (months == 1)
                    formattedAge += context.getString(R.string.kid_age_one_month);
                else
                    formattedAge += String.format(context.getString(R.string.kid_age_more_than_one_month), months);
            }
        }

        return formattedAge;
    }

    private static String getFormattedAge(int gestationWeek, Context context) {

        // The resource string is formatted with the week number as its only argument.
        String formattedAge = String.format(context.getString(R.string.kid_age_gestation_weeks), gestationWeek);

        return formattedAge;
    }

    //endregion
}
