/*
 * Declares the callback a message-input component uses to act on the conversation. It covers
 * adding and clearing attachments, forwarding or editing messages, typing and loading state,
 * opening pickers, handling drafts, and sending. MsgSendVcDefaults.sendMsgDefaults lets a caller
 * pass only some sendMsg arguments; it fills the rest with fixed defaults before making the call.
 */
package com.vk.im.ui.q.h.f;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.commands.messages.MsgSendConfig;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgSendSource;
import com.vk.im.engine.utils.collection.IntCollectionExt;
import com.vk.im.engine.utils.collection.IntSet;
import com.vk.navigation.ActivityLauncher;

import java.util.List;

import kotlin.Unit;
import java.util.Collections;
import kotlin.jvm.functions.Function0;

public interface MsgSendVcCallback {
    void addAttach(@NonNull Attach attach);

    void forwardMsg(@NonNull MsgFromUser srcMsg);

    void editMsg(@NonNull MsgFromUser srcMsg, @NonNull Function0<Unit> onSuccess);

    void setTyping(int dialogId, boolean typing);

    void setLoading(boolean loading);

    ActivityLauncher getActivityLauncher();

    void openGallery();

    void openCamera();

    void openDocuments();

    void openStickers();

    Object getDraft();

    void clearAttaches();

    void clearDraft();

    final class MsgSendVcDefaults
    {
        /**
         * Each set bit of mask replaces one argument with its default, in parameter order: 1
         * dialogId, 2 text, 4 extra, 8 attaches, 16 replyMsgId, 32 source, 64 forwardMsgIds, 128
         * config. For example, mask 10 (8 + 2) replaces text with an empty string and attaches
         * with an empty list, and passes every other argument as given.
         */
        public static void sendMsgDefaults(@NonNull MsgSendVcCallback msgSendVcCallback, int dialogId, @NonNull String text, @NonNull String extra, @NonNull List<? extends Attach> attaches, @Nullable Integer replyMsgId, @NonNull MsgSendSource source, @NonNull IntSet forwardMsgIds, @NonNull MsgSendConfig config, int mask, Object obj/* synthetic */)
        {
            if(obj == null)
            {
                if((mask & 1) != 0)
                {
                    dialogId = 0;
                }
                if((mask & 2) != 0)
                {
                    text = "";
                }
                if((mask & 4) != 0)
                {
                    extra = "";
                }
                if((mask & 8) != 0)
                {
                    attaches = Collections.emptyList();
                }
                if((mask & 16) != 0)
                {
                    replyMsgId = null;
                }
                if((mask & 32) != 0)
                {
                    source = MsgSendSource.Default.INSTANCE;
                }
                if((mask & 64) != 0)
                {
                    forwardMsgIds = IntCollectionExt.emptyIntSet();
                }
                if((mask & 128) != 0)
                {
                    config = MsgSendConfig.Companion.getDefault();
                }
                msgSendVcCallback.sendMsg(dialogId, text, extra, attaches, replyMsgId, source, forwardMsgIds, config);
                return;
            }
            // A non-null obj skips the defaults and always throws UnsupportedOperationException,
            // so callers must pass null.
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendMsg");
        }
    }

    /**
     * replyMsgId is the only nullable parameter; the defaults helper resets it to null when bit 16
     * is set.
     */
    void sendMsg(int dialogId, @NonNull String text, @NonNull String extra, @NonNull List<? extends Attach> attaches, @Nullable Integer replyMsgId, @NonNull MsgSendSource source, @NonNull IntSet forwardMsgIds, @NonNull MsgSendConfig config);
}
