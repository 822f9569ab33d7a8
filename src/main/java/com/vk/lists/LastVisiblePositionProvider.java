package com.vk.lists;

public interface LastVisiblePositionProvider {

    /**
     * Returns the adapter position of the last visible row.
     */
    int getLastVisiblePosition();
}
