package br.com.torvatix.babygram.Helpers;

import android.text.TextUtils;

public class TextHelper {
    public TextHelper() {
    }

    /**
     * For example, "Ana Maria Souza" gives "AS" from the first and last words, and "Ana" gives
     * "A". Spaces around and between the words are skipped. Null, empty or blank input gives "".
     */
    public static String getNameInitials(String name)
    {
        String nameInitials = "";

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim()))
        {
            return nameInitials;
        }

        String[] nameParts = name.trim().split(" +");

        if (nameParts.length == 1)
        {
            nameInitials = nameParts[0].substring(0, 1);
        }
        else
        {
            nameInitials = nameParts[0].substring(0, 1) + nameParts[(nameParts.length - 1)].substring(0, 1);
        }

        return nameInitials;
    }
}
