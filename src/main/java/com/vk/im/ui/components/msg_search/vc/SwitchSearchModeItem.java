package com.vk.im.ui.components.msg_search.vc;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.SearchMode;

/**
 * An immutable search list row pairing a query string with a SearchMode. Both are returned
 * unchanged by the getters, and the id comes from the shared default.
 */
public final class SwitchSearchModeItem implements MsgSearchListItem
{
    @NonNull
    private final String query;

    @NonNull
    private final SearchMode searchMode;

    public SwitchSearchModeItem(@NonNull String query, @NonNull SearchMode searchMode)
    {
        this.query = query;
        this.searchMode = searchMode;
    }

    @NonNull
    public SearchMode getSearchMode()
    {
        return searchMode;
    }

    @NonNull
    public String getQuery()
    {
        return query;
    }

    @Override
    public int getItemId()
    {
        return MsgSearchListItem.DefaultImpls.getItemId(this);
    }
}
