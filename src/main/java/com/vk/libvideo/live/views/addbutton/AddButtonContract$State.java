/*
 * Button states; isAdded is true only for ADDED_USER and FOLLOWED_GROUP.
 */
package com.vk.libvideo.live.views.addbutton;

public enum AddButtonContract$State {
    ADD_USER,
    ADDED_USER,
    FOLLOW_GROUP,
    FOLLOWED_GROUP;

    public Boolean isAdded() {
        return this == ADDED_USER || this == FOLLOWED_GROUP;
    }
}
