/*
 * Reports the new value of the dialogs' deleteForAll flag together with the changerTag. toString
 * labels the value as flag, for example OnDialogsDeleteForAllFlagUpdateEvent(flag=true), and
 * leaves out changerTag.
 */
package com.vk.im.engine.events;

public final class OnDialogsDeleteForAllFlagUpdateEvent extends Event {
    private final boolean deleteForAll;

    public OnDialogsDeleteForAllFlagUpdateEvent(Object changerTag, boolean deleteForAll) {
        super(changerTag);
        this.deleteForAll = deleteForAll;
    }

    public final boolean isDeleteForAll() {
        return this.deleteForAll;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnDialogsDeleteForAllFlagUpdateEvent(flag=");
        sb.append(this.deleteForAll);
        sb.append(')');
        return sb.toString();
    }
}
