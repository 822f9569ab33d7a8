/*
 * News search view that can also show, hide, fill and clear its list of recent queries.
 */
package com.vk.newsfeed.contracts;

import com.vk.dto.discover.RecentSearchQuery;

import java.util.List;

public interface NewsSearchContract extends EntriesListView {

    void showRecentSearches();

    void hideRecentSearches();

    void setRecentSearches(List<RecentSearchQuery> value);

    void clearRecentSearches();

}
