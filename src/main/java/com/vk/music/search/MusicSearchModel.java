package com.vk.music.search;

import androidx.annotation.NonNull;

import com.vk.music.common.ActiveModel;

/**
 * Music search model
 */
public interface MusicSearchModel extends ActiveModel {
    /**
     * Callbacks for changes to the search query.
     */
    interface MusicSearchListener {
        /**
         * Triggered when search query has been changed
         */
        void onSearchQueryChanged(@NonNull final String query);

        /**
         * Triggered when search query has been cleared
         */
        void onSearchCleared();
    }

    void applyQuery(@NonNull String query);

    void addListener(@NonNull MusicSearchListener listener);

    void removeListener(@NonNull MusicSearchListener listener);
}
