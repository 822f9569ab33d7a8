/*
 * Base fragment for the screens of a music attach flow. Each screen reaches all shared views,
 * loaders and navigation through a Host, which the Context passed to onAttach must implement.
 * onAttach casts that context to Host and onDetach clears it, so getAttachHost only works between
 * those two calls. onResume routes the host's search icon, close button, pull-to-refresh and
 * last-item scroll events to overridable hooks, and onPause clears them. State for the host's
 * recycler is kept in one SparseArray: onDestroyView asks the host to save into it, onCreateView
 * asks the host to restore from it, and onSaveInstanceState carries it in the Bundle.
 */
package com.vk.music.attach.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vk.core.ui.IdClickListener;
import com.vk.dto.music.MusicTrack;
import com.vk.music.attach.loader.MusicLoader;
import com.vk.music.attach.loader.PlaylistMusicLoader;
import com.vk.music.attach.loader.PlaylistsLoader;
import com.vk.music.attach.state.SharedState;
import com.vk.music.player.PlayerModel;
import com.vk.music.view.LastReachedScrollListener;

import java.util.Collection;
import java.util.List;

public abstract class AttachMusicController extends Fragment {

    // Implemented by the activity the controllers are attached to
    public interface Host {

        @NonNull PlaylistsLoader getPlaylistsLoader();

        @NonNull PlaylistMusicLoader getPlaylistMusicLoader();

        @NonNull MusicLoader getMusicLoader();

        IdClickListener<MusicTrack> createClickListener(List<MusicTrack> tracks);

        ImageView getSearchIcon();

        ImageView getCloseButton();

        TextView getEmptyView();

        EditText getSearchField();

        PlayerModel getPlayerModel();

        PlayerModel.ModelListener bindPlayer(RecyclerView.Adapter... adapters);

        @Nullable RecyclerView.Adapter getAdapter();

        void setAdapter(@Nullable RecyclerView.Adapter adapter);

        void setOnRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener listener);

        void setRefreshing(boolean refreshing);

        void setScrollListener(@Nullable LastReachedScrollListener.OnLastReachedListener listener);

        /**
         * Receives the calling controller along with the target class and optional arguments;
         * openScreen always passes itself as the current controller.
         */
        void navigate(@NonNull AttachMusicController currentController, @NonNull Class<? extends AttachMusicController> controller, @Nullable Bundle data);

        void close();

        void finish();

        void saveRecyclerState(@NonNull SparseArray<Parcelable> state);

        @Nullable Bundle getStateBundle(@NonNull Class<? extends SharedState> key);

        void putState(@NonNull Class<? extends SharedState> key, @NonNull Bundle data);

        void restoreRecyclerState(@NonNull SparseArray<Parcelable> state);

        void removeFragment(@NonNull Class klass);

        /**
         * T is chosen by the caller, so the returned fragment is cast without a check; a class
         * that does not match T fails only where the result is used.
         */
        @NonNull <T extends Fragment> T obtainFragment(@NonNull Class klass, @Nullable Bundle args);

        @NonNull Collection<MusicTrack> getSelectedTracks();

        boolean isTrackSelected(@NonNull MusicTrack track);

        int getSelectionCount();

        boolean isSearchActive();

        void resetSearch();

        void clearState(@NonNull Class<? extends SharedState> value);

        Long getOwnerId();
    }

    /**
     * Bundle key for recyclerState; it is read back in onCreateView only when the in-memory array
     * is null.
     */
    private static final String KEY_RECYCLER_STATE = "Controller.key.recyclerState";

    private Host host;
    /**
     * Null until the first onDestroyView or Bundle restore; the host fills it on view destruction
     * and reads it on view creation, so it outlives individual views while the fragment instance
     * lives.
     */
    private SparseArray<Parcelable> recyclerState;

    protected final Host getAttachHost() {
        return host;
    }

    /**
     * Subclasses leave the flow through this, which goes to Host.finish rather than Host.close.
     */
    protected final void closeHost() {
        getAttachHost().finish();
    }

    /**
     * Default false, so the back press is not consumed here; MyMusicSearchController returns true
     * after closing.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onQueryChanged(@NonNull final String query) {
    }

    /**
     * Reached only through the scroll listener installed in onResume; the search, refresh and
     * clear hooks below are wired the same way, so none of them fire while paused.
     */
    protected void onLoadMore() {
    }

    protected void onSearchClicked() {
    }

    protected void onPullToRefresh() {
    }

    protected void onClearClicked() {
    }

    /**
     * Runs last in onDestroyView, after the host has saved the recycler state; subclasses remove
     * their listeners here.
     */
    protected void onViewDestroyed() {
    }

    protected final void openScreen(@NonNull Class<? extends AttachMusicController> controller) {
        openScreen(controller, null);
    }

    protected final void openScreen(@NonNull Class<? extends AttachMusicController> controller, @Nullable Bundle data) {
        getAttachHost().navigate(this, controller, data);
    }

    /**
     * Runs first in onCreateView with the same savedInstanceState, before any recycler state is
     * restored.
     */
    protected void onPrepareView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the context does not implement Host.
        host = (Host) context;
    }

    @Override
    public final @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onPrepareView(savedInstanceState);
        // The in-memory array wins; the Bundle copy is used only when a recreated instance has
        // none yet.
        if(recyclerState == null && savedInstanceState != null) {
            recyclerState = savedInstanceState.getSparseParcelableArray(KEY_RECYCLER_STATE);
        }
        if (recyclerState != null) {
            getAttachHost().restoreRecyclerState(recyclerState);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Created on demand so the host always has a non-null array to save into; later
        // destructions reuse the same array.
        if(recyclerState == null) {
            recyclerState = new SparseArray<>();
        }
        getAttachHost().saveRecyclerState(recyclerState);
        onViewDestroyed();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // host must still be set here, which holds because onPause comes before onDetach; clearing
        // the listeners keeps this paused controller from getting events from the shared views.
        host.getSearchIcon().setOnClickListener(null);
        host.getCloseButton().setOnClickListener(null);
        host.setOnRefreshListener(null);
        host.setScrollListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        host.getSearchIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSearchClicked();
            }
        });

        host.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClearClicked();
            }
        });

        host.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullToRefresh();
            }
        });

        host.setScrollListener(new LastReachedScrollListener.OnLastReachedListener() {
            @Override
            public void onLastReached() {
                onLoadMore();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written until the array exists, that is, before the first onDestroyView or
        // restore.
        if(recyclerState != null) {
            outState.putSparseParcelableArray(KEY_RECYCLER_STATE, recyclerState);
        }
    }
}
