/*
 * Tells listeners that cached data is invalid and gives one of four Reason constants as the cause.
 * toString shows only the reason, e.g. OnCacheInvalidateEvent(reason=SPACE), and leaves out
 * changerTag.
 */
package com.vk.im.engine.events;

public final class OnCacheInvalidateEvent extends Event {
    private final Reason reason;

    public enum Reason {
        SPACE,
        COMPLICATED_DB_CHANGE,
        STORAGE_TRIM,
        FORCED_FROM_CMD
    }

    public OnCacheInvalidateEvent(Object changerTag, Reason reason) {
        super(changerTag);
        this.reason = reason;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnCacheInvalidateEvent(reason=");
        sb.append(this.reason);
        sb.append(')');
        return sb.toString();
    }
}
