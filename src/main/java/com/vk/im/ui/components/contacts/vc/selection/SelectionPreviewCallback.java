/*
 * Tells the listener which profile was removed from the selection preview.
 */
package com.vk.im.ui.components.contacts.vc.selection;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.Profile;

public interface SelectionPreviewCallback
{
    void onProfileRemoved(@NonNull Profile profile);
}
