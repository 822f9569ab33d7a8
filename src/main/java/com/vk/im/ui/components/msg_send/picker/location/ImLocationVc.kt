/*
 * Builds the location picker's RecyclerView list and passes row and map events on to an outside
 * LocationPickerCallback. createView must run first: it creates the adapter that every other
 * method reads and replaces through getItems and setItems, and it hands the RecyclerView to the
 * base class. The list usually starts with the shared place menu header, followed by location rows
 * and at most one trailing load-more or no-results row, and the private helpers splice rows in
 * after the first LocationItem or strip those trailing rows. Picking an ordinary location is
 * reported later through an idle task, which onPause cancels.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.idle.tasks.IdleTaskHandler
import com.vk.extensions.setPaddingBottom
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.dto.geo.GeoLocation
import com.vk.im.ui.R
import com.vk.im.ui.components.msg_send.picker.OnExpandListener
import com.vk.im.ui.components.msg_send.picker.loadmore.LoadMoreItem
import com.vk.im.ui.components.msg_send.picker.noresults.NoResultsItem
import com.vk.im.ui.components.msg_send.picker.menu.MenuStateItems
import com.vk.im.ui.components.msg_send.picker.menu.MenuTitleCallback
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem

class ImLocationVc : LocationVc() {

    /**
     * These strings are read once from the application context when the companion is first used.
     */
    companion object {
        private val mNearbyNotFoundText =
            AppContextHolder.context.getString(R.string.vkim_nearby_locations_not_found)

        private val mNoResultsText = AppContextHolder.context.getString(R.string.vkim_picker_no_results)

        private val mCurrentLocationNotSetText =
            AppContextHolder.context.getString(R.string.vkim_current_location_not_set)

        /**
         * Without a title, the coordinates are shown to four decimals, e.g. 55.75222, 37.61556
         * gives "55.7522, 37.6156"; String.format uses the default locale, so the decimal
         * separator may be a comma.
         */
        private fun buildTitle(location: GeoLocation): String {
            return location.title ?: String.format(
                "%.4f, %.4f",
                location.latitude,
                location.longitude
            )
        }
    }

    /**
     * Every method has an empty default body, so an implementation overrides only the events it
     * needs.
     */
    interface LocationPickerCallback : MapCallback, MenuTitleCallback {
        fun onLocationSelected(location: GeoLocation) {}

        fun onLocationInfoClick(location: GeoLocation, view: View) {}

        fun onCurrentLocationSelected(location: GeoLocation) {}
    }

    /**
     * Passes adapter events on to mListener; with no listener set, each call does nothing and each
     * boolean query returns false.
     */
    private inner class AdapterCallback : LocationAdapter.ItemCallback {

        /**
         * A current-location row is reported at once; any other row is reported only after the
         * list scrolls to the top and the idle task runs.
         */
        override fun onLocationSelected(item: LocationItem) {
            if (isCurrentLocation(
                    item
                )
            ) {
                mListener?.onCurrentLocationSelected(item.location)
                return
            }

            scheduleIdleTask {
                mListener?.onLocationSelected(item.location)
            }
        }

        /**
         * Info clicks are passed on only for current-location rows.
         */
        override fun onLocationClick(item: LocationItem, view: View) {
            if (!isCurrentLocation(item)) {
                return
            }

            mListener?.onLocationInfoClick(item.location, view)
        }

        // No row is shown as selected: a tap sends at once.
        override fun onLocationLongClick(item: LocationItem): Boolean = false

        override fun isLocationEnabled() = mListener?.isLocationEnabled() ?: false

        override fun isZoomEnabled() = mListener?.isZoomEnabled() ?: false

        override fun onMapReady() {
            mListener?.onMapReady()
        }

        override fun onMapCenterChanged(latitude: Double, longitude: Double) {
            mListener?.onMapCenterChanged(latitude, longitude)
        }

        override fun onZoomIn() {
            mListener?.onZoomIn()
        }

        override fun onZoomOut() {
            // Asks the RecyclerView's parents not to intercept touch events; onMyLocationClick
            // below lets them intercept again.
            recyclerView?.requestDisallowInterceptTouchEvent(true)
            mListener?.onZoomOut()
        }

        override fun onMyLocationClick() {
            recyclerView?.requestDisallowInterceptTouchEvent(false)
            mListener?.onMyLocationClick()
        }

        override fun onSearchRequested() {
            mListener?.onSearchRequested()
        }

    }

    /**
     * Set in createView; calling any list method before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: DelegationAdapter

    /**
     * The same header instance is reused each time the list is rebuilt.
     */
    private val mPlaceMenuItem = MenuStateItems(R.string.vkim_picker_menu_item_place, true)

    private var mListener: LocationPickerCallback? = null
    /**
     * Holds only the most recently posted idle task, so onPause can cancel that one.
     */
    private var mIdleTask: Runnable? = null

    /**
     * Replaces any trailing status row with a load-more row while loading is in progress, or a
     * single no-results row otherwise.
     */
    override fun setLoading(loading: Boolean) {
        removeLoadMore()
        if (loading) {
            setListItems(
                listOf(
                    LoadMoreItem.INSTANCE
                )
            )
        } else {
            setListItems(
                listOf(
                    NoResultsItem(
                        mNearbyNotFoundText
                    )
                )
            )
        }
    }

    override fun setSearchVisible(visible: Boolean) {
        // While a load-more row is present, changes to search visibility are ignored.
        if (adapter.getItems().contains(LoadMoreItem.INSTANCE)) {
            return
        }

        removeNoResults()

        if (visible) {
            // Replaces the whole list with only the header and a load-more row.
            adapter.setItems(listOf(mPlaceMenuItem) + LoadMoreItem.INSTANCE)
        } else {
            setListItems(listOf(LoadMoreItem.INSTANCE))
        }
    }

    override fun setListener(listener: LocationPickerCallback?) {
        mListener = listener
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        val adapter = LocationAdapter(
            inflater, AdapterCallback()
        )
        adapter.setHasStableIds(true)
        this.adapter = adapter

        val view = inflater.inflate(
            R.layout.vkim_msg_send_picker, parent, false
        )

        val rv = view.findViewById<RecyclerView>(R.id.vkim_picker_list)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = adapter
        // With no item animator, swapping lists through setItems runs no change animations.
        rv.itemAnimator = null
        rv.setPaddingBottom(Screen.dp(48f))

        // Registers the list with the base class, so the recyclerView property used by the other
        // methods is non-null.
        setRecyclerView(rv)

        return view
    }

    override fun onPause() {
        // Detaching the adapter and clearing the reference means later recyclerView?. calls are
        // skipped; cancelling the idle task means no selection is delivered after the pause.
        recyclerView?.adapter = null
        setRecyclerView(null)

        mIdleTask?.also(IdleTaskHandler::cancel)
    }

    /**
     * On reset, builds a fresh list; otherwise appends a page. Example: [menu, state, A,
     * load-more] plus three new locations loses its load-more row and becomes [menu, state, A, l1,
     * l2, l3].
     */
    override fun setLocations(locations: List<GeoLocation>, reset: Boolean) {
        val map = locations.map {
            LocationItem(
                it,
                buildTitle(it),
                false
            )
        }

        val finalList = if (reset) {
            val header = listOf<ListItem>(mPlaceMenuItem)
            // An empty first page gives [menu, NoResultsItem()].
            val items = map.ifEmpty { listOf(NoResultsItem()) }
            header + items
        } else {
            val items = map.ifEmpty { listOf(NoResultsItem(mNearbyNotFoundText)) }
            removeLoadMore()
            setListItems(items)
            return
        }

        adapter.setItems(finalList)
    }

    override fun setLocation(location: GeoLocation?) {
        // Rebuilds everything up to the first LocationItem and keeps the rows after it, e.g.
        // [menu, state, cur, l1, l2] becomes buildListItems(location) + [l1, l2].
        val index = adapter.getItems().indexOfFirst { it is LocationItem }
        if (index == -1) {
            adapter.setItems(buildListItems(location))
            return
        }

        val finalList = buildListItems(location) + adapter.getItems()
            .subList(index + 1, adapter.getItems().size)
        adapter.setItems(finalList)
    }

    override fun onDestroy() {
        // Drops any load-more row before the current-location-not-set row is appended at the end.
        removeLoadMore()

        val items = adapter.getItems()
        adapter.setItems(items + NoResultsItem(mCurrentLocationNotSetText))
    }

    /**
     * Only the children currently attached to the RecyclerView get the offset; each holder that
     * implements OnExpandListener receives it.
     */
    override fun onSlide(slideOffset: Float) {
        recyclerView?.run {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                applyExpandProgress(child, slideOffset)
            }
        }
    }

    private fun applyExpandProgress(view: View, progress: Float) {
        val holder = recyclerView?.getChildViewHolder(view)
        if (holder !is OnExpandListener) return

        holder.onExpandChanged(progress)
    }

    private fun scheduleIdleTask(action: () -> Unit) {
        // Scrolls back to the top before the delayed callback is posted.
        recyclerView?.smoothScrollToPosition(0)

        Runnable(
            action
        ).also {
            // Overwrites the previous reference, so only this newest task can be cancelled.
            mIdleTask = it
            IdleTaskHandler.post(it, 300L, 100L)
        }
    }

    /**
     * Keeps the items up to and including the first LocationItem and puts list after them; with no
     * LocationItem, list is appended to the whole list, e.g. [menu, no-results] + [load-more]
     * gives [menu, no-results, load-more].
     */
    private fun setListItems(list: List<ListItem>) {
        val items = adapter.getItems()

        val index = items.indexOfFirst {
            it is LocationItem
        }

        if (index != -1) {
            val finalList = items.subList(0, index + 1) + list
            adapter.setItems(finalList)
        } else {
            val finalList = items + list
            adapter.setItems(finalList)
        }
    }

    private fun isCurrentLocation(item: LocationItem): Boolean {
        // Location ids -1 and -2 are the two values treated as the current location.
        return item.location.id == -1 ||
                item.location.id == -2
    }

    /**
     * Always returns the header and a state row, plus a location row when location is non-null;
     * the order of the rows matters.
     */
    private fun buildListItems(location: GeoLocation?): List<ListItem> {
        val set = mutableListOf<ListItem>()
        set.add(mPlaceMenuItem)

        val locationItem = LocationStateItem(location)
        set.add(locationItem)

        if (location != null) {
            set.add(
                LocationItem(
                    location,
                    buildTitle(location)
                )
            )
        }

        return set
    }

    /**
     * Removes every NoResultsItem, wherever it sits in the list.
     */
    private fun removeNoResults() {
        val filterItems = ArrayList<ListItem>()
        for (item in adapter.getItems()) {
            if (item is NoResultsItem) continue
            filterItems += item
        }
        adapter.setItems(filterItems)
    }

    /**
     * Drops the first load-more row and everything after it; if no such row exists, nothing
     * changes.
     */
    private fun removeLoadMore() {
        val list = adapter.getItems()
        val index = list.indexOfFirst {
            it is LoadMoreItem
        }

        if (index == -1) return

        val finalList = list.subList(0, index)
        adapter.setItems(finalList)
    }
}
