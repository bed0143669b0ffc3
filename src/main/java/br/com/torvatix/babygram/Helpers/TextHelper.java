package br.com.torvatix.babygram.Helpers;

import android.text.TextUtils;

public class TextHelper {
    public TextHelper() {
    }

    /**
     * For example, "Ana Maria Souza" gives "AS" from the first and last words, and "Ana" gives
     * "A". Null or empty input gives "".
     */
    public static String getNameInitials(String name)
    {
        String nameInitials = "";

        if (TextUtils.isEmpty(name))
        {
            return nameInitials;
        }

        String[] nameParts = name.split(" ");

        if (nameParts.length == 1)
        {
            nameInitials = name.substring(0, 1);
        }
        else
        {
            nameInitials = nameParts[0].substring(0, 1) + nameParts[(nameParts.length - 1)].substring(0, 1);
        }

        return nameInitials;
    }
}
