/*
 * Shows a modal bottom sheet holding a music catalog from which the user picks one track for a
 * story, with text or voice search and track preview through its own player model. The class is
 * both the catalog's router and its block click listener, so catalog navigation and taps come back
 * into it. showInActivity builds the sheet: its content callback creates catalogVh, and its header
 * callback wires the toolbar and search. Back arrows, the hardware back key, cancel and dismiss
 * all go through shared flags (isInCatalog, isPlayingFromCatalog, isDismissedByUser). On dismiss,
 * those flags and the shuffle state decide whether the preview player is stopped or released.
 */
package com.vk.music.stories

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.CatalogRouter
import com.vk.catalog2.core.api.dto.CatalogFilterData
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockMusicTrack
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.catalog2.core.holders.music.MusicStorySelectorCatalogVh
import com.vk.core.dialogs.bottomsheet.modal.CustomisableModalBottomSheet
import com.vk.core.dialogs.bottomsheet.modal.controller.SearchToolbarModalBottomSheetController
import com.vk.core.serialize.Serializer
import com.vk.core.ui.TalkBackDrawable
import com.vk.core.util.ToastUtils
import com.vk.core.util.toActivity
import com.vk.core.utils.VoiceUtils
import com.vk.core.view.search.ModernSearchView
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener
import com.vk.dto.common.actions.ActionOpenUrl
import com.vk.dto.music.MusicTrack
import com.vk.extensions.ImageViewExt
import com.vk.extensions.setVisible
import com.vk.extensions.onClick
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import androidx.appcompat.app.AppCompatActivity

class MusicCatalogSelector : CatalogRouter(), CatalogOnClickListener {

    /**
     * Set in showInActivity; dispatchBack calls it with a null dialog when back has nothing left
     * to close.
     */
    private var cancelListener: DialogInterface.OnCancelListener? = null
    /**
     * isInCatalog is true from openCatalog until the next dispatchBack; isPlayingFromCatalog
     * records whether a "play next" happened during that span.
     */
    private var isInCatalog = false
    private var isPlayingFromCatalog = false
    /**
     * Read by the dismiss listener: true means stop the player, false with shuffle enabled means
     * release it instead.
     */
    private var isDismissedByUser = false
    private val restrictionManager = Music.Dependencies.musicRestrictionManager
    private var onTrackSelected: ((MusicTrack) -> Unit)? = null
    private val catalogConfiguration = MusicStoriesCatalogConfiguration()
    private val playerModel = MusicStoriesPlayerModel()
    /**
     * Assigned only in the sheet's content callback. moveToolbarToCatalogState, openCatalog,
     * dispatchBack and the search subscriber all read it, so they need that callback to have run
     * first.
     */
    private lateinit var catalogVh: MusicStorySelectorCatalogVh
    private var bottomSheet: CustomisableModalBottomSheet? = null
    private var lifecycleHandler: LifecycleHandler? = null
    private var lifecycleListener: LifecycleListener? = null

    private var toolbarController: SearchToolbarModalBottomSheetController? = null

    private fun configureSearch(search: ModernSearchView) {
        // Puts a recognized voice query into the search field
        val listener = object : LifecycleListener() {
            // Runs after voice recognition returns. A null or empty result leaves the field
            // unchanged. Dragging is re-enabled in every case, since it was turned off when
            // recognition started.
            override fun onActivityResult(uid: String?, requestCode: Int, resultCode: Int, data: Intent?) {
                val query = VoiceUtils.parseResult(requestCode, resultCode, data).takeIf {
                    it != null && it.isNotEmpty()
                }

                query?.let {
                    search.setQuery(it)
                }
                bottomSheet?.getController()?.setDraggable(true)
            }
        }
        lifecycleListener = listener
        // Kept in a field so unregisterLifecycleListener can remove it on dismiss; with no
        // lifecycle handler, nothing is registered.
        lifecycleHandler?.addListener(listener)

        search.setSearchBoxBackground(null)
        search.setHint(2131889345)
        search.setRightIconVoice(true)
        search.setVoiceIsAvailable(true)
        search.setBackArrowAllowedInEditMode(true)
        // The first lambda handles the back arrow; the second handles the voice icon.
        search.setActions({
            dispatchBack()
        }) {
            if (!VoiceUtils.isAvailable()) {
                ToastUtils.showToast(2131891319)
            } else {
                // Without a lifecycle handler, the voice icon does nothing at all, not even the
                // toast.
                lifecycleHandler?.let { handler ->
                    bottomSheet?.getController()?.setDraggable(false)
                    VoiceUtils.startRecognition(handler, listener.getKey())
                }
            }
        }
        search.setRightIconVoice(true)
        // skipInitialValue ignores the text present at subscription. The 400 ms debounce turns
        // fast typing into one search. Input that is empty after trimming (e.g. "  ") triggers no
        // search and leaves the previous results shown.
        search
            .textChanges()
            .skipInitialValue()
            .debounce(400L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val query = it.text.toString().trim()
                if (query.isNotEmpty()) {
                    catalogVh.clearSearchResults()
                    catalogVh.showSearchLoading()
                    catalogVh.search(query)
                }
            }
    }

    /**
     * Section state: the section start icon becomes a back button and the title shows the given
     * hint, which openSection passes as its type.
     */
    private fun showSearchToolbar(hint: String?) {
        val toolbar = toolbarController ?: return
        val searchIconView = toolbar.getSectionStartIcon()
        ImageViewExt.setTalkBackDrawable(searchIconView, backIcon)
        searchIconView.setOnClickListener { dispatchBack() }
        searchIconView.setVisible(true)
        toolbar.getSectionTitle().text = hint
        toolbar.getSectionExtraView().setVisible(false)
        toolbar.showSectionToolbar()
        toolbar.hideSearch()
        bottomSheet?.updateLayout()
    }

    /**
     * Main state: close at the start, search at the end. The layout is updated now, and again 1000
     * ms later through a post on the title view.
     */
    private fun moveToolbarToCatalogState() {
        val toolbar = toolbarController ?: return

        val context = toolbar.getStartIcon().context
        ImageViewExt.setTalkBackDrawable(toolbar.getStartIcon(), closeIcon)
        toolbar.getStartIcon().setOnClickListener { closeSheet() }
        ImageViewExt.setTalkBackDrawable(toolbar.getEndIcon(), searchIcon)
        toolbar.getEndIcon().onClick {
            openCatalog()
        }
        toolbar.getEndIcon().setVisible(true)
        toolbar.getTitle().text = context.getString(2131887997)
        toolbar.getExtraView().setVisible(false)
        toolbar.showMainToolbar()
        catalogVh.showCatalog()
        toolbar.hideSearch()
        bottomSheet?.updateLayout()
        toolbar.getTitle().postDelayed({
            bottomSheet?.updateLayout()
        }, 1000L)
    }

    /**
     * Returns early if search is already open, so repeated taps don't reset the flags.
     */
    private fun openCatalog() {
        if (catalogVh.isSearchOpened()) return

        toolbarController?.showSearch()
        catalogVh.openSearch()
        bottomSheet?.expand()
        bottomSheet?.updateLayout()
        isInCatalog = true
        isPlayingFromCatalog = false
    }

    /**
     * Shared by the search back arrow and the hardware back key; returns true when the back was
     * consumed. Example: in search, with a track queued via "play next" and shuffle on, it stops
     * the player, clears results, closes search, restores the toolbar and returns true. With
     * nothing to close, it marks a user dismissal, notifies the cancel listener and returns false.
     */
    private fun dispatchBack(): Boolean {
        if (isInCatalog && isPlayingFromCatalog && playerModel.isShuffleEnabled()) {
            playerModel.stop()
        }

        if (isInCatalog) {
            catalogVh.clearSearchResults()
            isInCatalog = false
            isPlayingFromCatalog = false
        }

        return when {
            // hideSearch yields null when there is no toolbar controller; comparing with true
            // makes null fall through to the next case.
            true == toolbarController?.hideSearch() -> {
                moveToolbarToCatalogState()
                true
            }
            catalogVh.navigateBack() -> {
                moveToolbarToCatalogState()
                true
            }
            else -> {
                isDismissedByUser = true
                cancelListener?.onCancel(null)
                false
            }
        }
    }

    private fun closeSheet() {
        bottomSheet?.close()
    }

    /**
     * Router callback from the catalog: expands the sheet, opens the section by its text and
     * titles the toolbar with the type.
     */
    override fun openSection(context: Context?, configuration: CatalogConfiguration?, text: String?, type: String?) {
        bottomSheet?.expand()
        catalogVh.openSection(text)
        showSearchToolbar(type)
    }

    /**
     * Screen, filter and URL navigation from the catalog are ignored inside the selector.
     */
    override fun openScreen(context: Context?, title: String?, type: String?) = Unit

    override fun showFilters(context: Context?, list: MutableList<CatalogFilterData>?, block: ((String) -> Unit)?) = Unit

    override fun openUrl(context: Context?, url: ActionOpenUrl, source: String?) = Unit

    /**
     * The "play next" id queues the track in the preview player; any other click on a track
     * selects it. Restricted tracks only show the restriction, and non-track blocks are ignored.
     */
    override fun onBlockClick(id: Int, block: UIBlock) {
        when (id) {
            R.id.music_playlist_next -> {
                if (block is UIBlockMusicTrack) {
                    val track = block.getTrack()
                    if (track.isRestricted()) {
                        restrictionManager.showTrackRestriction(track)
                    } else {
                        // Recorded so dispatchBack can stop playback that was started from search.
                        isPlayingFromCatalog = isInCatalog
                        playerModel.playTracksNext(track, null, MusicPlaybackLaunchContext.NONE)
                    }
                }
            }
            else -> {
                if (block is UIBlockMusicTrack) {
                    val track = block.getTrack()
                    if (track.isRestricted()) {
                        restrictionManager.showTrackRestriction(track)
                    } else {
                        // Set before closeSheet so that the dismiss listener stops the player
                        // rather than releasing it.
                        isDismissedByUser = true
                        onTrackSelected?.invoke(track)
                        closeSheet()
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the context is null or does not resolve to an AppCompatActivity.
     */
    fun show(context: Context?, onTrackSelected: (MusicTrack) -> Unit, listener: DialogInterface.OnCancelListener?) {
        val ctx = context?.toActivity()
        if (ctx is AppCompatActivity)
            showInActivity(ctx, onTrackSelected, listener)
    }

    fun showInActivity(activity: AppCompatActivity, onTrackSelected: (MusicTrack) -> Unit, listener: DialogInterface.OnCancelListener?) {
        cancelListener = listener

        val layoutInflater = LayoutInflater.from(activity)

        lifecycleHandler = LifecycleHandler.obtain(activity)
        this.onTrackSelected = onTrackSelected

        // The content callback builds entry-point params with this object as router and click
        // listener and playerModel as the player, then hands them to the sheet controller and
        // catalogVh.
        val controller = MusicStoriesBottomSheetController({ _, viewGroup ->
            val params = CatalogEntryPointParams(
                activity,
                "MusicCatalogSelector",
                this@MusicCatalogSelector,
                null,
                this@MusicCatalogSelector,
                musicPlayer = playerModel
            )

            (bottomSheet?.getController() as MusicStoriesBottomSheetController).setEntryPointParams(params)

            catalogVh = MusicStorySelectorCatalogVh(catalogConfiguration, params, false)

            catalogVh.createView(layoutInflater, viewGroup, null)
        }, { headerController ->
            toolbarController = headerController
            // The header callback stores the toolbar controller, wires the search view, switches
            // to the main state and hides the start icon.
            with(headerController) {
                ImageViewExt.setTalkBackDrawable(getEndIcon(), searchIcon)
                configureSearch(getSearchView())
                moveToolbarToCatalogState()
                getStartIcon().setVisible(false)
            }
        }, true)

        controller.setCancelable(true)
        controller.setTheme(2131951931)
        controller.setOnDismissListener(DialogInterface.OnDismissListener {
            // Stops the player after a user dismissal or when shuffle is off; otherwise releases
            // it and resets the flag. Either way, the voice-result listener is removed.
            if (isDismissedByUser || !playerModel.isShuffleEnabled()) {
                playerModel.stop()
            } else {
                playerModel.release()
                isDismissedByUser = false
            }
            unregisterLifecycleListener()
        })
        // A cancel counts as a user dismissal before it is forwarded, so the dismiss that follows
        // stops the player.
        controller.setOnCancelListener(DialogInterface.OnCancelListener {
            isDismissedByUser = true
            listener?.onCancel(it)
        })
        controller.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                // When dispatchBack returns false, the key is not consumed.
                KeyEvent.KEYCODE_BACK -> dispatchBack()
                else -> false
            }
        })
        controller.setBehavior(MusicStoryBottomSheetBehavior(activity))
        bottomSheet = controller.show(activity)
    }

    private fun unregisterLifecycleListener() {
        lifecycleHandler?.let {
            lifecycleListener?.let { listener ->
                it.removeListener(listener)
            }
        }
    }

    /**
     * No state is written, so CREATOR returns a blank selector with no sheet or callbacks until
     * show is called again.
     */
    override fun serializeTo(serializer: Serializer?) = Unit

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MusicCatalogSelector>() {
            override fun createFromSerializer(serializer: Serializer): MusicCatalogSelector {
                return MusicCatalogSelector()
            }

            override fun newArray(size: Int): Array<MusicCatalogSelector?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Companion-level icons, shared by every selector instance.
         */
        private val closeIcon = TalkBackDrawable.create(2131231661, 2131886534)
        private val backIcon = TalkBackDrawable.create(2131231606, 2131890116)

        private val searchIcon = TalkBackDrawable.create(2131232579, 2131890120)
    }
}
