/*
 * Reports that a member began composing in one dialog. member must be non-null, and toString
 * prints changerTag, dialogId and member in braces.
 */
package com.vk.im.engine.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.typing.MsgComposing;

public class OnTypingBeginEvent extends Event {
    public final int dialogId;
    @NonNull
    public final MsgComposing member;

    /**
     * Has the same argument order as OnTypingEndEvent (tag, dialog id, member), so the start and
     * end events of one typing session can be built from the same values.
     */
    public OnTypingBeginEvent(@Nullable Object changerTag, int dialogId, @NonNull MsgComposing member) {
        super(changerTag);
        this.dialogId = dialogId;
        this.member = member;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnTypingBeginEvent{changerTag=");
        sb.append(this.changerTag);
        sb.append(", dialogId=");
        sb.append(this.dialogId);
        sb.append(", member=");
        sb.append(this.member);
        sb.append('}');
        return sb.toString();
    }
}
