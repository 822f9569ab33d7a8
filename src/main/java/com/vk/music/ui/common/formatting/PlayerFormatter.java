/*
 * Singleton that passes a source string, an extra string and a color attribute straight to
 * MediaFormatter.format and returns its styled text.
 */
package com.vk.music.ui.common.formatting;

import android.content.Context;

import androidx.annotation.AttrRes;

import com.vk.core.utils.MediaFormatter;

public final class PlayerFormatter {
    public static final PlayerFormatter INSTANCE = new PlayerFormatter();

    private PlayerFormatter() {
    }

    public final CharSequence formatMedia(Context context, String source, String extra, @AttrRes int color) {
        return MediaFormatter.format(context, (CharSequence) source, extra, color);
    }
}
