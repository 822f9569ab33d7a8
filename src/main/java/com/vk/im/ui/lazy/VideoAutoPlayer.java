/*
 * Declares the contract of a video autoplay component tied to a RecyclerView. It builds a
 * PlayerControls handle for each video view, either a plain player or a restricted one with
 * overlay views, and the host drives it through lifecycle calls and stopAll. Each PlayerControls
 * object covers playback, sound, replay, action links and release for one player, and exposes its
 * VideoUI. AttachProvider maps list positions to attachments, VideoAutoPlayerFactory builds
 * instances from a Context, and AutoPlayVideoHolder marks view holders of the VideoUIHolder kind.
 */
package com.vk.im.ui.lazy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.libvideo.VideoUI;
import com.vk.libvideo.VideoUIHolder;
import com.vk.libvideo.ui.ActionLinkView;
import com.vk.libvideo.ui.VideoRestrictionView;
import com.vk.media.player.video.view.VideoTextureView;

public interface VideoAutoPlayer
{
    PlayerControls createPlayer(
            @NonNull VideoTextureView videoTextureView,
            @NonNull View controls,
            @NonNull View view,
            @NonNull View restartView,
            @NonNull View videoDuration,
            @NonNull ViewGroup audioStateContainer,
            float radius
    );

    /**
     * Unlike createPlayer, only the texture view and the player container are required here; every
     * restriction view, the action link view and both overlays may be null.
     */
    PlayerControls createRestrictedPlayer(
            @NonNull VideoTextureView videoTextureView,
            @NonNull View playerContainer,
            @Nullable ViewGroup restrictionContainer,
            @Nullable View restrictionPlay,
            @Nullable View restrictionBlur,
            @Nullable View restrictionTextBlur,
            @Nullable View restrictionAction,
            @Nullable View restrictionText,
            @Nullable View restrictionGoToEvent,
            @Nullable ActionLinkView actionLinkView,
            @Nullable ViewGroup overlay,
            @Nullable VideoRestrictionView textOverlay,
            float radiusPx
    );

    void stopAll();

    void onPause();

    void onResume();

    void onDestroy();

    void setRecyclerView(@Nullable RecyclerView recyclerView);

    void setIdentifier(@Nullable String identifier);

    /**
     * setRecyclerView accepts null, while attach requires both a Context and a non-null
     * RecyclerView.
     */
    void attach(@NonNull Context context, @NonNull RecyclerView recyclerView);

    public interface PlayerControls
    {
        void onVideoFinished();

        void play();

        /** A tap on the video: the player's own action (open it, or sound on). */
        void onVideoClick();

        void replay();

        void toggleSound();

        void openActionLink();

        void playAttach(int position, @NonNull Attach attach);

        void pause();

        void stop();

        void release();

        VideoUI getVideoUi();

        final class PlayerControlsDefaults
        {
            public static void onAttached(@NonNull VideoAutoPlayer.PlayerControls playerControls)
            {
            }
        }
    }

    public interface AttachProvider
    {
        /**
         * Returns a nullable Attach for a list position, so callers must handle a null result.
         */
        @Nullable
        Attach getAttach(int position);
    }

    public interface VideoAutoPlayerFactory
    {
        VideoAutoPlayer create(@NonNull Context context, boolean isCachePrepool);
    }

    /**
     * Adds no members of its own beyond those of VideoUIHolder.VideoViewHolder.
     */
    interface AutoPlayVideoHolder extends VideoUIHolder.VideoViewHolder
    {
    }
}
