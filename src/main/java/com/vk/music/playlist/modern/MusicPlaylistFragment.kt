/*
 * Shows one music playlist as a screen with a paged track list, a phone or tablet toolbar,
 * pull-to-refresh and an optional mini player. The nested builder writes owner, id, type, access
 * key, referrer and optionally the whole playlist into the fragment arguments. onCreate reads them
 * back, creates the playlist model and the presenter, and onCreateView relies on that presenter
 * already existing. onCreateView wraps the screen adapter in a footer-aware paginated adapter and
 * binds a PaginationHelper that uses the presenter as page loader; the helper reports its state
 * through paginationListener. The presenter pushes content back through showScreen, showTracks,
 * addTracks and removeTrack, and every toolbar and row click arrives in onIdClick keyed by view
 * id.
 */
package com.vk.music.playlist.modern

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vk.bridges.UsersBridgeProvider
import com.vk.catalog2.core.util.CatalogErrorViewConfiguration
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.TabletUiHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.getDimenPx
import com.vk.core.util.getIntOrDefault
import com.vk.core.util.toActivity
import com.vk.dto.music.AlbumLink
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.extensions.findViewAndApply
import com.vk.lists.EmptyViewConfiguration
import com.vk.lists.ErrorViewConfiguration
import com.vk.lists.FooterEmptyViewProvider
import com.vk.lists.FooterErrorViewProvider
import com.vk.lists.FooterLoadingViewProvider
import com.vk.lists.OnRetryClickListener
import com.vk.lists.PaginatedRecyclerAdapter
import com.vk.lists.PaginationHelper
import com.vk.lists.PagingOnScrollListener
import com.vk.lists.PagingOnScrollListenerWrapper
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.attach.AttachMusicActivity
import com.vk.music.bottomsheets.playlist.PlaylistBottomSheet
import com.vk.music.bottomsheets.playlist.PlaylistBottomSheetModelImpl
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.common.BoomModel
import com.vk.music.common.Music
import com.vk.music.common.MusicAppStateCacheHelper
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.fragment.EditPlaylistFragment
import com.vk.music.l.ModernMusicTrackModel
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.playlist.isOwnedByUserOrGroup
import com.vk.music.playlist.isOwnedViaLink
import com.vk.music.playlist.withCurrentUser
import com.vk.music.playlist.modern.adapters.MusicPlaylistScreenAdapter
import com.vk.music.playlist.modern.holders.toolbar.MusicPlaylistPhoneToolbarHolder
import com.vk.music.playlist.modern.holders.toolbar.MusicPlaylistTabletToolbarHolder
import com.vk.music.playlist.modern.h.MusicPlaylistToolbarViewHolder
import com.vk.music.stats.MusicStatsTracker
import com.vk.music.ui.common.MusicUI
import com.vk.music.ui.track.b.PlayingTrackIndicationHelper
import com.vk.music.view.SmallPlayerHelper
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWhiteStatusBar
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vk.profile.tracking.ProfileTracker
import com.vk.promo.music.MusicPromoHelper
import io.reactivex.disposables.Disposable

/**
 * Acts as the presenter's view and as the click target for every toolbar, row and button id on the
 * screen.
 */
class MusicPlaylistFragment : BaseMvpFragment<MusicPlaylistPresenter>(), IdClickListener<MusicTrack>, FragmentWithMiniAudioPlayer, FragmentWhiteStatusBar, MusicPlaylistViewContract, MusicPlaylistContract, Themable {

    /**
     * Argument keys shared by the builder, which writes them, and onCreate, which reads them.
     */
    companion object MusicPlaylistCompanion {
        const val PLAYLIST = "playlist"
        const val ACCESS_KEY = "accessKey"
        const val OWNER_ID = "ownerId"
        const val PLAYLIST_ID = "playlistId"
        const val REFERRER = "refer"
        const val PLAYLIST_TYPE = "playlistType"
    }

    /**
     * Builds the navigation arguments for this fragment; only the constructors and the two setters
     * write into args.
     */
    class MusicPlaylistBuilder : Navigator {

        /**
         * Stores the playlist returned by withCurrentUser, both as separate id fields and as a
         * parcel under PLAYLIST. onCreate then passes the parcel to the model and the presenter,
         * so data already known need not wait for a load.
         */
        constructor(playlist: Playlist) : super(MusicPlaylistFragment::class.java) {
            val listenAgainPlaylist = playlist.withCurrentUser()
            putArgs(
                    args,
                    listenAgainPlaylist.ownerId,
                    listenAgainPlaylist.id,
                    listenAgainPlaylist.type,
                    listenAgainPlaylist.accessKey
            )
            args.putParcelable(PLAYLIST, listenAgainPlaylist)
        }

        /**
         * Delegates to the id constructor without type or key, then writes the link's access key
         * through setAccessKey.
         */
        constructor(link: AlbumLink) : this(link.getOwnerId(), link.getId()) {
            setAccessKey(link.getAccessKey())
        }

        /**
         * Type and access key default to null, and putArgs leaves null values out of the bundle.
         */
        constructor(
                ownerId: Int,
                playlistId: Int,
                playlistType: Int? = null,
                accessKey: String? = null
        ) : super(MusicPlaylistFragment::class.java) {
            putArgs(args, ownerId, playlistId, playlistType, accessKey)
        }

        companion object BuilderCompanion {
            /**
             * Only the two ids are always written. When the type or key is null, it is left out,
             * so onCreate later reads the key back as null.
             */
            private fun putArgs(
                    bundle: Bundle,
                    ownerId: Int,
                    playlistId: Int,
                    playlistType: Int?,
                    accessKey: String?
            ) {
                bundle.putInt(OWNER_ID, ownerId)
                bundle.putInt(PLAYLIST_ID, playlistId)
                if (playlistType != null) {
                    bundle.putInt(PLAYLIST_TYPE, playlistType)
                }
                if (accessKey != null) {
                    bundle.putString(ACCESS_KEY, accessKey)
                }
            }
        }

        /**
         * A null referrer leaves any earlier REFERRER entry untouched and adds nothing.
         */
        fun setReferrer(referrer: MusicPlaybackLaunchContext?): MusicPlaylistBuilder {
            if (referrer != null) {
                args.putParcelable(REFERRER, referrer)
            }
            return this
        }

        /**
         * Unlike putArgs, this writes the key even when it is null.
         */
        fun setAccessKey(accesskey: String?): MusicPlaylistBuilder {
            args.putString(ACCESS_KEY, accesskey)
            return this
        }

    }

    /**
     * Built in onCreateView and wrapped by paginatedAdapter, which adds the loading, error and
     * empty footers.
     */
    private var screenAdapter: MusicPlaylistScreenAdapter? = null
    private var toolbarHolder: MusicPlaylistToolbarViewHolder? = null
    private var paginationHelper: PaginationHelper? = null
    private val smallPlayerHelper = SmallPlayerHelper()
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var tabletLayout = false
    /**
     * Handed over by the pagination helper through setOnLoadNextRetryClickListener and invoked
     * when the footer retry is clicked. It stays null until the helper supplies it.
     */
    private var retryAction: (() -> Unit)? = null
    /**
     * Assigned only in onCreateView when the recycler is found, so onConfigurationChanged depends
     * on the view having been created.
     */
    private lateinit var tabletHelper: TabletUiHelper

    private val playerModel: PlayerModel =
            Music.Dependencies.playerModelFactory.createPlayerModel()
    private val boomModel: BoomModel = Music.Dependencies.boomModel
    private val trackModel: ModernMusicTrackModel = Music.ModelFactory.createTrackModel()
    private lateinit var playlistModel: ModernPlaylistModel
    private val cacheHelper: MusicAppStateCacheHelper = Music.ModelFactory.createAppStateCacheHelper()
    private val statsTracker: MusicStatsTracker = Music.Dependencies.statsTracker

    /**
     * Reads the presenter on each call, so holders given this lambda always see the presenter's
     * current playlist rather than a copy.
     */
    private val playlistProvider: () -> Playlist? = { presenter?.getPlaylist() }
    private lateinit var playingIndicationHelper:
            PlayingTrackIndicationHelper<MusicPlaylistScreenAdapter>

    /**
     * Used only to delay item-decoration invalidation after a configuration change.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var paginatedAdapter: PaginatedRecyclerAdapter<MusicPlaylistScreenAdapter>? = null

    /**
     * Turns PaginationHelper state changes into footer changes on paginatedAdapter. The refresh
     * indicator is only ever turned off here, and showRefreshing, setDataObserver and
     * setOnReloadRetryClickListener are left empty.
     */
    private val paginationListener: PaginationHelper.Callbacks = object : PaginationHelper.Callbacks {
        override fun clear() {
            screenAdapter?.clearContent()
            paginatedAdapter?.hideFooter()
        }

        override fun showNextPageLoading() {
            paginatedAdapter?.showFooterLoading()
        }

        override fun hideRefreshing() {
            swipeRefreshLayout?.isRefreshing = false
        }

        override fun showRefreshing() {}

        override fun showNextPageError() {
            paginatedAdapter?.showFooterError()
        }

        override fun showEmpty(configuration: EmptyViewConfiguration?) {
            paginatedAdapter?.hideFooter()
        }

        override fun removeOnScrollListener(listener: PagingOnScrollListener?) {
            listener?.let { recyclerView?.removeOnScrollListener(PagingOnScrollListenerWrapper(it)) }
        }

        // Full-load errors are drawn by the screen adapter itself using the given configuration,
        // so the footer is hidden rather than showing a second error.
        override fun showError(e: Throwable?, configuration: ErrorViewConfiguration?) {
            screenAdapter?.showError(e, configuration)
            paginatedAdapter?.hideFooter()
        }

        override fun showList() {
            paginatedAdapter?.hideFooter()
        }

        override fun addOnScrollListener(listener: PagingOnScrollListener?) {
            listener?.let { recyclerView?.addOnScrollListener(PagingOnScrollListenerWrapper(it)) }
        }

        override fun showNextPageEmpty() {
            paginatedAdapter?.showFooterEmpty()
        }

        override fun setDataObserver(observer: (() -> Unit)?) {}

        // Kept in a field because the footer's retry listener is created once in onCreateView and
        // forwards to whatever is stored here.
        override fun setOnLoadNextRetryClickListener(listener: (() -> Unit)?) {
            retryAction = listener
        }

        override fun setOnRefreshListener(listener: (() -> Unit)?) {
            // A null listener clears the swipe layout's refresh listener.
            swipeRefreshLayout?.setOnRefreshListener(listener?.let { SwipeRefreshLayout.OnRefreshListener(it) })
        }

        override fun setOnReloadRetryClickListener(listener: (() -> Unit)?) {}
    }

    /**
     * Request code 11 is the one onActivityResult checks for attached tracks.
     */
    private fun openAttachScreen() {
        startActivityForResult(
                AttachMusicActivity.createIntent(requireActivity(), playlistModel.getPlaylist()),
                11
        )
    }

    private fun showUnfollowDialog(context: Context, playlist: Playlist) {
        MusicUI.showUnfollowDialog(context, playlist) { presenter?.toggleFollowing() }
    }

    /**
     * The mini player is shown only on the phone layout and only when the dark theme is off.
     */
    override fun isMiniPlayerVisible(): Boolean {
        return !tabletLayout && !VKThemeHelper.isDarkTheme()
    }

    /**
     * Full reset: drops shown content and footer, lets the presenter refresh, then restarts paging
     * from the first page.
     */
    override fun hideLoading() {
        paginationListener.clear()
        presenter?.refresh()
        paginationHelper?.reload()
    }

    /**
     * An empty playlist closes the screen instead of showing an empty state.
     */
    override fun showEmpty() {
        this.finish()
    }

    fun getStatusBarOffset(): Int {
        // The offset is 0 on every Android version.
        return 0
    }

    /**
     * Routes clicks by view id. Ids not matched below are treated as track row clicks and reach
     * the presenter only when a track is given.
     */
    override fun onIdClick(@IdRes actionId: Int, obj: MusicTrack?) {
        when (actionId) {
            android.R.id.home -> finish()
            R.id.audio_controls_options -> {
                val launchContext = presenter?.getPlaybackContext()
                val playlist = presenter?.getPlaylist()
                val context = context

                // The track sheet needs the launch context, the loaded playlist and an attached
                // context. If any of them is missing, the click is ignored.
                if (launchContext != null && playlist != null && context != null) {
                    val trackSheet = MusicTrackBottomSheet(launchContext, trackModel, boomModel, playerModel, obj)
                    trackSheet.setPlaylist(playlist)
                    trackSheet.show(requireActivity())
                }
            }
            R.id.retry -> {
                paginationHelper?.reload()
            }
            R.id.share -> {
                presenter?.share(context)
            }
            R.id.edit -> {
                context?.toActivity()?.let { p -> presenter?.openEditor(p) }
            }
            R.id.follow -> {

                val playlist = presenter?.getPlaylist()
                val context = context

                if (playlist != null && context != null) {
                    // Link-owned playlists need a confirmation dialog before the follow state
                    // changes, while any other playlist toggles at once.
                    if (playlist.isOwnedViaLink) {
                        showUnfollowDialog(context, playlist)
                    } else {
                        presenter?.toggleFollowing()
                    }
                }
            }
            R.id.music_playlist_empty_button -> openAttachScreen()
            R.id.unfollow -> presenter?.toggleFollowing()
            R.id.toggle_playlist_order -> presenter?.toggleOrder()
            // Builds a bottom-sheet model around its own named playlist model, keyed by the sheet
            // model's class name, and shares the screen's player and boom models.
            R.id.show_options -> {
                val p = presenter
                val playlist = presenter?.getPlaylist()
                val activity = this.activity

                if (p != null && playlist != null && activity != null) {
                    val bottomSheetModel = PlaylistBottomSheetModelImpl(
                            p.getPlaybackContext(),
                            playlist,
                            Music.ModelFactory
                                    .createNamedPlaylistModel(PlaylistBottomSheetModelImpl::class.java.simpleName, playlist),
                            playerModel,
                            boomModel
                    )
                    val bottomSheet = PlaylistBottomSheet(playlist, bottomSheetModel)
                    bottomSheet.prepare()
                    bottomSheet.show(activity)
                }
            }
            R.id.show_artist -> {
                val p = presenter
                val playlist = presenter?.getPlaylist()
                if (p != null && playlist != null) {
                    // Playlists with artists open the artist selector, and any other playlist
                    // opens the owner's profile.
                    if (playlist.hasArtists()) {
                        MusicArtistSelector.open(requireActivity(), playlist, p.getPlaybackContext())
                    } else {
                        UsersBridgeProvider.get()
                                .openProfile(requireActivity(), playlist.ownerId)
                    }
                }
            }
            R.id.mute -> {
                val playlist = presenter?.getPlaylist()
                val context = context
                if (playlist != null && context != null) {
                    // The reverse of the follow branch: playlists owned by a user or group toggle
                    // at once, and any other playlist asks for confirmation first.
                    if (playlist.isOwnedByUserOrGroup) {
                        presenter?.toggleFollowing()
                    } else {
                        showUnfollowDialog(context, playlist)
                    }
                }
            }
            else -> {
                obj?.let { track -> presenter?.onTrackClick(track) }
            }
        }
    }

    /**
     * Opens the playlist editor for the given playlist on top of this fragment.
     */
    override fun showPlaylist(playlist: Playlist?, list: List<MusicTrack>, requestCode: Int) {
        val playlistFragment = EditPlaylistFragment.Builder()
        playlistFragment.setPlaylist(playlist)
        playlistFragment.open(this)
    }

    /**
     * The toolbar is always bound with position 0. On an orientation update, the adapter bind is
     * posted to the view's queue so it runs after the work already queued on the UI thread.
     */
    override fun showScreen(data: PlaylistScreenData, playerModel: PlayerModel) {
        toolbarHolder?.bind(data, 0)
        if (data.isOrientationUpdate) {
            view?.post { screenAdapter?.bind(data, playerModel) }
        } else {
            screenAdapter?.bind(data, playerModel)
        }
    }

    override fun showTracks(list: List<MusicTrack>, refreshed: Boolean, isPlayerQueue: Boolean) {
        // Always asks the adapter to update its footer, and marks the update as a release only
        // when the presenter reports a refresh.
        screenAdapter?.updateTracks(list, footerUpdate = true, isRelease = refreshed)
    }

    override fun removeTrack(track: MusicTrack) {
        screenAdapter?.removeTrack(track)
    }

    /**
     * Ties the presenter's subscriptions to the fragment's destroy; a null disposable is ignored.
     */
    override fun addDisposable(disposable: Disposable?) {
        disposable?.let { s -> disposeOnDestroy(s) }
    }

    override fun addTracks(list: List<MusicTrack>) {
        screenAdapter?.addTracks(list)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Paired with onCreateView, which leaves the view INVISIBLE while a promo should show; the
        // callback makes it visible again.
        MusicPromoHelper.showPromoIfNeeded(context) {
            view?.setVisibility(View.VISIBLE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        when (requestCode) {
            11 -> {
                // The same extra key is used to test for the result and to read it, and a null
                // track list is not passed on.
                if (data?.hasExtra("result_attached") == true) {
                    AttachMusicActivity.getAttachedTracks(
                            data,
                            "result_attached",
                            cacheHelper
                    )?.let { presenter?.attachTracks(it) }

                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Tablet helper, toolbar and adapter each update for the new configuration before
        // decorations are refreshed.
        tabletHelper.update()
        toolbarHolder?.onConfigurationChanged(newConfig)
        screenAdapter?.onConfigurationChanged(newConfig)

        // Decorations are invalidated 300 ms later, on the main looper, and only if the recycler
        // reference is still set then.
        mainHandler.postDelayed({ recyclerView?.invalidateItemDecorations() }, 300)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments fall back to owner 0 and playlist -1.
        val ownerId = arguments.getIntOrDefault(OWNER_ID, 0)
        val playlistId = arguments.getIntOrDefault(PLAYLIST_ID, -1)
        val accessKey = arguments?.getString(ACCESS_KEY)
        val playlist = arguments?.getParcelable<Playlist>(PLAYLIST)
        val reference = arguments?.getParcelable<MusicPlaybackLaunchContext>(REFERRER)

        // The model is created under the presenter's class and receives the parceled playlist when
        // the builder stored one.
        playlistModel = Music.ModelFactory
                .createPlaylistModel(MusicPlaylistPresenter::class.java, ownerId, playlistId, accessKey, playlist)

        // The fragment is passed twice, once in each of the two contract roles it implements.
        presenter = (MusicPlaylistPresenter(this,
                playlist,
                reference,
                this,
                playerModel,
                playlistModel,
                boomModel,
                statsTracker)
        )

        ProfileTracker.track(ownerId, "playlist_detail_group");
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context, or when the resource is false, the phone layout is used.
        tabletLayout = context?.resources?.getBoolean(R.bool.is_tablet) ?: false

        val root = inflater.inflate(R.layout.fragment_music_playlist, container, false)
        // Non-null assertions: onCreate must already have created the presenter, or this throws.
        val model = presenter!!.getPlaylistModel()
        val player = presenter!!.getPlayerModel()

        screenAdapter = MusicPlaylistScreenAdapter(
                tabletLayout,
                playlistProvider,
                model,
                player,
                this
        ).apply { attachStaticAdapters() }

        // Maps an adapter position to its track so the playing-track indication can find the row
        // to update.
        playingIndicationHelper = PlayingTrackIndicationHelper(
                player,
                screenAdapter!!,
                { position, adapter -> adapter.getTrack(position) }
        )

        // Default footer views are used, and the retry click forwards to retryAction so the
        // pagination helper can set or replace it later.
        paginatedAdapter = PaginatedRecyclerAdapter(
                screenAdapter,
                FooterErrorViewProvider.defaultProvider,
                FooterLoadingViewProvider.defaultProvider,
                FooterEmptyViewProvider.defaultProvider,object :
                OnRetryClickListener {
                    override fun onRetryClick() {
                        retryAction?.invoke()
                    }
                }
        )

        // The recycler reference, layout manager, adapter and tablet helper are all set up
        // together in this block.
        val recycler = root.findViewAndApply<RecyclerView>(R.id.recycler_view) {
            recyclerView = it
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = paginatedAdapter
            tabletHelper = TabletUiHelper(it)
        }

        // The tablet toolbar needs only the root and click listener. The phone toolbar also gets
        // the player, the playlist provider and the recycler.
        val helper = if (tabletLayout) {
            MusicPlaylistTabletToolbarHolder(root, this)
        } else {
            MusicPlaylistPhoneToolbarHolder(
                    root,
                    player,
                    playlistProvider,
                    recycler,
                    this
            )
        }.apply {
            toolbarHolder = this
        }

        // Paired with onStop in onDestroyView.
        helper.onStart()

        swipeRefreshLayout = root.findViewAndApply<SwipeRefreshLayout>(R.id.swipe_refresh) { layout ->
            paginationHelper?.reload()
            val headerOffset = layout.context.getDimenPx(R.dimen.music_playlist_header_midas)
            val headerSize = layout.context.getDimenPx(R.dimen.music_playlist_header_midas_size)
            // Moves the refresh indicator below the playlist header
            val startOffset = layout.progressViewStartOffset - headerOffset
            // Example with offsets 0 and 64, headerOffset 40 and headerSize 100: start becomes -40
            // and end becomes 64+100+20=184, so the indicator moves from -40 to 144. An odd
            // headerOffset is halved with truncation.
            val endOffset = layout.progressViewEndOffset + headerSize + headerOffset / 2

            layout.setProgressViewOffset(true, startOffset, startOffset + endOffset)
        }

        val scrollOffset = root.context.getDimenPx(R.dimen.music_playlist_scroll_offset)

        // The presenter must implement PageLoader, otherwise this cast throws ClassCastException.
        with((presenter as PaginationHelper.PageLoader<*>)) {
            PaginationHelper.createWithOffset(this).apply {
                // First and later pages both hold 33 items, and 100 is passed as the preload
                // count.
                setPageSize(33)
                setPreloadCount(100)
                // Retry is on by default but turned off for error codes 104 and 15, which get
                // their own messages.
                setErrorViewConfiguration(
                        CatalogErrorViewConfiguration.Builder(root.context).apply {
                            setRetryEnabled(true)
                            setErrorText(104, R.string.music_playlist_error_104)
                            setErrorText(15, R.string.music_playlist_error_15)
                            setRetryEnabled(104, false)
                            setRetryEnabled(15, false)
                        }.build()
                )
                setInitialPageSize(33)
                setDataInfoProvider(screenAdapter)
                // Binds paginationListener to the helper. The helper's refresh and retry listeners
                // reach the swipe layout and retryAction through it.
                paginationHelper = buildAndBindDelegate(paginationListener)
            }
        }

        // Paired with unregister in onDestroyView.
        playingIndicationHelper.register()

        // With Milkshake enabled, the root is returned as is. Otherwise the small player is
        // inflated around the root, and its mini player is shown only on phone layouts.
        val view = if (MilkshakeHelper.isEnabled()) {
            root
        } else {
            smallPlayerHelper.inflatePlayer(root, !tabletLayout)
        }

        // Hidden while a promo should show, until the promo callback in onActivityCreated makes it
        // visible.
        view.visibility = if (MusicPromoHelper.shouldShowPromo()) View.INVISIBLE else View.VISIBLE

        return view
    }

    /**
     * Releases the adapter, player subscription, toolbar and playing indication that onCreateView
     * set up.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        screenAdapter?.release()
        smallPlayerHelper.unsubscribe()
        toolbarHolder?.onStop()
        playingIndicationHelper.unregister()
    }

    /**
     * On an error, the toolbar only recomputes its layout.
     */
    override fun onError() {
        toolbarHolder?.onLayoutChanged()
    }

    /**
     * Theme changes reach the toolbar only when the chosen holder implements Themable.
     */
    override fun applyTheme() {
        (toolbarHolder as? Themable)?.applyTheme()
    }

}
