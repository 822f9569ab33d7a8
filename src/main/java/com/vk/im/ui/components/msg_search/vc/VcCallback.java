/*
 * Callbacks from the search view to its owner. Some methods report events: mode switches, dialog
 * selection and clicks, hiding with a HideReason, query edits, searches, submits, clearing and
 * retry. Others are boolean queries the view asks, about back handling, loading more peers or
 * messages, active search and further results.
 */
package com.vk.im.ui.components.msg_search.vc;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.SearchMode;
import com.vk.im.engine.models.dialogs.Dialog;

public interface VcCallback
{
    void onSearchModeChanged(@NonNull SearchMode which);

    /**
     * The count is given both before and after the change, for example 0 and 1 when the first
     * dialog is selected.
     */
    void onDialogSelected(@NonNull Dialog dialog, int selectionCountBefore,
            int selectionCountAfter);

    void onDialogClicked(@NonNull Dialog dialog, @NonNull ProfilesSimpleInfo profiles, int selectionCount);

    void onHide(@NonNull HideReason reason);

    boolean canHandleBack();

    /**
     * autoOpen is passed through with the query and mode, and its use is up to the implementer.
     */
    void onSearch(@NonNull CharSequence query, @NonNull SearchMode searchMode, boolean autoOpen);

    void onQueryChanged(@NonNull CharSequence query, @NonNull SearchMode searchMode);

    /**
     * On search result item click.
     *
     * @param item       model
     * @param searchMode search mode
     */
    void onItemClicked(@NonNull Object item, @NonNull SearchMode searchMode, int position);

    /**
     * A found message clicked: its dialog, the message's id and the row's position.
     */
    void onItemClicked(@NonNull Dialog dialog, int msgVkId, int position);

    boolean canLoadMorePeers();

    boolean canLoadMoreMessages();

    boolean isSearchActive();

    void onSearchSubmitted(@NonNull String query);

    void onClearSearch();

    boolean hasMoreResults();

    void onRetry();
}
