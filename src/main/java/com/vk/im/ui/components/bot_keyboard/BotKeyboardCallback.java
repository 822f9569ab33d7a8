/*
 * A listener for presses on bot keyboard buttons that receives the button and a message id.
 * DefaultImpls has an empty body. BotKeyboardCallbackEmpty is a shared singleton that delegates to
 * DefaultImpls, so a call on it does nothing.
 */
package com.vk.im.ui.components.bot_keyboard;

import com.vk.im.engine.models.conversations.BotButton;

public interface BotKeyboardCallback {
    /**
     * @param button кнопка, что нажали
     */
    void onButtonClick(BotButton button, int msgId);

    final class DefaultImpls {
        public static void onButtonClick(BotKeyboardCallback callback, BotButton button, int msgId) {}
    }

    /** Имплементация {@link BotKeyboardCallback}, не делающая ничего */
    final class BotKeyboardCallbackEmpty implements BotKeyboardCallback {
        public static final BotKeyboardCallbackEmpty instance = new BotKeyboardCallbackEmpty();

        /**
         * A private constructor, so instance is the only object of this class.
         */
        private BotKeyboardCallbackEmpty() { }

        @Override
        public void onButtonClick(BotButton button, int msgId) {
            BotKeyboardCallback.DefaultImpls.onButtonClick(this, button, msgId);
        }
    }
}
