/*
 * Declares what a gallery picker screen must offer to the code that drives it: the host activity
 * and container, a way to start intents, and setters for the album list, the shown entries, the
 * done button, the counter, titles, search, the picker, multi-select and the empty and list
 * states. Every setter is a separate call, so the caller decides the order of updates and which
 * combinations of states are shown.
 */
package com.vk.newsfeed.posting.attachments.gallery;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.vk.mediastore.system.AlbumEntry;
import com.vk.mediastore.system.MediaStoreEntry;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Gallery view contract for albums, entries, counters and visibility toggles.
 */
public interface PostingAttachGalleryViewContract {
    Activity getActivity();

    void startIntent(Intent intent);

    FrameLayout getContainer();

    void showEmptyView();

    void showTitle(String title);

    void setAlbums(List<? extends AlbumEntry> entries);

    void setDoneEnabled(boolean isEnabled);

    void setMessageRes(int message);

    void setRefreshing(boolean isRefreshing);

    /**
     * The empty view and the list are toggled by separate calls that the contract does not tie
     * together, so a caller showing one has to hide the other itself.
     */
    void setEmptyVisible(boolean isVisible);

    void setListVisible(boolean isVisible);

    /**
     * isAlbum tells an album's contents from a top-level listing.
     */
    void showEntries(List<? extends MediaStoreEntry> entries, boolean isAlbum);

    void setPickerVisible(boolean isVisible);

    void setCounter(int count);

    void setSearchVisible(boolean isVisible);

    void setTitleRes(int message);

    void setMultiSelect(boolean isMultiSelect);

    /**
     * delay is passed as a long together with the action.
     */
    void runDelayed(Function0<Unit> action, long delay);

    void hideProgress();
}
