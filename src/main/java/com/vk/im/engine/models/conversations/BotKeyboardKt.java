/*
 * Exposes one shared BotKeyboard that is created once at class load and returned on every call.
 */
package com.vk.im.engine.models.conversations;

import com.vk.im.engine.models.Member;



public final class BotKeyboardKt {
    private static final BotKeyboard empty = new BotKeyboard(Member.Companion.empty(), false, false, 1, java.util.Collections.emptyList());

    public static final BotKeyboard getEmpty() {
        return empty;
    }
}
