/*
 * View for the discover feed that also reports and sets its selected tab.
 */
package com.vk.newsfeed.contracts;

import com.vk.navigation.ScrolledToTop;

public interface DiscoverFeedView extends EntriesListView, ScrolledToTop {

    int getSelectedTab();

    void setSelectedTab(int tab);

}
