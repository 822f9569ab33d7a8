/*
 * Hooks for the no-contacts view: a sync click and a permission request.
 */
package com.vk.im.ui.components.contacts.vc.nocontacts;

public interface NoContactsCallback
{
    void onSyncClick();

    void requestPermission();
}
