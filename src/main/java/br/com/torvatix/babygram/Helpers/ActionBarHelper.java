/*
 * Sets the title or subtitle of an activity's support action bar. Non-empty text is wrapped in a
 * SpannableString carrying a TypefaceSpan built from the activity and a font name. The
 * two-argument overloads always read the font name from the action_bar_font_name string resource.
 * The three-argument overloads use the caller's font name and fall back to that resource when it
 * is null or empty. Null or empty text clears the field, and a null activity makes every method do
 * nothing.
 */
package br.com.torvatix.babygram.Helpers;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import br.com.torvatix.babygram.R;

public class ActionBarHelper {

    public static void setActionBarTitle(ActionBarActivity activity, String text) {
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            // TextUtils.isEmpty treats null and "" alike, so both clear the title instead of
            // setting an empty span.
            if (TextUtils.isEmpty(text))
                actionBar.setTitle(null);
            else {
                String fontName = activity.getString(R.string.action_bar_font_name);
                SpannableString s = new SpannableString(text);
                // The span covers the whole string, from 0 to length. SPAN_EXCLUSIVE_INCLUSIVE
                // also extends it over any text later appended at the end.
                s.setSpan(new TypefaceSpan(activity, fontName), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
            }
        }
    }

    public static void setActionBarSubtitle(ActionBarActivity activity, String text) {
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (TextUtils.isEmpty(text))
                actionBar.setSubtitle(null);
            else {
                String fontName = activity.getString(R.string.action_bar_font_name);
                SpannableString s = new SpannableString(text);
                s.setSpan(new TypefaceSpan(activity, fontName), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                actionBar.setSubtitle(s);
            }
        }
    }

    /**
     * This behaves like the two-argument title overload, except that the font can be chosen per
     * call.
     */
    public static void setActionBarTitle(ActionBarActivity activity, String fontName, String text) {
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (TextUtils.isEmpty(text))
                actionBar.setTitle(null);
            else {
                // For example, a fontName of "" or null gives way to the resource font, and any
                // other value is passed to TypefaceSpan as given.
                String f = fontName;
                if (TextUtils.isEmpty(fontName))
                    f = activity.getString(R.string.action_bar_font_name);
                SpannableString s = new SpannableString(text);
                s.setSpan(new TypefaceSpan(activity, f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
            }
        }
    }

    public static void setActionBarSubtitle(ActionBarActivity activity, String fontName, String text) {
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (TextUtils.isEmpty(text))
                actionBar.setSubtitle(null);
            else {
                // The same fallback as the title overload: an empty or null fontName uses the
                // action_bar_font_name resource.
                String f = fontName;
                if (TextUtils.isEmpty(fontName))
                    f = activity.getString(R.string.action_bar_font_name);
                SpannableString s = new SpannableString(text);
                s.setSpan(new TypefaceSpan(activity, f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                actionBar.setSubtitle(s);
            }
        }
    }
}
