/*
 * Reached through ImRootBridge.getUsersUpdateBridge, taking a whole batch in one call.
 */
package com.vk.im.ui.p;

import android.util.SparseArray;

import com.vk.im.engine.models.users.User;

/**
 * Pushes a batch of users keyed by user id.
 */
public interface ImUsersUpdateBridge {
    void updateUsers(SparseArray<User> users);
}
