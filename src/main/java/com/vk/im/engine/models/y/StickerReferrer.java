/*
 * Provides a static method returning an empty, non-null referrer string.
 */
package com.vk.im.engine.models.y;

import androidx.annotation.NonNull;

public class StickerReferrer {
    @NonNull
    public static String emptyReferrer() {
        return "";
    }
}
