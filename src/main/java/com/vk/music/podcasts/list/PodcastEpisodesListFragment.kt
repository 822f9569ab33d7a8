/*
 * Shows one podcast's episodes as a header (logo, title, order label) over a paginated list, with
 * the fetching and paging logic in PodcastEpisodesListPresenter. The init block builds the
 * presenter with this fragment as its view, and builds the adapter over the presenter's player
 * model. onCreate copies the owner id and order from the arguments into the presenter. The
 * presenter then drives the screen through setPagination, showPage, showTracks and showError. Row
 * clicks come back through onIdClick. A player listener, registered only between onResume and
 * onPause, refreshes the play state of the rows on screen.
 */
package com.vk.music.podcasts.list

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ApiUtils
import com.vk.bridges.AuthBridge
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.TabletUiHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.util.toActivity
import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastListPage
import com.vk.extensions.onClick as setClickAction
import com.vk.extensions.setPaddings
import com.vk.extensions.setTintAttr
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.buildAndBindPaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.medianative.R
import com.vk.music.i.PodcastsAnalytics
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.adapters.PodcastsPlaylistAdapter
import com.vk.music.view.SmallPlayerHelper
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.ScrolledToTop
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vk.profile.ui.BaseProfileFragment.ProfileNavigator
import io.reactivex.disposables.Disposable
import me.grishka.appkit.views.DividerItemDecoration

class PodcastEpisodesListFragment :
    BaseMvpFragment<PodcastEpisodesListScreenContract>(),
    PodcastEpisodesListView,
    FragmentWithMiniAudioPlayer,
    ScrolledToTop,
    IdClickListener<MusicTrack> {

    private lateinit var paginatedView: RecyclerPaginatedView
    private lateinit var logoView: VKImageView
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private val episodesAdapter: PodcastsPlaylistAdapter
    private val smallPlayerHelper = SmallPlayerHelper()
    private lateinit var tabletHelper: TabletUiHelper
    private var trackBottomSheet: MusicTrackBottomSheet<*>? = null
    private val playerModel = Music.Dependencies
        .playerModelFactory
        .createPlayerModel()
    private val boomModel = Music.Dependencies
        .boomModel
    private val trackModel = Music.ModelFactory.createTrackModel()
    private val statsTracker = Music.Dependencies.statsTracker
    /**
     * Each player start, stop or resume triggers the same refresh, so the play indicator on every
     * visible row follows the shared player.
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

        // Walks only the children the RecyclerView currently has attached. A holder that is not a
        // MusicViewHolder is skipped by the safe cast.
        private fun refreshHolders() {
            val recyclerView = paginatedView.recyclerView
            for (i in 0 until recyclerView.childCount) {
                val viewHolder = recyclerView.findContainingViewHolder(recyclerView.getChildAt(i))
                if (viewHolder != null) {
                    (viewHolder as? MusicViewHolder<*>)?.updatePlayState()
                }
            }
        }
    }

    /**
     * The presenter is passed this before construction finishes, hence the suppression. The
     * adapter takes its player model from the presenter, so rows and the presenter watch the same
     * player.
     */
    init {
        @Suppress("LeakingThis")
        val contract = PodcastEpisodesListPresenter(
            view = this,
            playerModel = playerModel,
            boomModel = boomModel,
            authBridge = AuthBridge.get(),
            statsTracker = statsTracker
        )
        episodesAdapter = PodcastsPlaylistAdapter
            .Builder(contract.playerModel)
            .apply { setListener(this@PodcastEpisodesListFragment) }
            .build()
        presenter = contract
    }

    /**
     * Puts the owner id in the arguments, and onCreate reads it back as the presenter's position.
     */
    class Builder(ownerId: Int) : Navigator(PodcastEpisodesListFragment::class.java) {

        init {
            args.putInt(NavigatorKeys.OWNER_ID, ownerId)
        }

        /**
         * A context is stored only when it is not EMPTY and its source is non-empty, so onCreate
         * may read a null REF.
         */
        fun withLaunchContext(context: MusicPlaybackLaunchContext) = apply {
            if (context != MusicPlaybackLaunchContext.EMPTY && context.source.isNotEmpty()) {
                args.putString(NavigatorKeys.REF, context.source)
            }
        }

        /**
         * Turns a raw ref into a launch context first, so it passes the same filter as
         * withLaunchContext.
         */
        fun withLaunchRef(ref: String) = apply {
            val context = MusicPlaybackLaunchContext.fromSource(ref)
            withLaunchContext(context)
        }

        /**
         * Read in onCreate under the same key, defaulting to "recent" when absent.
         */
        fun withOrder(order: String) = apply {
            args.putString("arg_episodes_order", order)
        }

    }

    /**
     * Always reports success, even while the RecyclerView is still missing.
     */
    override fun scrollToTop(): Boolean {
        paginatedView.recyclerView?.scrollToPosition(0)
        return true
    }

    /**
     * Dismisses any open track sheet so it does not outlive the screen.
     */
    override fun finish() {
        trackBottomSheet?.dismiss()
        super.finish()
    }

    /**
     * Uses the lateinit paginatedView, so this must only be called after onCreateView has run, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    override fun setPagination(builder: PaginationHelper.Builder): PaginationHelper {
        return builder.buildAndBindPaginationHelper(paginatedView)
    }

    /**
     * The menu action opens a track sheet, but only when both a launch context and an activity
     * exist. Any other action opens the episode, and does nothing when track is null.
     */
    override fun onIdClick(
        action: Int,
        track: MusicTrack?
    ) {
        when (action) {
            R.id.option_action_menu -> {
                presenter?.launchContext?.let { launchContext ->
                    context
                        ?.toActivity()
                        ?.let { activity ->
                            MusicTrackBottomSheet(launchContext, trackModel, boomModel, playerModel, track)
                                .apply { showWithListener(activity) }
                                .also { trackBottomSheet = it }
                        }
                }
            }
            else -> if (track != null) presenter?.playTrack(track, this)
        }
    }

    /**
     * Clearing the adapter first makes a reload replace the old episodes instead of appending to
     * them. The order subtitle stays hidden until a page header has arrived.
     */
    override fun showPage(page: PodcastListPage) {
        episodesAdapter.clear()
        titleView.text = page.title
        logoView.load(page.image)
        subtitleView.setVisible(true)
    }

    override fun addDisposable(disposable: Disposable) {
        disposeOnDestroy(disposable)
    }

    override fun showError(e: Throwable) {
        ToastUtils.showToast(ApiUtils.getErrorMessage(AppContextHolder.context, e))
    }

    /**
     * Appends rather than replaces, so successive pages build up the list until showPage clears
     * it.
     */
    override fun showTracks(tracks: List<MusicTrack>) {
        episodesAdapter.appendTracks(tracks)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabletHelper.update()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order must be set before onCreateView, because the subtitle label is chosen from it
        // there.
        arguments?.let { arg ->
            presenter?.position = arg.getInt(NavigatorKeys.OWNER_ID)
            presenter?.order = arg.getString("arg_episodes_order", "recent")
            PodcastsAnalytics
                .trackOpenPodcast(
                    arg.getInt(NavigatorKeys.OWNER_ID),
                    arg.getString(NavigatorKeys.REF)
                )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.podcast_episodes_list_layout, container, false)
        logoView = root.findViewById(R.id.user_logo)
        titleView = root.findViewById(R.id.title)
        // Only "popular" selects the popular label. "recent" or any other value shows the recent
        // label.
        subtitleView = root.findViewById<TextView>(R.id.subtitle).apply {
            setText(
                when (presenter?.order) {
                    "popular" -> R.string.podcast_episode_order_button_popular
                    else -> R.string.podcast_episode_order_button_recent
                }
            )
        }
        root.findViewById<ImageView>(R.id.back).apply {
            if (MilkshakeHelper.isEnabled()) {
                setTintAttr(R.attr.header_background)
            }

            setClickAction {
                finish()
            }
        }
        root.findViewById<View>(R.id.toolbar).setClickAction {
            scrollToTop()
        }
        // Opens the profile of the owner id that is stored in the presenter's position.
        logoView.setOnClickListener { v ->
            presenter
                ?.position
                ?.let { ProfileNavigator(it) }
                ?.open(v.context)
        }
        paginatedView = root.findViewById<RecyclerPaginatedView>(R.id.list).apply {
            configureLayout(AbstractPaginatedView.LayoutType.LINEAR).apply {
                setOrientation(RecyclerView.VERTICAL)
                build()
            }
        }
        paginatedView.setAdapter(episodesAdapter)
        paginatedView.recyclerView.apply {
            setPaddings(top = Screen.dp(8))
            clipToPadding = false

            object : DividerItemDecoration.Provider {
                /**
                 * True for every valid position, so a divider follows each row. It is inset 100dp
                 * from the left and is 0.5dp thick.
                 */
                override fun needDrawDividerAfter(position: Int) = position >= 0
            }.let { filter ->
                DividerItemDecoration(
                    ColorDrawable(VKThemeHelper.resolveColor(R.attr.separator_alpha)),
                    Screen.dp(.5f)
                ).apply {
                    setPadding(Screen.dp(100), 0, 0, 0)
                    setProvider(filter)
                }
            }.also {
                addItemDecoration(it)

                // No dividers with the Milkshake theme
                if (MilkshakeHelper.isEnabled()) {
                    removeItemDecoration(it)
                }
            }

            tabletHelper = TabletUiHelper(this)
        }

        // With Milkshake the root is returned as is. Otherwise smallPlayerHelper wraps it with the
        // mini player, and onDestroyView unsubscribes that helper.
        return if (MilkshakeHelper.isEnabled()) root
        else smallPlayerHelper.inflatePlayer(root)
    }

    override fun onDestroyView() {
        // Drops the sheet reference along with the view, since the fragment itself can outlive its
        // views.
        trackBottomSheet = null
        smallPlayerHelper.unsubscribe()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Both models are made with the fragment, which outlives its view on the back stack, so
        // they are released with the fragment.
        presenter?.playerModel?.onDestroy()
        presenter?.trackModel?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        // The player listener is attached in onResume and detached in onPause, so it is registered
        // only while the fragment is in the foreground.
        presenter?.playerModel?.removeModelListener(playerListener)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.playerModel?.addModelListener(playerListener)
    }

}
