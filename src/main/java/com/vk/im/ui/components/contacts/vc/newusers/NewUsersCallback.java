/*
 * Two hooks, each handed a non-null list of profiles: one for new users added, one for new users
 * selected.
 */
package com.vk.im.ui.components.contacts.vc.newusers;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.Profile;

import java.util.List;

public interface NewUsersCallback
{
    void onNewUsersAdded(@NonNull List<? extends Profile> profiles);
    void onNewUsersSelected(@NonNull List<? extends Profile> profiles);
}
