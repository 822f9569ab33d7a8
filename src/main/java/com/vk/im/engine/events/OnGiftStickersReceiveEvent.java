/*
 * Signals that gift stickers arrived and carries only a nullable changerTag, which toString
 * prints, for example OnGiftStickersReceiveEvent{changerTag=null}.
 */
package com.vk.im.engine.events;

import androidx.annotation.Nullable;

public class OnGiftStickersReceiveEvent extends Event {
    public OnGiftStickersReceiveEvent(@Nullable Object changerTag) {
        super(changerTag);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnGiftStickersReceiveEvent{changerTag=");
        sb.append(this.changerTag);
        sb.append('}');
        return sb.toString();
    }
}
