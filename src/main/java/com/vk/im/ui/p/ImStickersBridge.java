/*
 * Declares the sticker operations IM screens need. ImStickersStatic gives bodies for three of the
 * four methods, so an implementation can forward them there. openStickers has no such body, and
 * each implementation supplies its own.
 */
package com.vk.im.ui.p;

import android.content.Context;

import com.vk.stickers.Stickers;

public interface ImStickersBridge {
    void openStickers(Context context, int i);

    boolean isStickerAvailable(int stickerId);

    boolean isStickersEnabled();

    void clearStickers();

    /**
     * Default implementations that ignore the bridge argument and delegate to the global Stickers
     * instance.
     */
    public static final class ImStickersStatic {
        public static void clearStickers(ImStickersBridge bridge) {
            Stickers.INSTANCE.clear();
        }

        public static boolean isStickerAvailable(ImStickersBridge bridge, int stickerId) {
            return Stickers.INSTANCE.isStickerAvailable(stickerId);
        }

        public static boolean isStickersEnabled(ImStickersBridge bridge) {
            return Stickers.INSTANCE.isEnabled();
        }
    }
}
