/*
 * Reports header clicks, dismissal, one clicked message and a selected message list outward.
 */
package com.vk.im.ui.components.dialog_header.actions;

import com.vk.im.engine.models.messages.Msg;

import java.util.List;

public interface DialogHeaderActionsComponentCallback {
    void onHeaderClick();

    void onDismiss();

    void onMsgClick(Msg msg);

    void onMsgsSelected(List<? extends Msg> list);
}
