/*
 * Announces a changed attachment; attach must be non-null while changerTag may be null. toString
 * prints both, for example OnAttachUpdateEvent{changerTag=null, attach=...}.
 */
package com.vk.im.engine.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.attaches.Attach;

public class OnAttachUpdateEvent extends Event {
    @NonNull
    public final Attach attach;

    public OnAttachUpdateEvent(@NonNull Attach attach, @Nullable Object changerTag) {
        super(changerTag);
        this.attach = attach;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnAttachUpdateEvent{changerTag=");
        sb.append(this.changerTag);
        sb.append(", attach=");
        sb.append(this.attach);
        sb.append('}');
        return sb.toString();
    }
}
