/*
 * Events from the chat invite view: the user accepts or dismisses it.
 */
package com.vk.im.ui.components.chat_invite.accept.vc;

public interface VcCallback {
    void onAccept();

    void onDismiss();
}
