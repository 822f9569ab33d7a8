/*
 * Outward hooks of the dialogs list: empty-list and retry notices, filter changes with their
 * source or as a plain selection, loading and refreshing flags, and dialog click, open and menu
 * events. The open and menu events also carry profile info.
 */
package com.vk.im.ui.components.dialogs_list;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.reporters.DialogsFilterChangeSource;

public interface DialogsListCallback {

    void onListEmpty();

    void onFilterChanged(DialogsFilter filter, DialogsFilterChangeSource src);

    void onFilterSelected(DialogsFilter filter);

    void onRetry();

    void setLoading(boolean isLoading);

    void setRefreshing(boolean isRefreshing);

    void onDialogOpened(Dialog dialog, ProfilesSimpleInfo info);

    void onDialogClick(Dialog dialog);

    void onDialogMenuOpened(Dialog dialog, ProfilesSimpleInfo info);

}
