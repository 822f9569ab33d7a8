/*
 * Puts text on the system clipboard as the primary plain-text clip, using the same text as the
 * clip's label.
 */
package com.vk.im.ui.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;

public class ClipboardUtils {
    public static void copyText(@NonNull Context context, @NonNull CharSequence text) {
        ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
