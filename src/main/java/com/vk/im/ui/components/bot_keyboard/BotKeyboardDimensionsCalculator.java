/*
 * Computes the pixel height of the bot keyboard panel: the natural height of its rows, capped at
 * the system keyboard height.
 */
package com.vk.im.ui.components.bot_keyboard;


import com.vk.im.ui.R;
import android.content.Context;

import com.vk.core.util.Screen;
import com.vk.core.vc.KeyboardController;
import com.vk.im.engine.models.conversations.BotKeyboard;
public final class BotKeyboardDimensionsCalculator {
    /**
     * Stateless, so a single shared instance serves every caller.
     */
    public static final BotKeyboardDimensionsCalculator INSTANCE = new BotKeyboardDimensionsCalculator();

    private BotKeyboardDimensionsCalculator() { }

    public final int calculateHeight(Context context, BotKeyboard botKeyboard) {
        int buttonMinHeight = context.getResources().getDimensionPixelSize(R.dimen.vkim_bot_button_min_height);
        int buttonMargin = context.getResources().getDimensionPixelSize(R.dimen.vkim_bot_button_margin);
        int keyboardMargin = context.getResources().getDimensionPixelSize(R.dimen.vkim_bot_keyboard_margin);
        // The system keyboard's height; a third of the screen while it has not opened yet.
        int maxPossibleHeight = KeyboardController.getKeyboardHeight(Screen.height() / 3);
        // Example: keyboardMargin 8, 3 rows, buttonMinHeight 40, buttonMargin 4 gives 16 + 120 +
        // 24 = 160.
        int desiredHeight = keyboardMargin * 2 + botKeyboard.getRowCount() * buttonMinHeight + botKeyboard.getRowCount() * (buttonMargin * 2);

        // If the system keyboard is 120 px, the result is 120, even when the rows want 160.
        return Math.min(maxPossibleHeight, desiredHeight);
    }
}
