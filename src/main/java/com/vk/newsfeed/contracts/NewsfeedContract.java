package com.vk.newsfeed.contracts;

import com.vk.dto.common.data.UserNotification;
import com.vk.dto.newsfeed.SituationalSuggest;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.navigation.ScrolledToTop;
import com.vk.stories.events.StoryAppUpdateEvent;
import com.vtosters.lite.NewsfeedList;

import java.util.ArrayList;
import java.util.List;

/**
 * Main newsfeed view, also scrollable to top.
 */
public interface NewsfeedContract extends EntriesListView, ScrolledToTop {

    void onLoadFinished();

    void setBadgeCount(int count);

    void setScrollPosition(int position);

    void setSortOrder(int order);

    /**
     * append true adds to the shown items; false replaces them.
     */
    void setNewsfeedItems(List<? extends NewsfeedList> entry, boolean append);

    void setStoryEntries(List<? extends StoryEntry> entry);

    void setStories(ArrayList<StoriesContainer> entries);

    void setNotifications(List<? extends UserNotification> notifications);

    void showSkeleton();

    void hideSkeleton();

    void showSuggest(SituationalSuggest situationalSuggest);

    /**
     * order sets where the notification appears among shown items.
     */
    void showNotification(UserNotification notification, long order);

    void showEmptyState();

    void hideEmptyState();

    void showStoriesBar();

    void hideStories();

    void showOnboarding();

    void showStoriesResponse(GetStoriesResponse response);

    void showStories();

    void onStoryAppUpdated(StoryAppUpdateEvent event);

    /**
     * y is the top inset in pixels applied above the list.
     */
    void setTopPadding(int y);

    void onLoadStart();

    /**
     * True when the feed has no entries to show.
     */
    boolean isFeedEmpty();

    String getSectionTitle();

    /** The list's first visible row (counted with the rows above the entries). */
    int getVisiblePosition();

    /** The first visible row when the list was last scrolled (0: at the top). */
    int getFirstScrollPosition();

    /** True until the feed's first page is shown. */
    boolean isInitialLoading();

    /** True while the list is scrolled to its top. */
    boolean isOnTop();

    /** Keeps a row to scroll back to when the feed is shown again. */
    void saveScrollPosition(int position);

    /** Drops the shown entries (a kept fresh page takes their place later). */
    void clearEntries();

    /** Loads the feed's first page again. */
    void refresh();


}
