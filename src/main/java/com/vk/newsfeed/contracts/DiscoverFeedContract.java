/*
 * Presenter for the discover feed, paging DiscoverItemsContainer results. addEntry adds a single
 * news entry.
 */
package com.vk.newsfeed.contracts;

import com.vk.discover.DiscoverItemsContainer;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.lists.PaginationHelper;

public interface DiscoverFeedContract extends EntriesListContract, PaginationHelper.RequestProvider<DiscoverItemsContainer> {

    void addEntry(NewsEntry entry);

}
