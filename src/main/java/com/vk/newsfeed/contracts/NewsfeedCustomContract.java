/*
 * Custom feed view that takes its header height, query and page index, and can reload.
 */
package com.vk.newsfeed.contracts;

public interface NewsfeedCustomContract extends EntriesListView {

    void setHeaderHeight(int headerHeight);

    void setCustomQuery(String query);

    void setPageIndex(int pageIndex);

    void reloadCustomFeed();

}
