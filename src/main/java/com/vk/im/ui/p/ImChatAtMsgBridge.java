/*
 * A one-method contract that screens reach through ImRootBridge.getChatAtMsgBridge.
 */
package com.vk.im.ui.p;

import android.content.Context;

/**
 * Opens a peer's chat at the given message.
 */
public interface ImChatAtMsgBridge {
    void openChatWithMsg(Context context, int peerId, String msgId, boolean flag);
}
