/*
 * View-side contract for an entry list. It draws the rows and reports positions, visibility,
 * scroll and loading state back to the presenter. It runs actions posted now or after a delay,
 * holds Disposables, and controls progress, swipe, refresh and row animations. It scrolls to given
 * positions and opens entries or their comments. It also supplies selector bounds to
 * UsableRecyclerView and listens for BaseNewsEntryHolder's entry actions.
 */
package com.vk.newsfeed.contracts;

import com.vk.articles.preload.WebCacheRecyclerViewHelper;
import com.vk.dto.newsfeed.entries.Html5Entry;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.lists.PaginationHelper;
import com.vk.newsfeed.holders.BaseNewsEntryHolder;
import com.vtosters.lite.ui.posts.PostDisplayContext;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import me.grishka.appkit.views.UsableRecyclerView;

public interface EntriesListView extends UsableRecyclerView.SelectorBoundsProvider, BaseNewsEntryHolder.EntryActionListener {

    void setTitle(CharSequence title);

    void reloadData();

    void clearCache();

    void resetScroll();

    void setSelectedPosition(int pos);

    void setSwipeEnabled(boolean enabled);

    void setRefreshEnabled(boolean enabled);

    int getVisibleCount();

    void postAction(Function0<Unit> action);

    void postActionDelayed(Function0<Unit> action, long delayMs);

    /**
     * Holds a Disposable for the view to keep alongside its own.
     */
    void addDisposable(Disposable disposable);

    void showHtml5Entry(Html5Entry entry);

    void unbindWebCacheHelper(WebCacheRecyclerViewHelper helper);

    void bindWebCacheHelper(WebCacheRecyclerViewHelper helper);

    /**
     * Builds the list's pagination from a builder the presenter prepares.
     */
    PaginationHelper createPagination(PaginationHelper.Builder builder);

    void onDataLoaded();

    void hideProgress();

    int getColumnCount();

    PostDisplayContext getPostContext();

    void showProgress();

    boolean isLoadingMore();

    boolean isEmptyState();

    String getRef();

    int getOffset();

    void onItemRangeInserted(int position, int itemCount);

    void onItemRangeRemoved(int position, int itemCount);

    void onEntryUpdated2(NewsEntry entry);

    void onEntryAdded(NewsEntry entry);

    NewsEntry getCurrentEntry();

    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    /**
     * The rows above the entries. addHeaderOffset adds this count to turn an entry index into a
     * row.
     */
    int getHeaderCount();

    int getEntryIndex(int position);

    void refreshAll();

    boolean isVisibleToUser();

    /** Where the list's own rows start in the list's adapter (0 unless merged with others). */
    int getAdapterOffset();

    int getFirstItemTop();

    int getFirstCompletelyVisiblePosition();

    void enableItemAnimations(boolean enable);

    /** Turns the row animations off, then runs block once those running have ended. */
    void disableItemAnimations(Function0<Unit> block);

    /**
     * Both scroll methods take a row position plus a pixel offset. The first one also keeps the
     * row above the keyboard.
     */
    void scrollToPositionAboveKeyboard(int position, int offset);

    void scrollToPositionWithOffset(int position, int offset);

    void ignoreEntry(NewsEntry entry);

    void onEntryShown(NewsEntry entry);

    /** Runs callback once, now if the list is resumed, else when it is. */
    void setOnResumeCallback(Function0<Unit> callback);

    void openEntry(NewsEntry entry);

    void openEntryComments(NewsEntry entry);

    /**
     * Static helper shared by implementations of the view.
     */
    final class EntriesListExtendedContractDefaults {
        /**
         * For example, with 2 header rows, entry index 3 maps to row 5.
         */
        public static int addHeaderOffset(EntriesListView view, int index) {
            return index + view.getHeaderCount();
        }
    }
}
