/*
 * Hosts the podcast page and implements PodcastScreenView for the PodcastPresenter it creates with
 * itself. onCreateView builds the toolbar, the phone header and the paginated list with its
 * adapter. It then asks the presenter to start pagination, which calls back buildPagination on
 * that list. The presenter reaches back through the view methods to bind the podcast's info
 * (stored for the menu actions), open sheets and screens, and hand over disposables. The fragment
 * clears those disposables and unbinds the helper when its view is destroyed.
 */
package com.vk.music.podcasts.page

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ApiUtils
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastInfo
import com.vk.extensions.setVisible
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.buildAndBindPaginationHelper
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.podcasts.episode.PodcastEpisodeFragment
import com.vk.music.podcasts.list.PodcastEpisodesListFragment
import com.vk.music.podcasts.page.toolbar.PodcastPageBottomSheetBuilder
import com.vk.music.podcasts.page.toolbar.PodcastPageToolbarViewController
import com.vk.music.podcasts.page.toolbar.PodcastPageToolbarViewControllerDelegate
import com.vk.music.podcasts.page.toolbar.TabletPodcastPageToolbarViewController
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vtosters.lite.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A podcast's page on PodcastPresenter: its header (cover, title, subscribe and notification
 * buttons, description and authors), the trailer, the popular and the recent episodes page by page;
 * the toolbar's menu shows the podcast's actions.
 */
class PodcastFragment : Fragment(), PodcastScreenView {

    private val presenter = PodcastPresenter(this)
    private val disposables = CompositeDisposable()
    private var paginatedView: RecyclerPaginatedView? = null
    private var toolbarController: PodcastPageToolbarViewController? = null
    private var headerController: PodcastPageToolbarViewController? = null
    private var podcastInfo: PodcastInfo? = null
    private var paginationHelper: PaginationHelper? = null

    /**
     * A launch context passed in the arguments' REF (see Builder.setLaunchContext) wins; otherwise
     * the podcast page's own is used.
     */
    private val launchContext: MusicPlaybackLaunchContext
        get() = MusicPlaybackLaunchContext.fromSource(arguments?.getString(NavigatorKeys.REF) ?: MusicPlaybackLaunchContext.PODCAST_PAGE.source)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the fragment's arguments, which hold the owner id the Builder put there.
        presenter.restoreState(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.podcast_page_fragment, container, false)
        // The toolbar controller is the tablet kind on every device.
        toolbarController = TabletPodcastPageToolbarViewController(view, presenter)
        val header = view.findViewById<View>(R.id.podcast_header)
        // On a tablet the header is the list's first row (the presenter adds it); on a phone it
        // stands above the list.
        if (isLoading()) {
            header.setVisible(false)
        } else {
            headerController = PodcastPageToolbarViewControllerDelegate(header, presenter, false)
        }
        paginatedView = view.findViewById<RecyclerPaginatedView>(R.id.podcast_episodes_list).apply {
            configureLayout(AbstractPaginatedView.LayoutType.LINEAR).apply {
                setOrientation(RecyclerView.VERTICAL)
                build()
            }
            setAdapter(PodcastPageAdapter(presenter))
        }
        // This must come after paginatedView is set, because the presenter's pagination calls
        // buildPagination, which dereferences it.
        presenter.initPagination()
        return view
    }

    override fun onDestroyView() {
        // The list view is dropped here, so buildPagination can't run again until the next
        // onCreateView.
        paginationHelper?.unbind()
        disposables.clear()
        paginatedView = null
        super.onDestroyView()
    }

    override fun openPodcastInfo(info: PodcastInfo?) {
        // The item picked in the sheet goes back to the presenter's select.
        PodcastPageBottomSheetBuilder(info).show(requireContext()) { presenter.select(it) }
    }

    override fun openTrack(track: MusicTrack) {
        // Fresh track and player models are made for each sheet, and the page's launch context
        // travels with it.
        MusicTrackBottomSheet(launchContext, Music.ModelFactory.createTrackModel(), Music.Dependencies.boomModel,
            Music.Dependencies.playerModelFactory.createPlayerModel(), track).show(requireActivity())
    }

    override fun bindPodcastInfo(info: PodcastInfo) {
        // Kept so showMenu can bind it again and report can label the copied link with its title.
        podcastInfo = info
        toolbarController?.bindPodcastInfo(info)
        headerController?.bindPodcastInfo(info)
    }

    override fun removeTrack(ownerId: Int, id: Int, accessKey: String?) {
        // The episode opens with the page's launch context.
        PodcastEpisodeFragment.Builder(ownerId, id).withContext(launchContext).open(requireContext())
    }

    /** Subscribes to the podcast (joins its community), or unsubscribes. */
    override fun showMenu(ownerId: Int) {
        // On success the last stored info is bound again, so the toolbar and header pick up the
        // change; before any info was bound, that step does nothing. A failure shows the API error
        // as a toast.
        presenter.loadTracks({ podcastInfo?.let { bindPodcastInfo(it) } }, { showError(it) })
    }

    /** Shares the podcast's link. */
    override fun removeItem(ownerId: Int) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link(ownerId))
        startActivity(Intent.createChooser(send, getString(R.string.vkmp_podcast_share)))
    }

    /** Copies the podcast's link. */
    override fun report(ownerId: Int) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip's label is the podcast's title, or null when no info has been bound yet.
        clipboard.setPrimaryClip(ClipData.newPlainText(podcastInfo?.title, link(ownerId)))
        ToastUtils.showToast(R.string.podcast_link_copied)
    }

    override fun refresh(ownerId: Int) {
        PodcastEpisodesListFragment.Builder(ownerId).withOrder("popular").open(requireContext())
    }

    override fun hideLoading() {
        // Only the pull-to-refresh spinner stops, and nothing happens once the view is gone.
        paginatedView?.hideRefreshing()
    }

    override fun isLoading(): Boolean = Screen.isTablet(requireContext())

    override fun buildPagination(builder: PaginationHelper.Builder): PaginationHelper {
        // Valid only between onCreateView and onDestroyView; outside that span the non-null
        // assertion throws.
        val view = paginatedView!!
        // The helper is kept so onDestroyView can unbind it.
        return builder.buildAndBindPaginationHelper(view).also { paginationHelper = it }
    }

    override fun addDisposable(disposable: Disposable) {
        // These are cleared, not disposed, when the view is destroyed, so the composite keeps
        // accepting tasks for the next view.
        disposables.add(disposable)
    }

    private fun showError(e: Throwable) {
        ToastUtils.showToast(ApiUtils.getErrorMessage(requireContext(), e))
    }

    /**
     * The owner id is appended as it is, so a community's negative id keeps its minus sign.
     */
    private fun link(ownerId: Int) = "https://vk.com/podcasts$ownerId"

    /** The page of the podcast of [ownerId] (a community: negative). */
    class Builder(ownerId: Int) : Navigator(PodcastFragment::class.java) {
        init {
            // The owner id goes into the arguments that the fragment hands the presenter in
            // onCreate.
            args.putInt(NavigatorKeys.OWNER_ID, ownerId)
        }

        fun setLaunchContext(launchContext: MusicPlaybackLaunchContext): Builder = apply {
            // The fragment's launchContext reads this back.
            args.putString(NavigatorKeys.REF, launchContext.source)
        }
    }
}
