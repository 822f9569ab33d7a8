/*
 * Sends the bar's tracker events through VkTracker, using the one shared instance and the dialog
 * id as peer_id.
 */
package com.vk.im.engine.reporters;

import com.vk.im.engine.models.dialogs.ConversationBar;
import com.vk.metrics.eventtracking.Event;
import com.vk.metrics.eventtracking.VkTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the buttons of a dialog's bar: which were shown and which was pressed.
 */
public final class DialogBarReporter {
    /**
     * The only instance; the private constructor keeps others from being made.
     */
    public static final DialogBarReporter instance = new DialogBarReporter();

    private DialogBarReporter() {
    }

    public void onButtonClick(int dialogId, ConversationBar.ButtonType type) {
        VkTracker.track(Event.builder().name("im_bar_button_click")
                .addParam("peer_id", dialogId)
                .addParam("button", type.getKey())
                .build());
    }

    public void onButtonsShown(int dialogId, List<ConversationBar.ButtonType> types) {
        List<String> keys = new ArrayList<>(types.size());
        // Buttons are sent by their keys in the given order; two button types give a two-entry
        // list, and an empty list gives an empty one.
        for (ConversationBar.ButtonType type : types) keys.add(type.getKey());
        VkTracker.track(Event.builder().name("im_bar_buttons_show")
                .addParam("peer_id", dialogId)
                .addParam("buttons", keys)
                .build());
    }
}
