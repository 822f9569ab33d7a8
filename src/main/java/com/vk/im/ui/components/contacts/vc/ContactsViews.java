/*
 * Names the views the contacts screen can show, as plain constants with no data.
 */
package com.vk.im.ui.components.contacts.vc;

public enum ContactsViews
{
    DEFAULT,
    CONTACTS,
    HINTS,
    NEW_USERS,
    BIRTHDAYS,
    REQUEST_PERMISSION,
    EMPTY,
    DIALOGS_NO_CONTACTS,
    DIALOGS_HAS_CONTACTS,
    CREATE_CHAT,
    CREATE_CASPER_CHAT,
    INVITE,
    SHARE,
    SELECTION_PREVIEW
}
