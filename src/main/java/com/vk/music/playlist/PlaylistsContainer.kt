/*
 * Builds a fragment's playlists screen as a CoordinatorLayout and keeps it in step with a
 * PlaylistsModel. The init block inflates the layouts and sets up a RecyclerView whose
 * MergedAdapter stacks three adapters: an add-playlist button row, the playlist rows and a footer.
 * It also creates a listener that the model calls as playlists load, change or fail. That listener
 * is registered only while the view is attached to a window, and updateContent decides which
 * ViewAnimator child is shown: progress, error or list. Clicks, reaching the end of the list and
 * activity results all pass through one ContainerListener, which opens screens, shows a bottom
 * sheet or finishes the fragment with a result.
 */
package com.vk.music.playlist

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewAnimator

import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.TabletUiHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.ToastUtils
import com.vk.core.util.getAttrColor
import com.vk.core.util.toActivitySafe
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistOwnerUtils
import com.vk.extensions.setVisibleOrGone
import com.vk.lists.MergedAdapter
import com.vk.music.m.m.PlaylistAdapter
import com.vk.music.bottomsheets.playlist.PlaylistBottomSheet
import com.vk.music.bottomsheets.playlist.PlaylistBottomSheetModelImpl
import com.vk.music.common.BoomModel
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.fragment.EditPlaylistFragment
import com.vk.music.fragment.MusicFragment
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.modern.MusicPlaylistFragment
import com.vk.music.ui.common.MusicActionBtnViewHolder
import com.vk.music.ui.common.MusicSingleItemAdapter
import com.vk.music.view.LastReachedScrollListener
import com.vk.music.view.v.ViewAdapter
import com.vtosters.lite.R
import com.vtosters.lite.ui.MusicErrorViewHelper

@SuppressLint("ViewConstructor")
class PlaylistsContainer(fragment: FragmentImpl, model: PlaylistsModel, launchContext: MusicPlaybackLaunchContext, playerModel: PlayerModel, boomModel: BoomModel) : CoordinatorLayout(fragment.context!!) {
    private val activity: Activity
    private val boomModel: BoomModel
    private val clickListener: ContainerListener
    private val contentAnimator: ViewAnimator
    private val emptyResultViewHolder: PlaylistsEmptyFilterResultViewHolder
    private val errorHelper: MusicErrorViewHelper
    private val footerAdapter: ViewAdapter
    private val fragment: FragmentImpl
    private val headerClickListener: IdClickListener<Int>
    private val layoutInflater: LayoutInflater
    private val lifecycleHandler: LifecycleHandler
    private val launchContext: MusicPlaybackLaunchContext
    /**
     * Internal rather than private because SpinnerItemSelectedListener is a nested, not inner,
     * class and reaches the model through its container reference.
     */
    internal val model: PlaylistsModel
    private val modelListener: PlaylistsModel.Listener
    private val playerModel: PlayerModel
    private var playlistAdapter: PlaylistAdapter
    private val progressView: View
    private val recyclerView: RecyclerView
    private val refreshLayout: SwipeRefreshLayout
    private val singleAdapter: MusicSingleItemAdapter<MusicActionBtnViewHolder.ButtonState, MusicActionBtnViewHolder>
    private val spinner: Spinner
    private val tabletUiHelper: TabletUiHelper

    /**
     * Turns a spinner position into the filter code of the matching adapter item and hands that
     * code to the model.
     */
    private class SpinnerItemSelectedListener(private val spinner: Spinner, private val container: PlaylistsContainer) : AdapterView.OnItemSelectedListener {
        /**
         * Starts true so that the first selection callback is dropped and does not reach
         * setPosition. A Spinner reports its initial position once it gets an adapter; only later
         * choices are forwarded.
         */
        private var ignoreNextSelection = true

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (this.ignoreNextSelection) {
                this.ignoreNextSelection = false
                return
            }
            // The cast relies on updateContent having installed a PlaylistsFiltersSpinnerAdapter,
            // which is the only adapter this class ever sets.
            val playlistsFiltersAdapter = this.spinner.getAdapter() as PlaylistsFiltersSpinnerAdapter
            val item = playlistsFiltersAdapter.getItem(position)
            if (item != null) {
                // The filter code, not the position, is passed. For example, in the four-item list
                // built by getFilterList, position 2 carries filter 1.
                this.container.model.setPosition(item.filter)
            }
        }

        override fun onNothingSelected(adapterView: AdapterView<*>?) {
        }
    }

    /**
     * Inner so it can read the container's fields. One instance serves as the click target, the
     * end-of-list listener, the row listener and the LifecycleHandler listener, and its key routes
     * activity results back here.
     */
    private inner class ContainerListener : LifecycleListener(), View.OnClickListener, LastReachedScrollListener.OnLastReachedListener, IdClickListener<Playlist> {

        /**
         * Plain view clicks are dispatched with no playlist, so the branches that need a Playlist
         * do nothing for them.
         */
        override fun onClick(v: View) = onIdClick(v.id, null)

        /**
         * Called by the LastReachedScrollListener installed in init. It reloads only while the
         * model reports isRefreshing.
         */
        override fun onLastReached() {
            if (model.isRefreshing()) {
                model.reload()
            }
        }

        override fun onIdClick(id: Int, data: Playlist?) {
            when (id) {
                R.id.btn_back -> {
                    fragment.finish()
                }
                R.id.refresh_view -> {
                    refresh()
                }
                R.id.add_playlist_view -> {
                    openEditPlaylist()
                }
                R.id.playlist_menu -> {
                    if (data != null) {
                        // The bottom sheet gets its own named playlist model, keyed by the simple
                        // class name of PlaylistBottomSheetModelImpl, along with the shared player
                        // and boom models.
                        PlaylistBottomSheet(data, PlaylistBottomSheetModelImpl(launchContext, data, Music.ModelFactory.createNamedPlaylistModel(PlaylistBottomSheetModelImpl::class.java.getSimpleName(), data), playerModel, boomModel)).show(this@PlaylistsContainer.activity)
                    }
                }
                else -> {
                    // Any other id that carries a playlist, such as a tap on a row, opens that
                    // playlist.
                    if (data != null) {
                        openPlaylist(data)
                    }
                }
            }
        }

        /**
         * In selection mode the chosen playlist is returned to the caller as the "result" extra
         * with RESULT_OK. Otherwise the playlist screen opens with launchContext as its referrer.
         */
        fun openPlaylist(data: Playlist) {
            if (model.isSelectionMode()) {
                val fromPid = model.getOwnerId()
                val pid = data.getPid()
                // A null owner id always returns the playlist. When the owner id equals the
                // playlist's pid, a toast is shown instead and the fragment stays open.
                if (fromPid == null || fromPid != pid) {
                    val intent = Intent()
                    intent.putExtra("result", data)
                    fragment.setResult(Activity.RESULT_OK, intent)
                    fragment.finish()
                } else {
                    ToastUtils.showToast(R.string.music_select_from_own)
                }
            } else {
                val builder = MusicPlaylistFragment.MusicPlaylistBuilder(data)
                builder.setReferrer(launchContext)
                builder.open(this@PlaylistsContainer.activity)
            }
        }

        override fun onActivityResult(id: String?, requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(id, requestCode, resultCode, data)
            // Only request codes 23 and 25 are handled here; every other result is ignored after
            // the superclass call.
            if (23 != requestCode && 25 != requestCode) {
                return
            }
            // On result code 22 the container shows a toast with the returned playlist title,
            // hides the fragment's view, passes code 22 on as the fragment's own result and
            // finishes it.
            if (resultCode == 22) {
                val stringExtra: String? = data?.getStringExtra("key_title_playlist")
                ToastUtils.showToast(this@PlaylistsContainer.context.getString(R.string.title_playlists_updated, stringExtra))
                val view = fragment.view
                view?.setVisibleOrGone(false)
                fragment.setResult(22)
                fragment.finish()
            }
        }
    }

    /**
     * The constructor parameters are copied into fields before ContainerListener is created,
     * because its methods read fragment, model, launchContext, playerModel and boomModel. The
     * layout must also be inflated before any findViewById call.
     */
    init {
        this.fragment = fragment
        this.model = model
        this.launchContext = launchContext
        this.playerModel = playerModel
        this.boomModel = boomModel
        // The !! throws if the context does not resolve to an Activity.
        this.activity = context.toActivitySafe()!!
        this.layoutInflater = LayoutInflater.from(context)
        // Handles the empty-state buttons, which pass an Int code. Code 0 opens the playlist
        // editor and code 1 opens MusicFragment on its playlists tab. A null or any other code
        // does nothing.
        this.headerClickListener = object : IdClickListener<Int> {
            override fun onIdClick(id: Int, data: Int?) {
                if (data != null) {
                    when (data) {
                        0 -> this@PlaylistsContainer.openEditPlaylist()
                        1 -> {
                            val builder = MusicFragment.Builder()
                            builder.setPlaylistsTab()
                            builder.open(this@PlaylistsContainer.context)
                        }
                    }
                }
            }
        }
        this.clickListener = ContainerListener()
        layoutInflater.inflate(R.layout.container_playlists, this)
        val closeView = findViewById<ImageView>(R.id.btn_back)
        closeView.setOnClickListener(this.clickListener)
        closeView.contentDescription = closeView.context.getString(R.string.accessibility_back_btn)
        // The back icon is tinted from the theme attribute only when MilkshakeHelper is enabled.
        if (MilkshakeHelper.isEnabled()) {
            closeView.imageTintList = ColorStateList.valueOf(closeView.context.getAttrColor(R.attr.header_alternate_tint))
        }
        this.contentAnimator = findViewById(R.id.content_animator)
        this.progressView = findViewById(R.id.progress)
        this.errorHelper = MusicErrorViewHelper.Builder(findViewById<View>(R.id.error)).build().apply {
            // Retry goes through refresh(), which also switches the animator back to the progress
            // view.
            setOnRetryClickListener(View.OnClickListener { this@PlaylistsContainer.refresh() })
        }

        // The list content is inflated into create_content first, so the refresh, list and spinner
        // views below can be found.
        layoutInflater.inflate(R.layout.container_playlists_merger_content, findViewById<ViewGroup>(R.id.create_content))
        val refreshLayout: SwipeRefreshLayout = findViewById(R.id.refresh)
        // A swipe calls model.refresh() directly. Unlike refresh(), it leaves the list visible
        // instead of switching to the progress view.
        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { model.refresh() })
        this.refreshLayout = refreshLayout
        VKThemeHelper.themeRefreshLayout(refreshLayout)

        this.recyclerView = findViewById(R.id.list)
        this.recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this.activity)
        this.recyclerView.setLayoutManager(layoutManager)
        val lastReachedScrollListener = LastReachedScrollListener(layoutManager, 12)
        lastReachedScrollListener.setListener(this.clickListener)
        this.recyclerView.addOnScrollListener(lastReachedScrollListener)
        val spinner: Spinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = SpinnerItemSelectedListener(spinner, this)
        // The selection listener is attached even when filters are disabled. The spinner is simply
        // not enabled in that case.
        spinner.setEnabled(model.isFiltersEnabled())
        this.spinner = spinner
        this.footerAdapter = ViewAdapter(this.layoutInflater, R.layout.container_playlists_merger_footer_content, 3)

        val mergedAdapter = MergedAdapter()
        mergedAdapter.setHasStableIds(true)
        this.singleAdapter = MusicSingleItemAdapter.create({ parent -> MusicActionBtnViewHolder(R.id.add_playlist_view, parent, "collection", this.clickListener, drawableRes = R.drawable.ic_addplaylist_24, textRes = R.string.music_add_playlists) }, null)
        // The header row starts empty. updateContent and updateEmptyState set it to the default
        // button state only while the model is searching.
        this.singleAdapter.setItem(null)
        mergedAdapter.addAdapter(this.singleAdapter)

        // Selection mode and owner id are read once here. Later changes in the model do not reach
        // this adapter.
        this.playlistAdapter = PlaylistAdapter(this.clickListener, R.layout.item_music_playlist, model.isSelectionMode(), model.getOwnerId())
        mergedAdapter.addAdapter(this.playlistAdapter)
        mergedAdapter.addAdapter(this.footerAdapter)
        this.recyclerView.setAdapter(mergedAdapter)

        this.emptyResultViewHolder = PlaylistsEmptyFilterResultViewHolder(findViewById<ScrollView>(R.id.music_empty_scroll_view), findViewById<ImageView>(R.id.music_empty_icon), findViewById<TextView>(R.id.music_empty_title), findViewById<TextView>(R.id.music_empty_description), findViewById<TextView>(R.id.music_empty_btn_1), findViewById<TextView>(R.id.music_empty_btn_2))
        // Stays hidden until updateEmptyState sees an empty, non-null list.
        this.emptyResultViewHolder.hide()
        this.lifecycleHandler = LifecycleHandler.install(this.activity)
        // Registering clickListener here lets onActivityResult receive results of requests started
        // with its key in openEditPlaylist.
        this.lifecycleHandler.addListener(this.clickListener)
        this.tabletUiHelper = TabletUiHelper(this.recyclerView)
        this.modelListener = object : PlaylistsModel.Listener {
            // Each time loading starts, the whole screen is synced again through updateContent.
            override fun onStart(playlistsModel: PlaylistsModel) {
                this@PlaylistsContainer.updateContent()
            }

            override fun onError(playlistsModel: PlaylistsModel, throwable: VKApiExecutionException) {
                ApiUtils.showError(this@PlaylistsContainer.context, throwable)
            }

            override fun onPlaylistLoaded(model: PlaylistsModel, playlist: Playlist) {
                // A loaded playlist is appended only after the model reports everything loaded.
                // Before that, the full list arrives through onPlaylistsLoaded.
                if (model.isAllLoaded()) {
                    playlistAdapter.add(playlist)
                    updateEmptyState(model.getPlaylists())
                }
            }

            override fun onPlaylistChanged(playlistsModel: PlaylistsModel, playlist: Playlist, removed: Boolean) {
                // This only dispatches: the removed flag picks the removal callback, otherwise the
                // load callback runs.
                if (removed) {
                    onPlaylistRemoved(playlistsModel, playlist)
                } else {
                    onPlaylistLoaded(playlistsModel, playlist)
                }
            }

            override fun onPlaylistsLoaded(model: PlaylistsModel, playlists: List<Playlist>) {
                // reset replaces every row with the new list, and the footer is shown only while
                // the model is refreshing.
                playlistAdapter.reset(playlists)
                footerAdapter.setVisible(model.isRefreshing())
            }

            override fun onFailure(model: PlaylistsModel, throwable: VKApiExecutionException) {
                // Always stops the swipe indicator. The error view replaces content only when
                // nothing has been loaded yet, so an existing list stays visible after a later
                // failure.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false)
                }
                if (model.getPlaylists() == null) {
                    contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(errorHelper.getView()))
                    errorHelper.showError(throwable)
                }
            }

            override fun onPlaylistRemoved(model: PlaylistsModel, playlist: Playlist) {
                if (model.isAllLoaded()) {
                    playlistAdapter.insert(0, playlist)
                    updateEmptyState(model.getPlaylists())
                }
            }

            override fun onPlaylistAdded(model: PlaylistsModel, playlist: Playlist) {
                // The row whose pid matches the added playlist is replaced in place.
                updatePlaylist(playlist)
            }

            override fun onPlaylistDeleted(model: PlaylistsModel, playlist: Playlist) {
                // Removes the row, then checks again whether the empty state should appear.
                playlistAdapter.remove(playlist)
                updateEmptyState(model.getPlaylists())
            }
        }
    }

    private fun createFilterItem(filter: Int, string: String): FilterItem {
        return FilterItem(filter, string)
    }

    private fun getFormattedString(@StringRes resId: Int, vararg args: Any): String {
        return context.getString(resId, *args)
    }

    private fun updatePlaylist(newPlaylist: Playlist) {
        // Rows match on pid alone, and null rows never match.
        playlistAdapter.replaceIf({ playlist -> playlist != null && playlist.getPid() == newPlaylist.getPid() }, newPlaylist)
    }

    /**
     * A null list means nothing is loaded yet, so views are left as they are. An empty list hides
     * the header, disables swipe-to-refresh and shows the empty state with the model's count,
     * owner and flags. A non-empty list re-enables swipe, shows the header only while searching
     * and hides the empty state.
     */
    private fun updateEmptyState(playlists: List<Playlist>?) {
        if (playlists == null) {
            return
        }
        if (playlists.isEmpty()) {
            singleAdapter.setItem(null)
            refreshLayout.setEnabled(false)
            emptyResultViewHolder.showEmptyState(model.getCount(), model.getOwner(), model.isAllLoaded(), model.isSelectionMode(), headerClickListener)
            return
        }

        singleAdapter.setItem(if (model.isSearching()) MusicActionBtnViewHolder.defaultState else null)
        refreshLayout.setEnabled(true)
        emptyResultViewHolder.hide()
    }

    /**
     * Builds the spinner entries. In selection mode it is one "all" entry with filter 0. While
     * loading it is one entry with filter 0 titled by the model. Otherwise it is four entries in
     * the order own (0), owner (3), recently added (1), recently played (2). The owner entry reads
     * "all" when everything is loaded, or else a string built from the owner's name.
     */
    private fun getFilterList(): List<FilterItem> {
        return if (model.isSelectionMode()) {
            listOf(createFilterItem(0, getFormattedString(R.string.playlists_all)))
        } else if (model.isLoading()) {
            listOf(createFilterItem(0, this.model.getTitle(context)))
        } else {
            val ownerFilter = if (model.isAllLoaded()) createFilterItem(3, getFormattedString(R.string.playlists_all)) else createFilterItem(3, getFormattedString(R.string.playlists_friend_s, PlaylistOwnerUtils.getName(model.getOwner())))
            listOf(createFilterItem(0, getFormattedString(R.string.playlists_own)), ownerFilter, createFilterItem(1, getFormattedString(R.string.playlists_recently_added)), createFilterItem(2, getFormattedString(R.string.playlists_recently_played)))
        }
    }

    private fun updateContent() {
        val playlists = this.model.getPlaylists()
        if (playlists == null) {
            // With no playlists loaded, a search query sends the animator to the error view.
            // Without one, it shows progress and calls model.release().
            if (model.getSearchQuery() != null) {
                this.contentAnimator.setDisplayedChild(this.contentAnimator.indexOfChild(this.errorHelper.getView()))
            } else {
                this.contentAnimator.setDisplayedChild(this.contentAnimator.indexOfChild(this.progressView))
                this.model.release()
            }
        } else {
            // The animator's child is the refresh layout's parent, not the refresh layout itself,
            // so that parent is what gets selected.
            this.contentAnimator.setDisplayedChild(this.contentAnimator.indexOfChild(this.refreshLayout.parent as View))
            if (this.refreshLayout.isRefreshing()) {
                this.refreshLayout.setRefreshing(false)
            }
            footerAdapter.setVisible(this.model.isRefreshing())
            this.singleAdapter.setItem(if (this.model.isSearching()) MusicActionBtnViewHolder.defaultState else null)
            this.playlistAdapter.setItems(playlists)
            this.updateEmptyState(playlists)
        }
        // The adapter is set only once, so the spinner labels reflect the model's state at the
        // first updateContent call and are not rebuilt later.
        if (this.spinner.getAdapter() == null) {
            this.spinner.setAdapter(PlaylistsFiltersSpinnerAdapter(this.getFilterList()))
        }
    }

    /**
     * This is public and also used by the retry button and the refresh view click. It starts a
     * model refresh and shows the progress view.
     */
    fun refresh() {
        this.model.refresh()
        this.contentAnimator.setDisplayedChild(this.contentAnimator.indexOfChild(this.progressView))
    }

    private fun openEditPlaylist() {
        // 23 edits the current track selection, 24 creates a new playlist
        val requestCode = if (model.getTracks() != null) 23 else 24
        // The listener key ties the started activity's result back to
        // ContainerListener.onActivityResult.
        val listenerId = clickListener.getKey()
        val builder = EditPlaylistFragment.Builder()
        // The safe cast yields null tracks when the model's list is not an ArrayList.
        builder.setTracks(model.getTracks() as? ArrayList<MusicTrack>)
        lifecycleHandler.startActivityForResult(listenerId, builder.createIntent(context), requestCode)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added before the initial sync, so model updates that arrive after
        // updateContent are not missed.
        this.model.addListener(this.modelListener)
        this.updateContent()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // After a configuration change the empty-state scroll view is moved to its bottom after a
        // delay, and the tablet layout helper recalculates for the RecyclerView.
        this.emptyResultViewHolder.scrollToBottomDelayed()
        this.tabletUiHelper.update()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Matches the addListener call in onAttachedToWindow, so the model stops calling into this
        // view while it is detached.
        this.model.removeListener(this.modelListener)
    }
}
