/*
 * Receives dialogs header events: clicks on a profile, the header, search or sync state, and
 * filter changes.
 */
package com.vk.im.ui.q.f;

import com.vk.im.engine.models.Profile;
import com.vk.im.engine.models.dialogs.DialogsFilter;

public interface DialogsHeaderCallback {
    void onProfileClick(Profile profile);

    void onHeaderClick();

    void onSearchClick();

    void onFilterChanged(DialogsFilter dialogsFilter);

    void onSyncStateClick();
}
