/*
 * Reports that a dialog moved from an old id to a new one and passes the changerTag up to Event.
 */
package com.vk.im.engine.events;

public final class OnDialogMigrateEvent extends Event {
    private final int newDialogId;
    private final int oldDialogId;

    /**
     * Arguments go old id first, then new id; swapping them would send listeners to the wrong
     * dialog. Example toString: OnDialogMigrateEvent(oldDialogId=10, newDialogId=20).
     */
    public OnDialogMigrateEvent(int oldDialogId, int newDialogId, Object changerTag) {
        super(changerTag);
        this.oldDialogId = oldDialogId;
        this.newDialogId = newDialogId;
    }

    public final int getNewDialogId() {
        return this.newDialogId;
    }

    public final int getOldDialogId() {
        return this.oldDialogId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnDialogMigrateEvent(oldDialogId=");
        sb.append(this.oldDialogId);
        sb.append(", newDialogId=");
        sb.append(this.newDialogId);
        sb.append(')');
        return sb.toString();
    }
}
