/*
 * Lists the contact list orderings, each with a fixed integer id.
 */
package com.vk.im.ui.components.contacts;

public enum SortOrder
{
    BY_ONLINE(0),
    BY_HINTS(1),
    BY_NAME(2);

    private final int id;

    SortOrder(int id)
    {
        this.id = id;
    }
}
