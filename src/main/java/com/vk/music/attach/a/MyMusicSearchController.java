/*
 * Search screen over the user's music that shows MusicSearchResultsLoader results as one merged
 * list: matching tracks, a header, other tracks and a load-more footer. onCreate gets the loader
 * fragment from the host and onDestroy removes it. The instance is retained, so adapters built
 * once in onPrepareView serve later views. The loader reports through the Callback methods, and
 * updateContent picks the shown adapter: placeholder while waiting, retry on error, text when
 * empty, otherwise the merged list. Back, the search icon, clear and an emptied query all close
 * the host; back and the search icon first store a collapsed Search state.
 */
package com.vk.music.attach.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.common.functions.F1;
import com.vk.common.functions.VoidF;
import com.vk.core.util.CollectionUtils;
import com.vk.lists.MergedAdapter;
import com.vk.music.attach.loader.MusicSearchResultsLoader;
import com.vk.music.attach.state.Search;
import com.vk.music.dto.MusicSearchResult;
import com.vk.music.player.PlayerModel;
import com.vk.music.ui.track.adapters.MusicSelectableTrackAdapter;
import com.vk.music.view.v.ViewAdapter;

public final class MyMusicSearchController extends SearchController implements MusicSearchResultsLoader.Callback {

    /**
     * Candidates that updateContent and retrySearch put on the host; mergedAdapter joins tracks,
     * header, playlists and footer, and the rest are single rows.
     */
    ViewAdapter errorAdapter;
    MusicSelectableTrackAdapter tracksAdapter;
    MusicSelectableTrackAdapter playlistsAdapter;
    ViewAdapter headerAdapter;
    ViewAdapter footerAdapter;
    ViewAdapter noResultsAdapter;
    ViewAdapter emptyAdapter;
    /**
     * Null after onDestroy.
     */
    MusicSearchResultsLoader loader;
    MergedAdapter mergedAdapter;
    /**
     * Returned by bindPlayer for both track adapters and kept so onViewDestroyed can remove the
     * same instance from the player model.
     */
    PlayerModel.ModelListener playerListener;

    /**
     * Compares with the host's current adapter before each setAdapter, so an unchanged choice is
     * not set again.
     */
    private void updateContent() {
        final MusicSearchResult data = loader.getResult();
        // A null result with no error means loading is still under way; a null result with an
        // error stops the refresh spinner and shows retry.
        if(data == null) {
            if (loader.getError() == null) {
                //waiting for data
                if (getAttachHost().getAdapter() != emptyAdapter) {
                    getAttachHost().setAdapter(emptyAdapter);
                }
            } else {
                getAttachHost().setRefreshing(false);
                if (getAttachHost().getAdapter() != errorAdapter) {
                    getAttachHost().setAdapter(errorAdapter);
                }
            }
            return;
        }
        getAttachHost().setRefreshing(false);
        // Click listeners are rebuilt from the current lists on every update, before the empty
        // check, so they match the latest result.
        playlistsAdapter.setClickListener(getAttachHost().createClickListener(data.getOtherTracks()));
        tracksAdapter.setClickListener(getAttachHost().createClickListener(data.getTracks()));
        if(data.isEmpty()) {
            if (getAttachHost().getAdapter() != noResultsAdapter) {
                getAttachHost().setAdapter(noResultsAdapter);
            }
        } else {
            // For example, the first page of a longer result keeps the footer shown; once
            // canLoadMore is false it hides.
            footerAdapter.setVisible(loader.canLoadMore());
            tracksAdapter.setItems(data.getTracks());

            // The header appears only when otherTracks is non-empty, so a result with tracks alone
            // has no header row.
            headerAdapter.setVisible(!CollectionUtils.isEmpty(data.getOtherTracks()));
            playlistsAdapter.setItems(data.getOtherTracks());

            if (getAttachHost().getAdapter() != mergedAdapter) {
                getAttachHost().setAdapter(mergedAdapter);
            }

        }
    }

    private void retrySearch() {
        // The placeholder replaces the retry row at once; the reload's outcome then comes back
        // through onResultChanged or onLoadingFailed.
        getAttachHost().setAdapter(emptyAdapter);
        loader.reload();
    }

    @Override
    public boolean onBackPressed() {
        // Stores a collapsed Search state before closing, and returns true so the back press
        // counts as handled.
        Bundle bundle = new Bundle();
        bundle.putBoolean("Search.expanded", false);
        getAttachHost().putState(Search.class, bundle);
        closeHost();
        return true;
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        // Asks for the next page only while one exists, so repeated scroll-end events past the
        // last page do nothing.
        if(loader.canLoadMore()) {
            loader.loadMore();
        }
    }

    @Override
    protected void onSearchClicked() {
        super.onSearchClicked();

        Bundle bundle = new Bundle();
        bundle.putBoolean("Search.expanded", false);
        getAttachHost().putState(Search.class, bundle);
        closeHost();
    }

    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        loader.reload();
    }

    @Override
    protected void onClearClicked() {
        super.onClearClicked();
        closeHost();
    }

    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
        loader.removeListener(this);

        getAttachHost().getPlayerModel().removeModelListener(playerListener);
    }

    /**
     * Called for a new query: the placeholder shows, the query goes to the loader and a reload
     * starts.
     */
    @Override
    protected void performSearch() {
        getAttachHost().setAdapter(emptyAdapter);
        loader.setQuery(getQuery());
        loader.reload();
    }

    @Override
    protected void onQueryCleared() {
        closeHost();
    }

    @Override
    public void onResultChanged(@NonNull final MusicSearchResultsLoader loader) {
        updateContent();
    }

    /**
     * Appends a page to both lists instead of replacing them and skips empty lists; updateContent
     * is not called, so the shown adapter stays the same.
     */
    @Override
    public void onMoreResultsLoaded(@NonNull final MusicSearchResultsLoader loader, @NonNull final MusicSearchResult result) {
        if(!CollectionUtils.isEmpty(result.getTracks())) {
            tracksAdapter.addItems(result.getTracks());
        }
        if(!CollectionUtils.isEmpty(result.getOtherTracks())) {
            playlistsAdapter.addItems(result.getOtherTracks());
        }
        footerAdapter.setVisible(loader.canLoadMore());
    }

    @Override
    public void onLoadingFailed(@NonNull final MusicSearchResultsLoader loader, @NonNull final String query) {
        updateContent();
    }

    @Override
    public void onLoadMoreFailed(@NonNull final MusicSearchResultsLoader loader, @NonNull final String query) {
    }

    @Override
    protected void onPrepareView(@Nullable Bundle savedInstanceState) {
        super.onPrepareView(savedInstanceState);
        // Adapters are built only once per retained instance; on a later view only host views, the
        // player listener and the loader listener are set again.
        if(mergedAdapter == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());

            loader.getResult();

            // Ids 2 and 3 for the track lists, with 1 for the header and 4 for the footer, keep
            // the four merged parts apart.
            tracksAdapter = MusicAdapterHelper.createSelectableAdapter(inflater, getAttachHost(), 2, getAttachHost().getPlayerModel(), null);
            headerAdapter = new ViewAdapter(new F1<View, ViewGroup>() {
                @Override
                public View apply(final ViewGroup parent) {
                    final TextView view = (TextView) inflater.inflate(2131559260, parent, false);
                    view.setText(2131888040);
                    return view;
                }
            }, 1);
            playlistsAdapter = MusicAdapterHelper.createSelectableAdapter(inflater, getAttachHost(), 3, getAttachHost().getPlayerModel(), null);
            footerAdapter = MusicAdapterHelper.createFooterAdapter(inflater, 4);
            errorAdapter = MusicAdapterHelper.createRetryAdapter(inflater, new VoidF() {
                @Override
                public void f() {
                    retrySearch();
                }
            });

            noResultsAdapter = MusicAdapterHelper.createTextAdapter(inflater, 2131886824);
            emptyAdapter = MusicAdapterHelper.createPlaceholderAdapter(inflater);

            mergedAdapter = MergedAdapter.create(tracksAdapter, headerAdapter, playlistsAdapter, footerAdapter);

            // Set before the adapter is first given to the host, since RecyclerView refuses this
            // change once observers are registered.
            mergedAdapter.setHasStableIds(true);
        }

        getAttachHost().getSearchIcon().setImageResource(2131231606);
        getAttachHost().getSearchIcon().setContentDescription(getContext().getString(2131886138));
        getAttachHost().getCloseButton().setImageResource(2131233127);
        getAttachHost().getEmptyView().setVisibility(View.GONE);
        getAttachHost().getSearchField().setVisibility(View.VISIBLE);
        getAttachHost().getSearchField().setHint(2131888061);
        // Bound on each view creation and removed in onViewDestroyed, so each view has one
        // listener.
        playerListener = getAttachHost().bindPlayer(tracksAdapter, playlistsAdapter);
        getAttachHost().getPlayerModel().addModelListener(playerListener);

        loader.setQuery(getQuery());
        // Added per view and removed in onViewDestroyed; the updateContent call that follows shows
        // whatever the loader already holds.
        loader.addListener(this);

        updateContent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate therefore runs once per instance, so a single loader is obtained across
        // configuration changes.
        setRetainInstance(true);

        // The host's current selection count goes into the loader's arguments.
        loader = getAttachHost().obtainFragment(MusicSearchResultsLoader.class, MusicSearchResultsLoader.createArgs(getAttachHost().getSelectionCount()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader = null;
        getAttachHost().removeFragment(MusicSearchResultsLoader.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when no result is held, including after an error, so a retained screen with
        // results does not reload when it starts again.
        if (loader.getResult() == null) {
            loader.reload();
        }
    }

}
