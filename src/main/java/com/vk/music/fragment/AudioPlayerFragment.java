/*
 * Shows the full-screen music player: a ViewPager whose pages come from AudioPlayerPagerAdapter, a
 * close button, and repeat and shuffle switches. onCreate builds a PlayerModel and a
 * MusicTrackModelImpl over it, registers callbacks on both, and hands them to the adapter together
 * with the shared PlayerInfo. onCreateView wires up the pager, the page indicators and the
 * buttons. Player events arrive only between onResume and onPause; they copy play state, track and
 * queue into playerInfo and rebind the adapter's holders, while syncPager and applyScroller move
 * the pager when the lyrics page is added or removed. onDestroyView drops the view references and
 * onDestroy releases both models.
 */
package com.vk.music.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.bridges.AuthBridge;
import com.vk.core.fragments.FragmentImpl;
import com.vk.core.ui.themes.MilkshakeHelper;
import com.vk.core.ui.themes.Themable;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.util.DrawableUtils;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.extensions.ViewExtKt;
import com.vk.log.L;
import com.vk.music.AudioPlayerActivity;
import com.vk.music.common.BoomModel;
import com.vk.music.common.Music;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.common.MusicTrackModel;
import com.vk.music.dto.PlayerInfo;
import com.vk.music.model.track.MusicTrackModelImpl;
import com.vk.music.model.track.MusicTrackModelNotificationCallback;
import com.vk.music.notifications.headset.HeadsetNotificationManager;
import com.vk.music.player.PlayState;
import com.vk.music.player.PlayerAction;
import com.vk.music.player.PlayerListener;
import com.vk.music.player.PlayerModel;
import com.vk.music.player.PlayerTrack;
import com.vk.music.player.TrackInfo;
import com.vk.music.restriction.MusicRestrictionManager;
import com.vk.music.stats.MusicStatsTracker;
import com.vk.music.view.v.AudioPlayerPagerAdapter;
import com.vk.music.view.w.AudioPlayerFixedSpeedScrollerHelper;
import com.vk.navigation.Navigator;
import com.vtosters.lite.R;
import com.vtosters.lite.audio.player.PodcastStatSender;
import com.vtosters.lite.utils.ModelHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayerFragment extends FragmentImpl implements View.OnClickListener, Themable
{
    /**
     * Null before onCreateView and after onDestroyView, so any code that can run outside the
     * view's lifetime checks it first.
     */
    @Nullable
    public ImageView                          shuffleView;

    @Nullable
    public ImageView                          repeatView;

    /**
     * The same instance is given to the pager adapter in onCreate; the listeners below write play
     * state, track, launch context and queue here before rebinding holders.
     */
    @NonNull
    public final PlayerInfo                   playerInfo     = new PlayerInfo();

    /**
     * Set while syncPager animates the pager to page 1 before toggling lyrics. While it is set,
     * play-state changes skip syncPager, and the idle scroll state calls it again to finish the
     * switch; setPendingPageSwitch also selects the fast scroller.
     */
    private boolean                           pendingPageSwitch = false;

    /**
     * True from a state restore in onCreate until the next syncPager call, which clears it on
     * every path.
     */
    private boolean                           restoredFromState = false;

    public MusicTrackModel                    trackModel;
    public ViewPager                          pager;
    /**
     * True only while syncPager re-sets the adapter, so that PagerNextPageChecker reports no next
     * page during the rebuild.
     */
    public boolean                            settingAdapter = false;
    private View                              placeholderView;

    private View                              fadingView;

    /**
     * Set by applyTheme and consumed in onResume, which then re-tints the indicators.
     */
    private Boolean                           needsRefresh   = false;
    public PlayerModel                        playerModel;
    private Drawable                          repeatOnDrawable;
    private Drawable                          repeatOffDrawable;
    // track model callback
    private MusicTrackModel.Callback          trackModelCallback = new TrackModelCallback();
    // player model callback
    private PlayerModel.ModelListener         playerModelCallback = new PlayerModelCallback();
    // player callback
    private PlayerListener                    playerListener = new PlayerEventListener();

    private AuthBridge                        authBridge     = AuthBridge.get();
    /**
     * Both scrollers are created in onCreateView and nulled in onDestroyView; applyScroller
     * installs one of them into the pager.
     */
    private AudioPlayerFixedSpeedScrollerHelper normalScroller;
    private AudioPlayerFixedSpeedScrollerHelper fastScroller;
    private MusicStatsTracker                 statsTracker   = Music.Dependencies.statsTracker;
    private MusicRestrictionManager           restrictionManager = Music.Dependencies.musicRestrictionManager;

    /**
     * Created in onCreate, so it outlives view recreation; onDestroyView only calls release on it.
     */
    public AudioPlayerPagerAdapter            pagerAdapter  = null;
    /**
     * Holds page_indicator0..2 in that order; onPageSelected relies on this order when it maps
     * pager positions.
     */
    private List<View>                        indicatorViews = null;

    /**
     * Reapplies the white_24 tint from the themed context to each indicator background, so a theme
     * change reaches them. Does nothing when no view exists.
     */
    private void updateIndicatorTints()
    {
        if (indicatorViews != null)
        {
            for (int j = 0; j < indicatorViews.size(); j++)
            {
                indicatorViews.get(j).getBackground().setTintList(AppCompatResources.getColorStateList(VKThemeHelper.themedContext(), R.color.white_24));
                indicatorViews.get(j).getBackground().invalidateSelf();
            }
        }
    }

    public AudioPlayerFragment()
    {
    }

    public static Intent createIntent(Context context, boolean addFlags)
    {
        // The launcher targets AudioPlayerActivity hosting this fragment.
        Intent intent = new AudioPlayerLauncher().buildIntent(context);
        if (addFlags)
        {
            // NEW_TASK allows starting from a non-activity context; EXCLUDE_FROM_RECENTS keeps the
            // player task out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        return intent;
    }

    // Enable/disable view, dimming it while disabled
    private void setEnabledWithAlpha(View v, boolean enabled)
    {
        // Skips the write when the state is unchanged. A disabled switch drops to 30% opacity,
        // e.g. a track without repeat support leaves the repeat switch at alpha 0.3.
        if (v != null && v.isEnabled() != enabled)
        {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    private void applySkin(SkinType type)
    {
        // Podcasts hide both switches with GONE, and audio tracks show them again, so switching
        // back to music restores them.
        switch (type)
        {
            case Audio:
            {
                if (repeatView != null)
                    repeatView.setVisibility(View.VISIBLE);

                if (shuffleView != null)
                    shuffleView.setVisibility(View.VISIBLE);

                break;
            }

            case Podcast:
            {
                if (repeatView != null)
                    repeatView.setVisibility(View.GONE);

                if (shuffleView != null)
                    shuffleView.setVisibility(View.GONE);

                break;
            }
        }
    }

    public enum SkinType
    {
        Audio, Podcast
    }

    public static SkinType skinTypeFor(@Nullable MusicTrack track)
    {
        // A null track, as when trackInfo is null, falls back to Audio.
        return track != null && track.isPodcast() ? SkinType.Podcast : SkinType.Audio;
    }

    public MusicPlaybackLaunchContext playbackLaunchContext()
    {
        // The player's launch context with flag 1 added; it is stored into playerInfo and passed
        // to playFromPlaylist.
        return playerModel.getLaunchContext().withFlags(1);
    }

    // переключение страниц
    void syncPager()
    {
        // Read before toggleLyrics, then reread after it. First path: with lyrics enabled, the
        // pager on page 0, no restore and canSwitchLyrics true, it only animates to page 1 quickly
        // and marks the switch pending. The idle scroll callback then calls back here and takes
        // the else path.
        boolean lyricsEnabled = pagerAdapter.lyricsEnabled;
        int currentItem = pager != null
            ? pager.getCurrentItem()
            : 0;

        if (lyricsEnabled && currentItem == 0 && !restoredFromState && pagerAdapter.canSwitchLyrics() && pager != null)
        {
            setPendingPageSwitch(true);
            pager.setCurrentItem(1, true);
        }
        else
        {
            setPendingPageSwitch(false);
            // A true result means the page set changed, so the adapter is set again and the index
            // is shifted to stay on the same page.
            if (pagerAdapter.toggleLyrics() && pager != null && placeholderView != null)
            {
                lyricsEnabled = pagerAdapter.lyricsEnabled;
                if (restoredFromState)
                {
                    pager.setCurrentItem(1);
                }
                if (!restoredFromState)
                {
                    // Example: on page 1, when lyrics become enabled the index becomes 2; on page
                    // 2, when they become disabled it becomes 1; the result is clamped at 0. After
                    // a restore the old index is kept unshifted.
                    currentItem = Math.max(0, currentItem + (lyricsEnabled ? 1 : -1));
                }

                // settingAdapter brackets the adapter reset; the placeholder indicator is visible
                // only while the lyrics page exists.
                settingAdapter = true;
                pager.setAdapter(pagerAdapter);
                placeholderView.setVisibility(lyricsEnabled ? View.VISIBLE : View.GONE);
                pager.setCurrentItem(currentItem);
                settingAdapter = false;
            }
        }
        restoredFromState = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 39849 that carries a Playlist under "result"
        // replays the current track from that playlist; every other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 39849)
        {
            if (data != null)
            {
                Playlist playlist = data.getParcelableExtra("result");
                if (playlist != null)
                {
                    MusicTrack replaceTrack = trackModel.getCurrentTrack();
                    if (replaceTrack != null)
                        trackModel.playFromPlaylist(replaceTrack, playlist, playbackLaunchContext());
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        switch (id)
        {
            case R.id.close_player:
            {
                // getActivity can be null once detached; in that case close does nothing.
                Activity activity = getActivity();
                if (activity != null)
                {
                    activity.finish();
                }

                break;
            }
            case R.id.repeat_button:
            {
                playerModel.toggleRepeat();
                // The switches show their new state as onCreateView pushes it (no player event tells a mode change).
                playerListener.onError();
                break;
            }
            case R.id.shuffle_button:
            {
                playerModel.toggleShuffle();
                playerListener.onError();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The controls holder is null until the adapter creates it, so configuration changes
        // before then are dropped.
        if (pagerAdapter != null && pagerAdapter.controlsHolder != null)
            pagerAdapter.controlsHolder.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int repeatImageColor;
        // The repeat drawables are tinted once here, with milkshake blue or cyan ice; onError
        // swaps them in according to the loop mode.
        if (MilkshakeHelper.isEnabled())
            repeatImageColor = R.color.milkshake_pwmod_blue;
        else
            repeatImageColor = R.color.cyan_ice;
        repeatOnDrawable = DrawableUtils.getTintedDrawable(VKThemeHelper.themedContext(), R.drawable.audio_player_repeat_on, repeatImageColor);
        repeatOffDrawable = DrawableUtils.getTintedDrawable(VKThemeHelper.themedContext(), R.drawable.audio_player_repeat_off, repeatImageColor);

        // Each fragment instance gets its own player model; the listener added here is removed in
        // onDestroy before the models are released.
        playerModel = Music.Dependencies.playerModelFactory.createPlayerModel();
        playerModel.addModelListener(playerModelCallback);

        BoomModel boomModel = Music.Dependencies.boomModel;

        trackModel = new MusicTrackModelImpl(playerModel, boomModel, authBridge, statsTracker);
        trackModel.addListener(trackModelCallback);

        // Restoring sets restoredFromState, which sends the first syncPager down the restore path.
        if (savedInstanceState != null)
        {
            ModelHelper.restoreState(savedInstanceState, trackModel, playerModel);
            restoredFromState = true;
        }

        // The adapter receives a checker that reads this fragment's pager and settingAdapter.
        pagerAdapter = new AudioPlayerPagerAdapter(trackModel, playerModel, boomModel, playerInfo, new AudioPlayerFragment.PagerNextPageChecker(), restrictionManager, statsTracker);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.audio_player, container, false);
        placeholderView = view.findViewById(R.id.page_indicator0);
        fadingView = view.findViewById(R.id.fading_view);

        // Order matters: index i here must correspond to page i when all indicators are visible.
        final int[] indicatorIds = new int[] { R.id.page_indicator0, R.id.page_indicator1, R.id.page_indicator2 };
        indicatorViews = new ArrayList<>();
        for (int i = 0; i < indicatorIds.length; i++)
            indicatorViews.add(view.findViewById(indicatorIds[i]));
        updateIndicatorTints();

        pager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                if (fadingView != null)
                {
                    // Fades in while scrolling onto the last page and fades out elsewhere. The
                    // offset runs from 0 to 1.
                    fadingView.setAlpha(position == pagerAdapter.getCount() - 2 ? positionOffset : 1.f - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                // Hidden indicators are skipped by bumping index. Example: with page_indicator0
                // GONE and position 0, idx 0 raises index to 1, so idx 1 is selected and idx 2 is
                // not.
                int index = position;
                for (int idx = 0; idx < indicatorViews.size(); idx++)
                {
                    if (indicatorViews.get(idx).getVisibility() == View.VISIBLE)
                    {
                        indicatorViews.get(idx).setSelected(idx == index);
                    }
                    else
                    {
                        index++;
                    }
                }

                // On every page change the playlist holder scrolls back to the playing track.
                if (pagerAdapter.playlistHolder != null)
                {
                    pagerAdapter.playlistHolder.scrollToCurrentTrack();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // A pending lyrics switch completes only after the animated move settles, so the
                // adapter reset in syncPager runs with the pager at rest.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                {
                    if (pendingPageSwitch)
                        syncPager();
                }
            }
        });
        // The player opens on page 1 at normal scroll speed.
        pager.setCurrentItem(1);
        normalScroller = new AudioPlayerFixedSpeedScrollerHelper(inflater.getContext(), false);
        fastScroller = new AudioPlayerFixedSpeedScrollerHelper(inflater.getContext(), true);
        applyScroller(false);

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_player);
        closeButton.setOnClickListener(this);

        Drawable closeIcon = inflater.getContext().getDrawable(R.drawable.vk_icon_chevron_24);
        // SRC_IN replaces the icon's colour with the theme's placeholder foreground colour.
        closeIcon.setColorFilter(ContextExtensionsKt.resolveColor(inflater.getContext(), R.attr.placeholder_icon_foreground_universal), PorterDuff.Mode.SRC_IN);
        closeButton.setImageDrawable(closeIcon);


        final int imageColor;
        final int buttonRes;
        // The same milkshake check chooses both the switch image tint and the ripple background.
        if (MilkshakeHelper.isEnabled())
        {
            imageColor = R.color.milkshake_pwmod_blue;
            buttonRes = R.drawable.audio_circle_oval_ripple_milki;
        }
        else
        {
            imageColor = R.color.cyan_ice;
            buttonRes = R.drawable.audio_circle_oval_ripple;
        }

        shuffleView = (ImageView) view.findViewById(R.id.shuffle_button);
        ViewExtKt.setClickListener(shuffleView, this);
        shuffleView.setImageDrawable(DrawableUtils.getTintedDrawable(inflater.getContext(), R.drawable.exo_ic_shuffle_on, imageColor));
        shuffleView.setBackgroundResource(buttonRes);

        repeatView = (ImageView) view.findViewById(R.id.repeat_button);
        ViewExtKt.setClickListener(repeatView, this);
        repeatView.setImageDrawable(DrawableUtils.getTintedDrawable(inflater.getContext(), R.drawable.audio_player_repeat_on, imageColor));
        repeatView.setBackgroundResource(buttonRes);

        // Pushes the current loop and shuffle state into the freshly inflated switches.
        playerListener.onError();

        return view;
    }

    @Override
    public void onDestroy()
    {
        // Both callbacks are removed before the models are released.
        trackModel.removeListener(trackModelCallback);

        playerModel.removeModelListener(playerModelCallback);

        ModelHelper.release(trackModel, playerModel);

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Only the adapter's view-side resources are released; the adapter itself is reused by the
        // next onCreateView.
        pagerAdapter.release();

        shuffleView = null;
        repeatView = null;
        pager = null;
        placeholderView = null;
        fadingView = null;
        normalScroller = null;
        fastScroller = null;
        indicatorViews = null;

        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Volume keys return to the default stream while the player is hidden.
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        // With the listener removed, no player events reach the fragment while paused; onResume
        // registers it again.
        playerModel.removeListener(playerListener);

        HeadsetNotificationManager.onScreenHidden();

        PodcastStatSender.onScreenHidden(playerModel);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final PlayerModel model = playerModel;


        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // With nothing to play, the activity closes at once, before any listener is registered.
        if (model.getCurrentTrack() == null)
        {
            getActivity().finish();
            return;
        }


        model.addListenerAndNotify(playerListener, true);
        PodcastStatSender.onScreenShown(playerModel);
        HeadsetNotificationManager.onScreenShown();

        // A theme change made while the fragment was hidden reaches the indicators here.
        if (needsRefresh)
        {
            needsRefresh = false;
            updateIndicatorTints();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with ModelHelper.restoreState in onCreate.
        ModelHelper.saveState(outState, trackModel, playerModel);
    }

    @Override
    public void applyTheme()
    {
        // The controls holder is themed immediately; the indicators wait for the next onResume.
        if (pagerAdapter != null && pagerAdapter.controlsHolder != null)
            pagerAdapter.controlsHolder.applyTheme();

        needsRefresh = true;
    }

    public void setPendingPageSwitch(boolean pending)
    {
        // The flag and the scroller speed always change together.
        pendingPageSwitch = pending;
        applyScroller(pending);
    }

    // Replaces ViewPager's private scroller to change the page switch speed
    void applyScroller(boolean fast)
    {
        if (pager != null)
        {
            try
            {
                // The reflection swaps ViewPager's private scroller. If it fails, the error is
                // logged and the pager keeps its current scroller.
                Field scroller = ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                scroller.set(pager, fast ? fastScroller : normalScroller);
            }
            catch (Exception err)
            {
                L.error(err);
            }
        }
    }

    public interface NextPageChecker
    {
        Boolean canScrollNext();
    }

    private class PagerNextPageChecker implements NextPageChecker
    {
        @Override
        public Boolean canScrollNext()
        {
            // Returns false without a pager, during the adapter reset in syncPager, or on the last
            // page; with 3 pages, item 2 gives false.
            return pager != null && !settingAdapter && pager.getCurrentItem() != pagerAdapter.getCount() - 1;
        }
    }

    public static class AudioPlayerLauncher extends Navigator
    {
        public AudioPlayerLauncher()
        {
            super(AudioPlayerFragment.class, AudioPlayerActivity.class);
        }
    }

    private class TrackModelCallback extends MusicTrackModelNotificationCallback
    {
        @Override
        public void onTrackChanged(MusicTrackModel model, @Nullable MusicTrack track, @Nullable VKApiExecutionException exception, boolean isActual)
        {
            super.onTrackChanged(model, track, exception, isActual);

            // The controls are rebound only for a change that came with no exception.
            if (exception == null)
                pagerAdapter.bindHolder(pagerAdapter.controlsHolder);
        }

        @Override
        public void onTrackFailed(MusicTrackModel model, @Nullable MusicTrack track, @Nullable VKApiExecutionException result, boolean isActual)
        {
            super.onTrackFailed(model, track, result, isActual);

            // As in onTrackChanged, a failure with no exception still rebinds the controls.
            if (result == null)
                pagerAdapter.bindHolder(pagerAdapter.controlsHolder);
        }
    }

    private class PlayerModelCallback extends PlayerModel.ModelListener.ModelListenerAdapter
    {
        @Override
        public void onPlayerPaused(@NonNull PlayerModel player)
        {
            // Refreshes the launch context and rebinds the playlist holder each time playback
            // pauses.
            playerInfo.launchContext = player.getLaunchContext();
            pagerAdapter.bindHolder(pagerAdapter.playlistHolder);
        }
    }

    public interface ViewHolderBinder
    {
        void bindHolder(RecyclerView.ViewHolder holder, int position);
    }

    private class PlayerEventListener extends PlayerListener.EmptyPlayerListener
    {
        @Override
        public void onError()
        {
            // Update repeat switch state
            if (repeatView != null)
            {
                // NONE leaves the switch unselected; TRACK and LIST both select it and differ in
                // drawable and content description.
                switch (playerModel.getLoopMode())
                {
                    case NONE:
                        repeatView.setImageDrawable(repeatOnDrawable);
                        repeatView.setSelected(false);
                        repeatView.setContentDescription(getString(R.string.exo_controls_repeat_off_description));
                        break;

                    case TRACK:
                        repeatView.setImageDrawable(repeatOffDrawable);
                        repeatView.setSelected(true);
                        repeatView.setContentDescription(getString(R.string.exo_controls_repeat_one_description));
                        break;

                    case LIST:
                        repeatView.setImageDrawable(repeatOnDrawable);
                        repeatView.setSelected(true);
                        repeatView.setContentDescription(getString(R.string.exo_controls_repeat_all_description));
                        break;
                }
            }

            if (shuffleView != null)
            {
                // The switch state and description follow isShuffleEnabled.
                final boolean mode = playerModel.isShuffleEnabled();
                shuffleView.setSelected(mode);
                shuffleView.setContentDescription(mode ? getString(R.string.exo_controls_podcast_on_description) : getString(R.string.exo_controls_podcast_off_description));

                onQueueChanged(null); // rebind the queue-dependent holders
            }

            // The speed label is refreshed along with the switches.
            if (pagerAdapter.controlsHolder != null)
                pagerAdapter.controlsHolder.refreshSpeedText();
        }

        @Override
        public void onProgressChanged(int progress, long total)
        {
            if (pagerAdapter.controlsHolder != null)
                pagerAdapter.controlsHolder.updateProgress(playerModel.getTrackInfo());
        }

        @Override
        public void onPlayStateChanged(PlayState playState, TrackInfo trackInfo)
        {
            // finish() only requests closing; the fields and holders below are still updated in
            // the same call.
            if (playState == PlayState.STOPPED)
                finish();

            // A null state is stored as IDLE, so playerInfo.playState is never null when written
            // from here.
            playerInfo.playState = playState != null ? playState : PlayState.IDLE;
            playerInfo.trackInfo = trackInfo;
            playerInfo.launchContext = playbackLaunchContext();

            // While a page switch is pending, syncPager is left to the idle scroll callback.
            if (!pendingPageSwitch)
                syncPager();

            pagerAdapter.bindAllHolders();
            applySkin(skinTypeFor(trackInfo == null ? null : trackInfo.getTrack()));

            // Each switch is enabled only if the current track supports its action; null track
            // info disables both.
            setEnabledWithAlpha(repeatView, trackInfo != null && trackInfo.supports(PlayerAction.repeat));
            setEnabledWithAlpha(shuffleView, trackInfo != null && trackInfo.supports(PlayerAction.shuffle));
        }

        @Override
        public void onTrackChanged(TrackInfo trackInfo)
        {
            // Another track in the same state (a skip while playing) sends no state change: the views follow it here.
            onPlayStateChanged(playerInfo.playState, trackInfo);
            // The progress bar is also reset to the new track.
            if (pagerAdapter.controlsHolder != null)
                pagerAdapter.controlsHolder.updateProgress(trackInfo);
        }

        @Override
        public void onTrackPrepared(TrackInfo trackInfo)
        {
            // Once the track is prepared, progress is shown and the next cover is fetched ahead of
            // time.
            if (pagerAdapter.controlsHolder != null)
            {
                pagerAdapter.controlsHolder.updateProgress(trackInfo);
                pagerAdapter.controlsHolder.prefetchNextCover(trackInfo);
            }
        }

        @Override
        public void onQueueChanged(List<PlayerTrack> queue)
        {
            // The queue is read from the model rather than from the argument, since onError calls
            // this with null.
            playerInfo.queue = playerModel.getQueue();

            pagerAdapter.bindHolder(pagerAdapter.controlsHolder);
            pagerAdapter.bindHolder(pagerAdapter.playlistHolder);
        }
    }
}
