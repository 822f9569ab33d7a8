/*
 * Reports that the order of count dialogs changed, starting from sinceWeight, with an optional
 * changerTag.
 */
package com.vk.im.engine.events;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.Weight;

public class OnDialogOrderUpdateEvent extends Event {
    /**
     * The annotation declares a minimum of 1 for static checks only; this constructor does not
     * check it at runtime.
     */
    @IntRange(from = 1L)
    public final int count;
    @NonNull
    public final Weight sinceWeight;

    /**
     * Weight comes before count here. Example toString: OnDialogOrderUpdateEvent{changerTag=null,
     * sinceWeight=..., count=5}.
     */
    public OnDialogOrderUpdateEvent(@Nullable Object changerTag, @NonNull Weight sinceWeight, int count) {
        super(changerTag);
        this.sinceWeight = sinceWeight;
        this.count = count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnDialogOrderUpdateEvent{changerTag=");
        sb.append(this.changerTag);
        sb.append(", sinceWeight=");
        sb.append(this.sinceWeight);
        sb.append(", count=");
        sb.append(this.count);
        sb.append('}');
        return sb.toString();
    }
}
