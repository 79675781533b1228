package com.obdaren.baseapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard and reads it back.
 */
public class ClipboardTools {

    /**
     * The label "text" is only a description attached to the clip; pasting reads the text, not the
     * label.
     */
    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Reads through the running activity; an empty clipboard gives "".
     */
    public static String getTextFromClipboard() {
        // Precondition: an activity must be current, because the context comes from that static
        // field and not from a parameter.
        Context context = CrazyPlanetInternationalBaseActivity.currentActivity;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read; coerceToText turns a non-text item, such as a URI, into
        // text.
        return clip.getItemAt(0).coerceToText(context).toString();
    }
}
