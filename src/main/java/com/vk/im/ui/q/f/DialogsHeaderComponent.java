package com.vk.im.ui.q.f;

import com.vk.im.engine.models.dialogs.DialogsFilter;

/**
 * What the dialogs header offers its screen: show it, its filter, the refreshing mark, the engine's events.
 */
public interface DialogsHeaderComponent {
    void showHeader();

    void applyFilter(DialogsFilter filter);

    void setRefreshing(boolean refreshing);

    void observeEvents();
}
