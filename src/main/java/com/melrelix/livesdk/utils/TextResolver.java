package com.melrelix.livesdk.utils;

import android.content.Context;

/**
 * Text for the user: the string resource of that name when the app has one, else the text itself.
 */
public class TextResolver {

    public static CharSequence resolve(Context context, String text) {
        int id = context.getResources().getIdentifier(text, "string", context.getPackageName());
        return id != 0 ? context.getText(id) : text;
    }
}
