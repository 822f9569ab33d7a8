/*
 * Supplies up to three player pages to a ViewPager: lyrics, controls and playlist, each a holder
 * created lazily, reused across instantiations and rebound to the shared PlayerInfo. The pageOrder
 * array maps pager positions to page kinds, so toggleLyrics swaps between the full and reduced
 * orders and getCount follows. An inner action listener reacts to track actions by changing
 * PlayerInfo or the player model and then rebinding the controls holder. release drops the holders
 * and PlayerInfo.
 */
package com.vk.music.view.v;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ToastUtils;
import com.vk.music.bottomsheets.actions.MusicAction;
import com.vk.music.common.BoomModel;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.common.MusicTrackModel;
import com.vk.music.dto.PlayerInfo;
import com.vk.music.fragment.AudioPlayerFragment;
import com.vk.music.player.PlayerModel;
import com.vk.music.player.PlayerTrack;
import com.vk.music.player.TrackInfo;
import com.vk.music.playlist.modern.h.OnConfigChangedListener;
import com.vk.music.restriction.MusicRestrictionManager;
import com.vk.music.stats.MusicStatsTracker;
import com.vk.music.view.controls.ControlsHolder;
import com.vk.music.view.controls.LyricsHolder;
import com.vk.music.view.controls.PlaylistHolder;
import com.vtosters.lite.ui.holder.RecyclerHolder;

public class AudioPlayerPagerAdapter extends PagerAdapter implements OnConfigChangedListener
{

    /**
     * Page kinds 0, 1 and 2 are lyrics, controls and playlist, matching the cases in
     * instantiateItem; the reduced order leaves out lyrics, so position 0 then shows the controls.
     */
    private final int[] fullPageOrder = new int[] {0, 1, 2};
    private final int[] reducedPageOrder = new int[] {1, 2};

    @Nullable public LyricsHolder lyricsHolder = null;
    @Nullable public ControlsHolder controlsHolder = null;
    @Nullable public PlaylistHolder playlistHolder = null;

    /**
     * Flipped together with pageOrder in toggleLyrics, so the two always agree.
     */
    public boolean lyricsEnabled = true;

    private int[] pageOrder = fullPageOrder;
    private PlayerModel playerModel;
    private BoomModel boomModel;
    private MusicTrackModel trackModel;
    private PlayerInfo playerInfo;
    private final ActionListener actionListener = new ActionListener();
    private AudioPlayerFragment.NextPageChecker playlistListener;
    private MusicRestrictionManager restrictionManager;
    private MusicStatsTracker statsTracker;

    public AudioPlayerPagerAdapter(
            MusicTrackModel trackModel,
            PlayerModel playerModel,
            BoomModel boomModel,
            PlayerInfo playerInfo,
            AudioPlayerFragment.NextPageChecker playlistListener,
            MusicRestrictionManager restrictionManager,
            MusicStatsTracker statsTracker)
    {
        this.playerModel = playerModel;
        this.boomModel = boomModel;
        this.trackModel = trackModel;
        this.playlistListener = playlistListener;
        this.playerInfo = playerInfo;
        this.restrictionManager = restrictionManager;
        this.statsTracker = statsTracker;
    }

    public void bindAllHolders() {
        // The raw cast lets lyricsHolder pass as a RecyclerHolder<PlayerInfo>; holders not yet
        // created are skipped by bindHolder.
        bindHolder((RecyclerHolder) lyricsHolder);
        bindHolder(controlsHolder);
        bindHolder(playlistHolder);
    }

    public void bindHolder(@Nullable RecyclerHolder<PlayerInfo> holder) {
        if (holder != null)
            holder.bind(playerInfo);
    }

    public boolean canSwitchLyrics() {
        // True only when track info exists and the lyrics flag differs from whether the current
        // track has lyrics (a nonzero lyricsId). Example: flag true and a track with lyricsId 0
        // gives true; flag true and lyricsId 5 gives false.
        TrackInfo trackInfo = playerInfo.trackInfo;
        return trackInfo != null &&
                lyricsEnabled != (trackInfo.hasTrack() && trackInfo.getTrack().lyricsId != 0);
    }

    /**
     * Cancels the controls holder's pending requests before dropping it; canSwitchLyrics and
     * toggleLyrics must not run after this, since both read playerInfo.trackInfo.
     */
    public void release() {
        lyricsHolder = null;
        playlistHolder = null;
        if (controlsHolder != null)
            controlsHolder.cancelRequests();
        controlsHolder = null;
        playerInfo = null;
    }

    /**
     * Returns whether the switch happened; nothing here notifies the pager, so the new count takes
     * effect only once the pager is told of the change.
     */
    public boolean toggleLyrics() {
        if (canSwitchLyrics()) {
            lyricsEnabled = !lyricsEnabled;
            pageOrder = lyricsEnabled? fullPageOrder : reducedPageOrder;
            return true;
        }
        else return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Holders are the page keys returned by instantiateItem, so the view to remove is the
        // holder's itemView.
        container.removeView(((RecyclerHolder)object).itemView);
    }

    @Override
    public int getCount() {
        return pageOrder.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page view to its key by identity with the holder's item view.
        return ((RecyclerHolder)object).itemView == view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (controlsHolder != null)
            controlsHolder.onConfigurationChanged(newConfig);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The position is mapped through pageOrder first: with lyrics off, position 0 gives kind 1
        // and builds the controls page. Any kind other than 0 or 1 gives the playlist page.
        switch (pageOrder[position]) {
            case 0: {
                // Each holder is created once; later instantiations only rebind it and add its
                // view back to the container.
                if (lyricsHolder == null)
                    lyricsHolder = new LyricsHolder(container, playerModel);
                lyricsHolder.bind(playerInfo);
                container.addView(lyricsHolder.itemView);
                return lyricsHolder;
            }
            case 1: {
                if (controlsHolder == null)
                    controlsHolder = new ControlsHolder(container, trackModel,
                            playerModel, boomModel, playerInfo, actionListener, restrictionManager, statsTracker);
                controlsHolder.bind(playerInfo);
                container.addView(controlsHolder.itemView);
                return controlsHolder;
            }
            default : {
                if (playlistHolder == null)
                    playlistHolder = new PlaylistHolder(container, playerModel, boomModel, actionListener, playlistListener);
                playlistHolder.bind(playerInfo);
                container.addView(playlistHolder.itemView);
                return playlistHolder;
            }
        }
    }

    /**
     * Shared by the controls and playlist holders; onActionClick returns true only when a track
     * was actually removed.
     */
    private class ActionListener implements MusicAction.ActionListener<PlayerTrack>
    {
        @Override
        public void onItemClick(PlayerTrack audio) {}

        @Override
        public boolean onActionClick(MusicAction action, PlayerTrack audio) {
            switch (action.getId()) {
                case 2131363956 :
                    // Switches the launch context to the player playlist and rebinds the controls
                    // so they show it; still returns false.
                    playerInfo.launchContext = MusicPlaybackLaunchContext.PLAYER_PLAYLIST;
                    bindHolder(controlsHolder);
                    return false;
                case 2131363958 :
                    // Only a successful removal shows the toast, rebinds the controls and returns
                    // true.
                    if (playerModel.removeTrack(audio)) {
                        String success = AppContextHolder.context.getString(2131888300);
                        ToastUtils.showToast(success);
                        bindHolder(controlsHolder);
                        return true;
                    }
                    return false;
                default :
                    return false;
            }
        }
     }
}
