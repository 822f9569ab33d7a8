/*
 * Declares a paged source of music sections that listeners can observe: loading, reloading,
 * loading more, clearing and destroying, plus access to the boom, player and track models and the
 * launch context. Listeners get callbacks when a load starts, finishes or fails, a separate
 * callback for refresh errors, and optional change notifications.
 */
package com.vk.music.sections;

import androidx.annotation.NonNull;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Section;
import com.vk.music.common.ActiveModel;
import com.vk.music.common.BoomModel;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.common.MusicTrackModel;
import com.vk.music.player.PlayerModel;

import java.util.ArrayList;

public interface MusicSectionsModel extends ActiveModel {
    interface MusicSectionsListener {
         void onLoadStarted(@NonNull MusicSectionsModel model);

         void onLoadFinished(@NonNull MusicSectionsModel model);

         void onLoadError(@NonNull MusicSectionsModel model, @NonNull VKApiExecutionException error);

        void onRefreshError(@NonNull MusicSectionsModel model, @NonNull VKApiExecutionException error);

         default void onDataChanged() {
         }

        /**
         * Both change callbacks default to no-ops, so a listener overrides only the notifications
         * it needs.
         */
        default void onSectionChanged(@NonNull Section section, Object item) {
        }

        /**
         * Empty default implementations of onDataChanged and onSectionChanged
         */
        final class Defaults {
            /**
             * Does nothing and never calls the listener, so a listener's own onDataChanged
             * override is not reached through this helper.
             */
            public static void onDataChanged(MusicSectionsListener listener) {
            }

            /**
             * Likewise, section and item are ignored and nothing is passed on to the listener.
             */
            public static void onSectionChanged(MusicSectionsListener listener, Section section, Object item) {
            }
        }
    }

    void addListener(@NonNull MusicSectionsListener listener);
    void removeListener(@NonNull MusicSectionsListener listener);

    /**
     * Returns title
     */
    String getTitle();

    /**
     * Returns loaded sections
     */
    @NonNull ArrayList<Section> getSections();

    void clear();

    /**
     * Full reload of data
     */
    void reload();

    void destroy();

    /**
     * Triggers load more
     */
    void loadMore();

    /**
     * True if further load is available
     */
    boolean hasMore();

    void updateSection(@NonNull Section section, Object item);

    /**
     * Returns boom model
     */
    BoomModel getBoomModel();

    /**
     * Returns player model
     */
    PlayerModel getPlayerModel();

    void playTrackInSection(Section section, MusicTrack track, boolean shuffleSection);

    MusicTrackModel getTrackModel();

    /**
     * Launch context of this section
     */
    MusicPlaybackLaunchContext getLaunchContext();
}
