/*
 * Shows short toasts and cancels the previous one when the same text is requested again, which
 * stops repeats from piling up.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * showToast
 */
public class ToastHelper {
    private static Toast lastToast = null;
    private static String lastText = "";

    public static void showToast(Context context, String text) {
        // The match ignores case, so "Saved" cancels a showing "saved"; a different text leaves
        // the earlier toast on screen.
        if (lastText.equalsIgnoreCase(text) && lastToast != null) {
            lastToast.cancel();
        }
        lastText = text;
        // The raw text is remembered for comparison, while the displayed text goes through
        // TextResolver.resolve.
        lastToast = Toast.makeText(context, TextResolver.resolve(context,text), Toast.LENGTH_SHORT);
        lastToast.show();
    }
}
