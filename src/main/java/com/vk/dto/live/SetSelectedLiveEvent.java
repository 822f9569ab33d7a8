/*
 * create() returns an event with a null owner id and selected false. The sender sets both through
 * the setters.
 */
package com.vk.dto.live;

/** A live (by its key, VideoOwner.id) was chosen, e.g. in the recommended list: the pager moves to it. */
public class SetSelectedLiveEvent {
    private String ownerId;
    private boolean selected;

    public static SetSelectedLiveEvent create() {
        return new SetSelectedLiveEvent();
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
