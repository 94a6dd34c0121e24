/*
 * Puts plain text on the system clipboard under the label "text", replacing whatever clip was
 * there before.
 */
package com.dordator.android.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class CopyUtil {

    /**
     * 把文字放到系统剪贴板
     */
    public static void setClipBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
