/*
 * Presenter-side contract shared by the entry lists. It receives fragment lifecycle, scroll,
 * back-press and menu-action events. It fills a ListDataSet of PostDisplayItem rows from entries
 * that are added, prepended or shown. It answers what the view asks about preloading, headers,
 * hiding, refresh and autoplay. It is also a web cache provider and an on-screen time callback.
 * EntriesListContractDefaults holds static versions of the stock behavior, and each takes the
 * contract as its first argument.
 */
package com.vk.newsfeed.contracts;

import android.content.res.Configuration;
import android.os.Bundle;

import com.vk.articles.preload.WebCacheProvider;
import com.vk.core.fragments.FragmentImpl;
import com.vk.core.ui.tracking.visibility.recycler.OnScreenTimeChecker;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.libvideo.autoplay.AutoPlay;
import com.vk.lists.ListDataSet;
import com.vtosters.lite.ui.posts.PostDisplayItem;

import java.util.List;

public interface EntriesListContract extends WebCacheProvider, OnScreenTimeChecker.Callback<Object> {

    void onDataSetChanged(boolean start);

    boolean isPreloadEnabled();

    boolean isHeaderVisible();

    boolean shouldShowEntry(NewsEntry entry);

    String getRef();

    /**
     * addEntries takes a List of NewsEntry exactly. prependEntries and showEntries accept lists of
     * any NewsEntry subtype, and showEntries also takes the ref the entries are shown under.
     */
    void addEntries(List<NewsEntry> entries);

    void prependEntries(List<? extends NewsEntry> entries);

    void showEntries(List<? extends NewsEntry> entries, String ref);

    void refresh();

    void restoreState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onFragmentAttached(FragmentImpl fragmentImpl);

    void onFragmentDetached(FragmentImpl fragmentImpl);

    void onFragmentShown(FragmentImpl fragmentImpl);

    void onDestroy();

    void onDestroyView();

    ListDataSet<PostDisplayItem> getDataSet();

    /** The ref of the screen the list's entries are opened from (null: the list's own ref). */
    String getSourceRef();

    /** Where an entry's menu is opened from, for its actions' reports. */
    String getActionsSource();

    boolean canHideEntry(NewsEntry entry);

    /** Which actions an entry's menu offers beyond the entry's own (NewsEntryActionsMenuBuilder's flags). */
    int getMenuFlags();

    void onActionSelected(FragmentImpl fragment, int actionId, NewsEntry entry);

    void onNavigationClick(FragmentImpl fragment);

    void onScrolled(int dx, int dy);

    boolean handleBackPressed();

    void onViewPaused(FragmentImpl fragment);

    void onViewResumed(FragmentImpl fragment);

    /**
     * Gets the row position together with the entry to open.
     */
    void openEntry(FragmentImpl fragmentImpl, int position, NewsEntry extra);

    void notifyItemRangeChanged(int startIndex, int endIndex);

    AutoPlay getAutoPlay(int position);

    String getTitle();

    boolean isRefreshEnabled();

    final class EntriesListContractDefaults {
        /**
         * The stock version ignores start and does nothing.
         */
        public static void onDataSetChanged(EntriesListContract contract, boolean start) {
        }

        /**
         * The stock answers here and below are false: no preloading, no header, and entries are
         * not shown or removable.
         */
        public static boolean isPreloadEnabled(EntriesListContract contract) {
            return false;
        }

        public static boolean isHeaderVisible(EntriesListContract contract) {
            return false;
        }

        public static boolean shouldShowEntry(EntriesListContract contract, NewsEntry entry) {
            return false;
        }

        public static boolean canRemoveEntry(EntriesListContract contract, NewsEntry entry) {
            return false;
        }

        /**
         * Refresh is the only flag here that defaults to true.
         */
        public static boolean isRefreshEnabled(EntriesListContract contract) {
            return true;
        }

        // Default-argument bridge: bit 1 of the mask means "start" was omitted.
        public static void onDataSetChanged$default(EntriesListContract contract, boolean start, int _flags, Object handler) {
            // A null handler is the only supported case. An omitted start becomes false, so mask 1
            // with start true still passes false, while mask 0 passes start as given. Any non-null
            // handler throws.
            if (handler == null) {
                contract.onDataSetChanged((_flags & 1) != 0 ? false : start);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onDataSetChanged");
        }

        public static void onScreenTimeUpdated(EntriesListContract contract, Object item, long inScreenTime, long totalDisplayTime) {
            // Forwards to OnScreenTimeChecker.Callback's stock behavior, passing the contract as
            // the callback.
            OnScreenTimeChecker.Callback.DefaultImpls.onScreenTimeUpdated(contract, item, inScreenTime, totalDisplayTime);
        }
    }
}
