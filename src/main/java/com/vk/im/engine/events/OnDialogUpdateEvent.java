/*
 * Delivers updated dialogs as an EntityIntMap plus the changerTag of the change. The map is stored
 * as passed, not copied. toString prints only the map, as OnDialogUpdateEvent(dialogs=...), and
 * leaves out changerTag.
 */
package com.vk.im.engine.events;

import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.dialogs.Dialog;

public final class OnDialogUpdateEvent extends Event {
    private final EntityIntMap<Dialog> dialogs;

    public OnDialogUpdateEvent(Object changerTag, EntityIntMap<Dialog> dialogs) {
        super(changerTag);
        this.dialogs = dialogs;
    }

    public final EntityIntMap<Dialog> getDialogs() {
        return this.dialogs;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnDialogUpdateEvent(dialogs=");
        sb.append(this.dialogs);
        sb.append(')');
        return sb.toString();
    }
}
