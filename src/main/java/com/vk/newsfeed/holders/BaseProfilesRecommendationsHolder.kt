/*
 * Shows recommended profiles as a horizontal, paginated carousel inside a feed card. The init
 * block builds the list and its spacing once per holder. bind(PostDisplayItem) stamps tracking
 * data on the entry and then runs the base binding, while bind(AbstractProfilesRecommendations)
 * fills the adapter and creates the pagination helper on first use. The helper then calls reload
 * and loadNext, which build requests from the bound item. It passes the responses to onNewData,
 * which appends them both to the entry's profile list and to the adapter. The next-page cursor is
 * kept in two places, the helper and the entry, and each new page updates both.
 */
package com.vk.newsfeed.holders

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.friends.FriendsGetRecommendations
import com.vk.contacts.ContactsSyncAdapterService
import com.vk.core.util.TimeUtils
import com.vk.dto.newsfeed.entries.AbstractProfilesRecommendations
import com.vk.dto.newsfeed.entries.ProfilesRecommendations
import com.vk.extensions.ResourcesExt
import com.vk.extensions.findView
import com.vk.friends.recommendations.FriendsRecommendationsFragment
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.buildAndBindPaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.log.L
import com.vk.newsfeed.adapters.ProfilesRecommendationsAdapter
import com.vtosters.lite.R
import com.vtosters.lite.ui.posts.PostDisplayItem
import io.reactivex.Observable
import io.reactivex.functions.Consumer

abstract class BaseProfilesRecommendationsHolder(
    @LayoutRes layoutId: Int,
    parent: ViewGroup
) : BaseNewsEntryHolder<AbstractProfilesRecommendations>(layoutId, parent),
    View.OnClickListener,
    PaginationHelper.RequestProvider<FriendsGetRecommendations.Result> {

    private val paginatedView: RecyclerPaginatedView
    protected val adapter: ProfilesRecommendationsAdapter

    private var paginationHelper: PaginationHelper? = null

    init {
        adapter = ProfilesRecommendationsAdapter()
        paginatedView = itemView.findView<RecyclerPaginatedView>(R.id.list)
        paginatedView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val layout = paginatedView.configureLayout(AbstractPaginatedView.LayoutType.LINEAR)
        layout.setOrientation(RecyclerView.HORIZONTAL)
        layout.build()
        paginatedView.getRecyclerView().addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every card except the last gets an 8dp gap on its right. With count 5, positions
                // 0 to 3 get the gap and position 4 gets none, so the list padding alone ends the
                // row.
                val position: Int = parent.getChildAdapterPosition(view)
                val count: Int = parent.getAdapter()?.itemCount ?: 0
                if (position < count - 1) {
                    outRect.right = ResourcesExt.dpToPx(resources, 8f)
                }
            }
        })
        // The 12dp padding at both ends, with clipToPadding off, keeps the first and last cards
        // inset while still letting cards scroll through the padded area.
        val spaceFirstLast: Int = ResourcesExt.dpToPx(resources, 12f)
        paginatedView.getRecyclerView().setPadding(spaceFirstLast, 0, spaceFirstLast, 0)
        paginatedView.getRecyclerView().setClipToPadding(false)
        // The carousel has no pull-to-refresh and no loading or error footer, so pages that are
        // still loading or that failed show nothing extra.
        paginatedView.setSwipeRefreshEnabled(false)
        paginatedView.setFooterLoadingViewProvider(null)
        paginatedView.setFooterErrorViewProvider(null)
        paginatedView.setAdapter(adapter)
    }

    /**
     * Ignores round and builds the same request as loadNext, with a null username argument.
     */
    override fun reload(page: PaginationHelper, round: Boolean): Observable<FriendsGetRecommendations.Result> {
        return loadNext(null, page)
    }

    override fun loadNext(
        username: String?,
        page: PaginationHelper
    ): Observable<FriendsGetRecommendations.Result> {
        // Needs a bound item, because item!! throws if the helper asks for a page before bind has
        // run. The page size comes from the helper, which is PAGE_SIZE (20).
        val request = FriendsGetRecommendations(item!!.getSource(), username, page.getPageSize())
        request.setRef(ref)
        val track = item!!.getTrackData()
        request.setTrackCode(track.getTrackCode())
        request.setBlockId(item!!.getBlockId())
        return request.toObservable()
    }

    override fun bind(recommendations: AbstractProfilesRecommendations) {
        adapter.setContactsSyncEnabled(ContactsSyncAdapterService.isSyncEnabled())

        // The card of this template is shown only while the contacts sync is off.
        val infoCard =
            if (recommendations.getInfoCard()?.getTemplate() == AbstractProfilesRecommendations.InfoCard.Template.SPEED_USERS) {
                if (!adapter.isContactsSyncEnabled()) recommendations.getInfoCard() else null
            } else {
                recommendations.getInfoCard()
            }
        adapter.setInfoCard(infoCard)
        adapter.setSource(recommendations.getSource())
        adapter.setRef(ref)

        // Compares the first profile by identity. If the adapter already shows this entry's list,
        // only the rows are redrawn, and scroll position and cursor stay as they are. Otherwise
        // the items are replaced, the cursor is reset and the list scrolls back to the start. An
        // entry with no profiles always takes the replace path.
        if (adapter.list.isNotEmpty()
            && adapter.list.first() === recommendations.getProfiles().firstOrNull()
        ) {
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        } else {
            adapter.setItems(recommendations.getProfiles())
            // Set pagination cursor when adapter has data.
            paginationHelper?.setNextFrom(recommendations.getNextFrom())
            paginatedView.getRecyclerView()?.scrollToPosition(0)
        }

        // The helper is built only once per holder. With reload-on-bind off, it does not refetch
        // profiles the entry already carries.
        if (paginationHelper == null) {
            val builder = PaginationHelper.createWithStartFrom(this)
            builder.setReloadOnBind(false)
            builder.setNextFrom(recommendations.getNextFrom())
            builder.setPageSize(PAGE_SIZE)
            paginationHelper = builder.buildAndBindPaginationHelper(paginatedView)
        }
    }

    override fun bind(item: PostDisplayItem) {
        // For ProfilesRecommendations, records the source ref, ref and bind time on the track data
        // before the base binding runs.
        val entry = item.rootEntry
        if (entry is ProfilesRecommendations) {
            val track = entry.getTrackData()
            track.setSourceRef(item.sourceRef)
            track.setRef(item.ref)
            track.setTimestamp(TimeUtils.currentTime())
        }
        super.bind(item)
    }

    override fun onNewData(
        pendingRecommendations: Observable<FriendsGetRecommendations.Result>,
        jumpFirst: Boolean,
        cursorSetter: PaginationHelper
    ) {
        // Results are written into the entry that was bound when the request was made, as captured
        // here.
        val postItem = item
        if (postItem != null) {
            pendingRecommendations.subscribe(object : Consumer<FriendsGetRecommendations.Result> {
                override fun accept(result: FriendsGetRecommendations.Result) {
                    val cursor: String? = result.getNextFrom()
                    cursorSetter.setNextFrom(cursor)
                    // More pages are requested only when the cursor is non-null and non-empty and
                    // this page returned profiles. An empty page therefore stops pagination.
                    cursorSetter.setHasMore(
                        cursor != null
                                && !cursor.isEmpty() && !result.isEmpty()
                    )
                    val track: AbstractProfilesRecommendations.TrackData = postItem.getTrackData()
                    track.setTrackCode(result.trackCode)
                    postItem.setNextFrom(cursor)
                    // The entry's own profile list grows as well, so a later bind of the same
                    // entry passes the identity check and keeps every loaded profile.
                    postItem.getProfiles().addAll(result)
                    if (!result.isEmpty()) {
                        val count: Int = adapter.itemCount
                        adapter.appendItems(result)
                        // Refresh the item that was the last one before appending.
                        adapter.notifyItemChanged(count - 1)
                    }
                }
            }, ErrorHandler.instance)
        }
    }

    protected val isContextEnabled: Boolean
        get() = postDisplayContext?.isEnabled() ?: false

    protected fun openFriendsRecommendations() {
        val navigator = FriendsRecommendationsFragment.FriendsRecommendationsNavigator()
        // Opens the full recommendations screen for the bound entry's source, so it needs a bound
        // item.
        navigator.setSource(item!!.getSource())
        navigator.open(parent.getContext())
    }

    /**
     * One shared error consumer is passed to subscribe, so failed page requests have their own
     * handler instead of reaching RxJava's global error handler.
     */
    private class ErrorHandler : Consumer<Throwable> {
        fun logError(e: Throwable) {
            L.error(e)
        }

        override fun accept(throwable: Throwable) {
            logError(throwable)
        }

        companion object {
            val instance = ErrorHandler()
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }

}
