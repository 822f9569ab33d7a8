/*
 * Drives a playlist search screen that keeps a PlaylistSearchResultsLoader taken from the attach
 * host in onCreate and removed in onDestroy, and listens to it between onPrepareView and
 * onViewDestroyed. Each loader callback or local action picks which adapter the host shows:
 * loading, error, empty, or a merged list of the results. The merged list receives the loader's
 * full result in updateAdapter, and later pages are appended in onResultsLoaded. Clicking a
 * playlist either shows a toast or opens PlaylistMusicController, redirecting a followed copy to
 * its original. Back and the search button collapse the Search state and close the host, while
 * clear closes it directly.
 */
package com.vk.music.attach.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.ui.IdClickListener;
import com.vk.core.util.CollectionUtils;
import com.vk.core.util.KeyboardUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.music.MusicDynamicRestriction;
import com.vk.dto.music.Playlist;
import com.vk.dto.music.PlaylistLink;
import com.vk.lists.MergedAdapter;
import com.vk.music.R;
import com.vk.music.attach.loader.PlaylistSearchResultsLoader;
import com.vk.music.attach.state.Search;
import com.vk.music.dto.PlaylistSearchResult;
import com.vk.music.m.m.PlaylistAdapter;
import com.vk.music.view.v.ViewAdapter;

/**
 * Screen to search playlists
 */
public final class PlaylistsSearchController extends SearchController
        implements PlaylistSearchResultsLoader.Listener {

    /**
     * Shows the results in a fixed order: playlistsAdapter, the header, otherPlaylistsAdapter,
     * then the load-more footer; it stays null until the first onPrepareView, which uses that as
     * the sign to build every adapter.
     */
    MergedAdapter mergedAdapter;
    PlaylistAdapter playlistsAdapter;
    ViewAdapter otherPlaylistsHeaderAdapter;
    PlaylistAdapter otherPlaylistsAdapter;
    ViewAdapter loadMoreAdapter;
    PlaylistSearchResultsLoader resultsLoader;

    /**
     * These three are never part of mergedAdapter; each replaces the whole list as the host
     * adapter.
     */
    ViewAdapter loadingAdapter;
    ViewAdapter errorAdapter;
    ViewAdapter emptyAdapter;

    /**
     * Chooses the host adapter from loader state: no result and no error gives loading, an error
     * without a result gives the error view, an empty result gives the empty view, and anything
     * else fills and shows mergedAdapter; setAdapter is only called when the choice differs from
     * the current adapter.
     */
    private void updateAdapter() {
        PlaylistSearchResult result = resultsLoader.getResult();
        if (result == null) {
            if (resultsLoader.getError() == null) {
                if (getAttachHost().getAdapter() != loadingAdapter) {
                    getAttachHost().setAdapter(loadingAdapter);
                }
            } else {
                getAttachHost().setRefreshing(false);
                if (getAttachHost().getAdapter() != errorAdapter) {
                    getAttachHost().setAdapter(errorAdapter);
                }
            }
        } else {
            // Ends a pull-to-refresh once some result exists; an error ends it above.
            getAttachHost().setRefreshing(false);

            if (result.isEmpty()) {
                if (getAttachHost().getAdapter() != emptyAdapter) {
                    getAttachHost().setAdapter(emptyAdapter);
                }
            } else {
                // The footer is visible only while the loader reports further pages.
                loadMoreAdapter.setVisible(resultsLoader.canLoadMore());
                // setItems loads the loader's current result wholesale, whereas onResultsLoaded
                // appends each page as it arrives.
                playlistsAdapter.setItems(result.getPlaylists());
                otherPlaylistsHeaderAdapter.setVisible(!CollectionUtils.isEmpty(result.getOtherPlaylists()));
                otherPlaylistsAdapter.setItems(result.getOtherPlaylists());

                if (getAttachHost().getAdapter() != mergedAdapter) {
                    getAttachHost().setAdapter(mergedAdapter);
                }
            }
        }
    }

    @NonNull
    private PlaylistAdapter createPlaylistAdapter() {
        // Both result sections use this adapter with the host owner id. A click is handled in
        // order: a null item does nothing; a restricted playlist shows its restriction title, or a
        // deleted or unavailable message when it has none; a playlist owned by the host owner
        // shows an already-added message; only the rest are opened.
        return new PlaylistAdapter(
                new IdClickListener.Simple<Playlist>() {
                    @Override
                    public void onIdClick(int id, Playlist playlist) {
                        if (playlist == null) {
                            return;
                        }
                        if (playlist.restricted) {
                            MusicDynamicRestriction restriction = playlist.restriction;
                            if (restriction != null) {
                                ToastUtils.showToast(restriction.title);
                            } else {
                                ToastUtils.showToast(
                                        playlist.isDeleted()
                                                ? R.string.music_playlist_is_not_available_deleted
                                                : R.string.music_playlist_is_not_available_665);
                            }
                            return;
                        }
                        if (playlist.ownerId == getAttachHost().getOwnerId().longValue()) {
                            ToastUtils.showToast(R.string.music_playlist_is_already_added);
                            return;
                        }
                        openPlaylist(playlist);
                    }
                },
                R.layout.music_track_playlist_item, true,
                getAttachHost().getOwnerId().longValue());
    }

    /**
     * Retry path for the error view's button: shows loading and reloads with the query already
     * held by the loader.
     */
    private void resetSearch() {
        getAttachHost().setAdapter(loadingAdapter);
        resultsLoader.load();
    }

    private void openPlaylist(@NonNull Playlist playlist) {
        // A followed copy is opened as its original, keeping a link to the copy
        if (playlist.original != null) {
            // The id, owner and key changes go onto playlistTmp, so the clicked item's own fields
            // are not reassigned. For a copy with id 5 and owner 10 whose original is id 1 and
            // owner 20, the opened playlist has id 1, owner 20 and followed (5, 10).
            Playlist playlistTmp = new Playlist(playlist);
            playlistTmp.id = playlist.original.getId();
            playlistTmp.ownerId = playlist.original.getOwnerId();
            playlistTmp.accessKey = playlist.original.getAccessKey();
            playlistTmp.original = null;
            playlistTmp.isFollowing = true;
            // followed keeps the id and owner of the followed copy after id and ownerId are
            // switched to the original's.
            playlistTmp.followed = new PlaylistLink(playlist.id, playlist.ownerId, playlist.accessKey);
            playlist = playlistTmp;
        }

        Bundle args = new Bundle();
        args.putParcelable("PlaylistMusicController.arg.playlist", playlist);
        openScreen(PlaylistMusicController.class, args);
    }

    /**
     * Returns true so back is consumed here; the Search state is stored as collapsed before the
     * host closes.
     */
    @Override
    public boolean onBackPressed() {
        Bundle args = new Bundle();
        args.putBoolean("Search.expanded", false);
        getAttachHost().putState(Search.class, args);
        closeHost();
        return true;
    }

    /**
     * Asks for the next page only when the loader says one exists, so repeated scroll triggers at
     * the end do nothing.
     */
    @Override
    protected void onLoadMore() {
        super.onLoadMore();

        if (resultsLoader.canLoadMore()) {
            resultsLoader.loadMore();
        }
    }

    @Override
    protected void onSearchClicked() {
        super.onSearchClicked();

        Bundle args = new Bundle();
        args.putBoolean("Search.expanded", false);
        getAttachHost().putState(Search.class, args);
        closeHost();
    }

    /**
     * The refresh indicator is turned off in updateAdapter once a result or an error is present.
     */
    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        resultsLoader.load();
    }

    @Override
    protected void onClearClicked() {
        super.onClearClicked();
        closeHost();
    }

    /**
     * Matches addListener in onPrepareView, because the retained controller and loader outlive the
     * view and must stop calling into it.
     */
    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
        resultsLoader.removeListener(this);
    }

    /**
     * The query is set before load so that the request uses it, and loading is shown first so that
     * old results are not visible meanwhile.
     */
    @Override
    protected void performSearch() {
        getAttachHost().setAdapter(loadingAdapter);
        resultsLoader.setQuery(getQuery());
        resultsLoader.load();
    }

    @Override
    protected void onQueryCleared() {
        closeHost();
    }

    /**
     * At this point a load with no result or error yet leads to the loading view.
     */
    @Override
    public void onLoadingStarted(@NonNull PlaylistSearchResultsLoader loader) {
        updateAdapter();
    }

    /**
     * Appends only non-empty page lists and refreshes the footer; it does not switch the host
     * adapter.
     */
    @Override
    public void onResultsLoaded(@NonNull PlaylistSearchResultsLoader loader,
            @NonNull PlaylistSearchResult result) {
        if (!CollectionUtils.isEmpty(result.getPlaylists())) {
            playlistsAdapter.addItems(result.getPlaylists());
        }
        if (!CollectionUtils.isEmpty(result.getOtherPlaylists())) {
            otherPlaylistsAdapter.addItems(result.getOtherPlaylists());
        }
        loadMoreAdapter.setVisible(loader.canLoadMore());
    }

    @Override
    public void onLoadingError(@NonNull PlaylistSearchResultsLoader loader,
            @NonNull String error) {
        updateAdapter();
    }

    /**
     * A cancelled load leaves the current adapter as it is.
     */
    @Override
    public void onLoadingCancelled(@NonNull PlaylistSearchResultsLoader loader,
            @NonNull String error) { }

    @Override
    protected void onPrepareView(@Nullable Bundle saved) {
        super.onPrepareView(saved);

        // Built only once per controller instance; since the instance is retained, a recreated
        // view reuses these adapters and their items.
        if (mergedAdapter == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            mergedAdapter = new MergedAdapter();
            mergedAdapter.setHasStableIds(true);

            playlistsAdapter = createPlaylistAdapter();
            mergedAdapter.addAdapter(playlistsAdapter);

            // Header above otherPlaylistsAdapter; updateAdapter shows it only when that list is
            // non-empty.
            otherPlaylistsHeaderAdapter = new ViewAdapter(
                    (ViewGroup parent) -> {
                        TextView view = (TextView) inflater.inflate(
                                R.layout.music_header, parent, false);
                        view.setText(R.string.music_my_playlists);
                        return view;
                    },
                    1);
            mergedAdapter.addAdapter(otherPlaylistsHeaderAdapter);

            otherPlaylistsAdapter = createPlaylistAdapter();
            mergedAdapter.addAdapter(otherPlaylistsAdapter);

            loadMoreAdapter = new ViewAdapter(inflater, R.layout.music_load_more, 2);
            mergedAdapter.addAdapter(loadMoreAdapter);

            // The error view reuses the empty-attach layout, and its cancel button retries through
            // resetSearch.
            errorAdapter = new ViewAdapter(
                    (ViewGroup parent) -> {
                        final View view = inflater.inflate(R.layout.music_attach_empty,
                                parent, false);
                        view.findViewById(R.id.chooser_button_cancel)
                                .setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                resetSearch();
                                            }
                                        });
                        return view;
                    },
                    0);

            // Shown when a loaded result is empty.
            emptyAdapter = MusicAdapterHelper.createTextAdapter(inflater, R.string.music_nothing_found);

            loadingAdapter = new ViewAdapter(inflater, R.layout.music_attach_history_empty, 0);
        }

        getAttachHost().getSearchIcon().setImageResource(R.drawable.toolbar_back);
        getAttachHost().getSearchIcon().setContentDescription(
                getContext().getString(R.string.accessibility_toolbar_back_button));
        getAttachHost().getCloseButton().setImageResource(R.drawable.ic_search_24);
        getAttachHost().getCloseButton().setVisibility(View.VISIBLE);
        getAttachHost().getEmptyView().setVisibility(View.GONE);
        getAttachHost().getSearchField().setVisibility(View.VISIBLE);
        getAttachHost().getSearchField().setHint(R.string.music_search_playlists_hint);

        // The query is set, the listener is registered, and then updateAdapter runs, so the view
        // reflects any result or error the loader already holds, for example after the view is
        // recreated.
        resultsLoader.setQuery(getQuery());
        resultsLoader.addListener(this);
        updateAdapter();

        KeyboardUtils.showKeyboard(getAttachHost().getSearchField());
    }

    @Override
    public void onCreate(@Nullable Bundle saved) {
        super.onCreate(saved);

        // Keeps the fields, including the adapters and loader reference, across configuration
        // changes.
        setRetainInstance(true);
        resultsLoader = getAttachHost().obtainFragment(PlaylistSearchResultsLoader.class, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader fragment is removed here, so a new controller starts with a fresh loader.
        resultsLoader = null;
        getAttachHost().removeFragment(PlaylistSearchResultsLoader.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load runs on every start, so returning to the screen reloads the results for the
        // current query.
        resultsLoader.load();
    }

}
