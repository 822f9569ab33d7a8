/*
 * Shows one podcast episode as a list: a header row for the episode track, a section header for
 * other episodes, and a paginated playlist of tracks. The presenter created in init loads the page
 * and calls back through the screen contract. showPodcast resets all list state, and each
 * showTracks call then appends a page. Toolbar menu items look up the presenter's current page
 * each time they are clicked, so they act on whatever was loaded last. A player listener and a
 * fave listener are registered in onCreate and removed in onDestroy, and they keep play state and
 * like state in step across the header, the list and the toolbar.
 */
package com.vk.music.podcasts.episode

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ApiUtils
import com.vk.api.fave.FavePodcastEpisode
import com.vk.api.groups.GroupsJoin
import com.vk.bridges.AuthBridge
import com.vk.common.links.LinkProcessor
import com.vk.core.dialogs.snackbar.VkSnackbar
import com.vk.core.extensions.withProgress
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.TabletUiHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.core.util.findActivity
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastPage
import com.vk.im.ui.utils.ClipboardUtils
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.Clearable
import com.vk.lists.MergedAdapter
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.buildAndBindPaginationHelper
import com.vk.music.i.PodcastsAnalytics
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.common.BoomModel
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.l.ModernMusicTrackModel
import com.vk.music.player.PlayerModel
import com.vk.music.podcasts.episode.state.PodcastEpisodeHeaderAdapter
import com.vk.music.stats.MusicStatsTracker
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.adapters.PodcastsPlaylistAdapter
import com.vk.music.view.SmallPlayerHelper
import com.vk.music.view.v.ViewAdapter
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vk.profile.ui.BaseProfileFragment
import com.vk.sharing.Sharing
import com.vk.sharing.action.Actions
import com.vk.sharing.attachment.Attachments
import com.vtosters.lite.R
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.ui.ToolbarHelper
import io.reactivex.disposables.Disposable
import kotlin.math.abs

/** Displays Episode info and Tracks list of Music Podcast */
class PodcastEpisodeFragment :
    BaseMvpFragment<PodcastEpisodePresenterContract>(),
    PodcastEpisodeScreenContract,
    FavePodcastEpisode,
    IdClickListener<MusicTrack>,
    FragmentWithMiniAudioPlayer {

    /**
     * Assigned in onCreateView. The player listener and the pagination helper reach the
     * RecyclerView through it.
     */
    private lateinit var paginatedView: RecyclerPaginatedView
    /**
     * Single-view section header placed between the episode header and the playlist. showPodcast
     * shows it only when the page has at least one other episode.
     */
    private lateinit var otherEpisodesHeader: ViewAdapter
    /**
     * Joins the header, section header and playlist adapters in the order they are added in
     * onCreateView. The pagination Clearable empties it.
     */
    private val mergedAdapter = MergedAdapter()
    /**
     * Created in onCreateView. updateFaveIcon rewrites its title and icon whenever the like state
     * changes.
     */
    private lateinit var toggleFaveItem: MenuItem
    /**
     * Nullable because showPodcast may run before onCreateView builds the menu; the ?. calls then
     * do nothing. Visibility follows podcastPage.canSubscribe.
     */
    private var optionalMenuItem: MenuItem? = null
    private var externalLinkItem: MenuItem? = null
    private val smallPlayerHelper = SmallPlayerHelper()
    /**
     * Assigned in init rather than inline because it needs the presenter that is built there.
     */
    private val headerAdapter: PodcastEpisodeHeaderAdapter
    private val playerModel: PlayerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
    private val boomModel: BoomModel = Music.Dependencies.boomModel
    private val trackModel: ModernMusicTrackModel = Music.ModelFactory.createTrackModel()
    private val statsTracker: MusicStatsTracker = Music.Dependencies.statsTracker
    /**
     * Built in init with this fragment as its click listener, so row and option clicks arrive in
     * onIdClick.
     */
    private val playlistAdapter: PodcastsPlaylistAdapter
    private lateinit var tabletUiHelper: TabletUiHelper
    /**
     * Every episode received since the last showPodcast. It backs the playlist, is passed as the
     * queue when playing from the header, and is searched by setEpisodeFaved.
     */
    private val tracks: ArrayList<MusicTrack> = ArrayList()

    /**
     * The presenter is built before any lifecycle callback, so onCreate can already call load on
     * it.
     */
    init {
        val presenter =
            PodcastEpisodePresenter(this, playerModel, boomModel, AuthBridge.get(), statsTracker)
        // The lambda reads this.presenter when the header is clicked, not the local value, and
        // plays from the accumulated tracks list.
        headerAdapter = PodcastEpisodeHeaderAdapter(presenter) { this.presenter?.playTrackFrom(it, tracks, 64) }
        this.presenter = presenter
        val builder = PodcastsPlaylistAdapter.Builder(playerModel)
        builder.setListener(this)
        playlistAdapter = builder.build()
    }

    /**
     * Start, stop and resume events all lead to the same redraw of play-state indicators.
     */
    private val playerListener = object : PlayerModel.ModelListener.ModelListenerAdapter() {
        override fun onPlayerStarted(model: PlayerModel) {
            refreshHolders()
        }

        override fun onPlayerStopped(model: PlayerModel) {
            refreshHolders()
        }

        override fun onPlayerResumed(model: PlayerModel) {
            refreshHolders()
        }

        // Only holders for children currently attached to the RecyclerView are visited. Holders
        // that are not MusicViewHolder, such as the section header, fall out at the as? cast.
        private fun refreshHolders() {
            val recyclerView = paginatedView.getRecyclerView()
            for (i in 0 until recyclerView.childCount) {
                val holder = recyclerView.findContainingViewHolder(recyclerView.getChildAt(i))
                (holder as? MusicViewHolder<*>)?.updatePlayState()
            }
        }
    }

    /**
     * Does nothing if the page has no track. Otherwise it puts the episode in the header, empties
     * tracks and the playlist so the next showTracks starts fresh, and syncs the fave icon and
     * menu visibility. For example, otherEpisodes null or empty hides the section header, and a
     * null or empty externalLink hides the link item.
     */
    override fun showPodcast(podcastPage: PodcastPage) {
        podcastPage.track?.let { episodeTrack ->
            val isVisible = podcastPage.otherEpisodes?.isNotEmpty() == true
            otherEpisodesHeader.setVisible(isVisible)
            headerAdapter.clear()
            headerAdapter.add(episodeTrack)
            tracks.clear()
            playlistAdapter.clear()
            updateFaveIcon(episodeTrack)
            optionalMenuItem?.isVisible = podcastPage.canSubscribe
            externalLinkItem?.isVisible = episodeTrack.episode?.externalLink.isNullOrEmpty().not()
        }
    }

    override fun showTracks(episodes: VKList<MusicTrack>) {
        // tracks keeps everything added since the last showPodcast cleared it, and the adapter is
        // reset to that whole list.
        tracks.addAll(episodes)
        // A new ArrayList is passed, so later addAll calls on tracks do not change the list
        // already given to the adapter.
        playlistAdapter.reset(ArrayList(tracks))
    }

    override fun hideRefresh() {
        ToastUtils.showToast(R.string.loading)
    }

    override fun showEmpty() {
        activity?.let {
            with(VkSnackbar.Builder(it)) {
                setText(R.string.no_tracks)
                setIcon(R.drawable.vk_icon_error_24)
                show()
            }
        }
    }

    override fun hideLoading() {
        headerAdapter.notifyDataSetChanged()
    }

    /**
     * The header switches to the track being played. The player's queue entries for that track get
     * its episode data so both show the same state.
     */
    override fun playTrack(track: MusicTrack) {
        headerAdapter.setItems(listOf(track))
        updateFaveIcon(track)
        updateTrackInPlayer(track)
    }

    override fun showContent() {
        // The list and header show their content through the adapters.
    }

    override fun showError(error: Throwable) {
        ToastUtils.showToast(ApiUtils.getErrorMessage(AppContextHolder.context, error))
    }

    override fun hideError() {
        // Errors are shown as toasts, which go away on their own.
    }

    /**
     * The list counts as empty until the presenter holds a page. Pagination is never told of an
     * error here; showError reports errors as toasts instead.
     */
    override fun setPagination(paginationBuilder: PaginationHelper.Builder): PaginationHelper {
        paginationBuilder.setDataInfoProvider(object : PaginationHelper.PaginationListener, Clearable {

            override fun isEmpty(): Boolean = presenter?.getPodcastPage() == null

            override fun hasError(): Boolean = false

            override fun clear() {
                mergedAdapter.clear()
            }
        })
        return paginationBuilder.buildAndBindPaginationHelper(paginatedView)
    }

    override fun addDisposable(disposable: Disposable) {
        disposeOnDestroy(disposable)
    }

    /**
     * A null track is ignored. The option-menu id opens the track bottom sheet, but only when both
     * the presenter and an activity are available. Any other id is handed to the presenter as a
     * track click.
     */
    override fun onIdClick(id: Int, track: MusicTrack?) {
        if (track == null) return
        if (id != R.id.option_action_menu) {
            presenter?.onTrackClick(track, this)
        } else {
            val presenter = presenter
            val activity = context?.findActivity()
            if (presenter != null && activity != null) {
                MusicTrackBottomSheet(
                    presenter.getLaunchContext(),
                    trackModel,
                    boomModel,
                    playerModel,
                    track
                ).show(activity)
            }
        }
    }

    /**
     * Owner id and id from the arguments start the load. Missing int keys read as 0 and missing
     * strings as null, following Bundle defaults. Without arguments nothing is loaded or tracked.
     * The two listeners added here are removed in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            presenter?.load(
                args.getInt(NavigatorKeys.OWNER_ID),
                args.getInt(NavigatorKeys.ID)
            )
            PodcastsAnalytics.trackOpenEpisode(
                args.getInt(NavigatorKeys.SECTION),
                args.getInt(NavigatorKeys.OWNER_ID),
                args.getInt(NavigatorKeys.ID),
                args.getString(NavigatorKeys.REF),
                args.getString(NavigatorKeys.SOURCE)
            )
        }
        presenter?.getPlayerModel()?.addModelListener(playerListener)
        FavePodcastEpisode.Controller.addListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var view = inflater.inflate(
            R.layout.fragment_podcast_episode,
            container,
            false
        )
        // The small player wraps the inflated layout only when Milkshake is off. The wrapped view
        // is what gets returned and searched.
        if (!MilkshakeHelper.isEnabled()) {
            view = smallPlayerHelper.inflatePlayer(view)
        }
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        ViewUtils.setNavigationIcon(toolbar, R.drawable.vk_icon_chevron_left_24)
        toolbar.title = getString(R.string.epic_activity_title)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ToolbarHelper.navigateBack(this@PodcastEpisodeFragment)
            }
        })
        // A tap on the toolbar body scrolls the list back to its first item.
        toolbar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                paginatedView.getRecyclerView().scrollToPosition(0)
            }
        })
        ToolbarHelper.setup(this, toolbar)
        // Initial state comes from whatever page is loaded now. Before a load this shows the
        // unliked icon until showPodcast calls updateFaveIcon. The click returns false when there
        // is no track yet.
        toggleFaveItem = toolbar.menu.add(R.string.i_like).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            val isFaved = presenter?.getPodcastPage()?.track?.episode?.isFavorite == true
            val iconRes = if (isFaved) {
                R.drawable.vk_icon_like_active_24
            } else {
                R.drawable.vk_icon_like_24
            }
            setIcon(VKThemeHelper.tintedDrawable(iconRes, R.attr.icon_accent))
            setOnMenuItemClickListener {
                presenter?.getPodcastPage()?.track?.let { track ->
                    presenter?.toggleFave(track)
                    return@setOnMenuItemClickListener true
                }
                return@setOnMenuItemClickListener false
            }
        }
        // Logs analytics and opens the episode's external link. It returns false when the page,
        // track, episode or link is missing.
        toolbar.menu.add(R.string.external_link).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener {
                presenter?.getPodcastPage()?.track?.let { track ->
                    track.episode?.externalLink?.let { externalLink ->
                        presenter?.getLaunchContext()?.source.let { section ->
                            PodcastsAnalytics.trackGoToPost(
                                track.fullId,
                                section,
                                track.trackCode
                            )
                        }
                        activity?.let { LinkProcessor.openLink(it, externalLink) }
                        return@setOnMenuItemClickListener true
                    }
                }
                return@setOnMenuItemClickListener false
            }
            // showPodcast updates this again once a page arrives.
            isVisible = presenter?.getPodcastPage()?.track?.episode?.externalLink.isNullOrEmpty().not()
            externalLinkItem = this
        }
        // Logs analytics and opens the profile for the track's ownerId. It reports the click as
        // handled even when no page is loaded.
        toolbar.menu.add(R.string.show_owner).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener {
                presenter?.getPodcastPage()?.track?.let { track ->
                    presenter?.getLaunchContext()?.source.let { section ->
                        PodcastsAnalytics.trackGoToAuthor(
                            track.fullId,
                            section,
                            track.trackCode
                        )
                    }
                    BaseProfileFragment.ProfileNavigator(track.ownerId).open(this@PodcastEpisodeFragment)
                }
                return@setOnMenuItemClickListener true
            }
        }
        // Joins the owner's group and hides this item once the join succeeds.
        toolbar.menu.add(R.string.go_to_full_episode).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener {
                presenter?.getPodcastPage()?.track?.let { track ->
                    joinGroup(track.ownerId) { optionalMenuItem?.isVisible = false }
                }
                return@setOnMenuItemClickListener true
            }
            optionalMenuItem = this
            isVisible = presenter?.getPodcastPage()?.canSubscribe == true
        }
        toolbar.menu.add(R.string.share).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener {
                presenter?.getPodcastPage()?.track?.let { track ->
                    with(Sharing.from(toolbar.context)) {
                        withAttachment(Attachments.forTrack(track))
                        withActions(Actions.forTrack(track))
                        share()
                    }
                }
                return@setOnMenuItemClickListener true
            }
        }
        // Copies a link built from track.fullId, shows a confirmation and logs analytics. Nothing
        // happens without a loaded track or an activity.
        toolbar.menu.add(R.string.copy_link).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener {
                presenter?.getPodcastPage()?.track?.let { track ->
                    activity?.let {
                        ClipboardUtils.copyText(it, "https://vk.com/podcast${track.fullId}")
                        ToastUtils.showToast(R.string.music_track_link_copied)
                        presenter?.getLaunchContext()?.source.let { section ->
                            PodcastsAnalytics.trackCopyLink(
                                track.fullId,
                                section,
                                track.trackCode
                            )
                        }
                    }
                }
                return@setOnMenuItemClickListener true
            }
        }
        // The section header view for the other-episodes list.
        otherEpisodesHeader = ViewAdapter(inflater, R.layout.music_episodes_list, 1)
        paginatedView = view.findViewById(R.id.recycler_view)
        paginatedView.configureLayout(AbstractPaginatedView.LayoutType.LINEAR).apply {
            setOrientation(RecyclerView.VERTICAL)
            build()
        }
        // The order of these adds sets list positions: episode header first, then section header,
        // then playlist rows.
        mergedAdapter.addAdapter(headerAdapter)
        mergedAdapter.addAdapter(otherEpisodesHeader)
        mergedAdapter.addAdapter(playlistAdapter)
        paginatedView.setAdapter(mergedAdapter)
        // Created on the RecyclerView here and refreshed in onConfigurationChanged.
        tabletUiHelper = TabletUiHelper(paginatedView.getRecyclerView())
        return view
    }

    /**
     * Removes the listeners that onCreate added.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.getPlayerModel()?.removeModelListener(playerListener)
        FavePodcastEpisode.Controller.removeListener(this)
    }

    /**
     * The small-player subscription and the presenter are released along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        smallPlayerHelper.unsubscribe()
        presenter?.release()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabletUiHelper.update()
    }

    /**
     * Sends pending analytics first, then flatMaps into a group join. abs turns an owner id such
     * as -42 into group id 42. The join is tagged with source "episode" and the current page's
     * track code. A progress indicator shows while it runs. Success calls onSuccess, and errors
     * are only printed. The subscription is disposed in onDestroy.
     */
    private fun joinGroup(groupId: Int, onSuccess: () -> Unit) {
        val disposable = Analytics.createSendAnalyticsObservable()
            .flatMap {
                val join = GroupsJoin(abs(groupId), false)
                join.setSource("episode")
                join.setTrackCode(
                    presenter?.getPodcastPage()
                        ?.track
                        ?.trackCode
                )
                join.toObservable()
            }
            .withProgress(requireContext())
            .subscribe({ onSuccess() }, { error -> error.printStackTrace() })
        disposeOnDestroy(disposable)
    }

    /**
     * Does nothing when the track has no episode. Otherwise the title and the tinted icon switch
     * together between the liked and unliked forms.
     */
    private fun updateFaveIcon(track: MusicTrack) {
        track.episode?.let {
            val isFaved = it.isFavorite
            toggleFaveItem.setTitle(if (isFaved) R.string.i_unlike else R.string.i_like)
            toggleFaveItem.setIcon(
                VKThemeHelper.tintedDrawable(
                    if (isFaved) R.drawable.vk_icon_like_active_24
                    else R.drawable.vk_icon_like_24, R.attr.icon_accent
                )
            )
        }
    }

    /**
     * Player queue items whose musicTrack is == to the given track take its episode object, so
     * their favourite flag matches what this screen shows.
     */
    private fun updateTrackInPlayer(epidode: MusicTrack) {
        playerModel.queue.filter { it.musicTrack == epidode }.forEach {
            it.musicTrack?.episode = epidode.episode
        }
    }

    /**
     * Called through FavePodcastEpisode.Controller after onCreate registers this fragment.
     * Matching is by both ownerId and id. Only the first match in tracks is updated, and the whole
     * merged adapter is redrawn. The page's own track is checked separately because the header
     * shows that object, which is not held in tracks.
     */
    override fun setEpisodeFaved(ownerId: Int, episodeId: Int, isFav: Boolean) {
        tracks.firstOrNull { it.ownerId == ownerId && it.id == episodeId }
            ?.let {
                it.episode?.isFavorite = isFav
                mergedAdapter.notifyDataSetChanged()
            }
        presenter?.getPodcastPage()
            ?.track
            ?.let {
                if (it.ownerId == ownerId && it.id == episodeId) {
                    it.episode?.isFavorite = isFav
                    headerAdapter.notifyDataSetChanged()
                    updateFaveIcon(it)
                }
            }
    }

    /**
     * The owner id and track id go under OWNER_ID and ID, the keys onCreate reads to load the
     * episode.
     */
    class Builder(ownerId: Int, trackId: Int) :
        Navigator(
            PodcastEpisodeFragment::class.java
        ) {

        init {
            args.putInt(NavigatorKeys.OWNER_ID, ownerId)
            args.putInt(NavigatorKeys.ID, trackId)
        }

        /**
         * Turns the ref string into a launch context and stores it the same way as withContext.
         */
        fun withRef(ref: String): Builder {
            val launchContext = MusicPlaybackLaunchContext.fromSource(ref)
            return withContext(launchContext)
        }

        /**
         * REF is written only for a non-EMPTY context with a non-empty source. Otherwise onCreate
         * reads a null ref.
         */
        fun withContext(launchContext: MusicPlaybackLaunchContext): Builder {
            if (launchContext != MusicPlaybackLaunchContext.EMPTY &&
                launchContext.source.isNotEmpty()
            ) {
                args.putString(
                    NavigatorKeys.REF,
                    launchContext.source
                )
            }
            return this
        }

        /**
         * A null source leaves the key unset, which onCreate reads as null.
         */
        fun withSource(source: String?): Builder {
            if (source != null) {
                args.putString(NavigatorKeys.SOURCE, source)
            }
            return this
        }

        /**
         * onCreate passes this to the open-episode analytics. When it is never set, it reads as 0.
         */
        fun withSection(section: Int): Builder {
            args.putInt(NavigatorKeys.SECTION, section)
            return this
        }

    }

}
