/*
 * Two navigation entry points that screens reach through ImRootBridge.getChatsBridge.
 */
package com.vk.im.ui.p;

import android.content.Context;

/**
 * Opens a peer's chat with a referrer, or opens an arbitrary link.
 */
public interface ImChatsBridge {
    void openChatWithRef(Context context, int peerId, String ref);

    void openLink(Context context, String link);
}
