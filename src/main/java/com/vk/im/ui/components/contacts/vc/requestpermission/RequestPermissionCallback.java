/*
 * Hooks for asking for a permission and for closing the prompt.
 */
package com.vk.im.ui.components.contacts.vc.requestpermission;

public interface RequestPermissionCallback
{
    void requestPermission();
    void onClose();
}
