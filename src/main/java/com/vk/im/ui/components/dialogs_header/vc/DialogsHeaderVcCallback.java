/*
 * User actions from the dialogs header: search, avatar, settings and back taps, a tapped profile
 * and a newly chosen dialogs filter.
 */
package com.vk.im.ui.components.dialogs_header.vc;

import com.vk.im.engine.models.Profile;
import com.vk.im.engine.models.dialogs.DialogsFilter;

public interface DialogsHeaderVcCallback {
    void onSearchClick();

    void onAvatarClick();

    void onSettingsClick();

    void onBackClick();

    void onProfileClick(Profile profile);

    void onFilterChanged(DialogsFilter filter);
}
