/*
 * Drives the place list from two pieces of state, the point and the query. createView must come
 * first, because it binds the view and its listener. onViewCreated then takes one position fix,
 * and setPoint makes it the point, which reloads the nearby places. A query or a map move runs
 * loadPlaces again, and each new request disposes the one before it, so only the latest result
 * reaches the list. Picks from the list come back through PickerCallback and are turned into
 * AttachMap objects for the callback.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.places.PlacesSearchGeo
import com.vk.dto.geo.GeoLocation
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.ui.R
import com.vk.location.LocationUtils
import com.vk.permission.PermissionHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import pub.devrel.easypermissions.EasyPermissions

/**
 * The place picker's list ([ImLocationVc]): the map row and the device's position first, the
 * places around it below (places.search, nearest first); a query searches places by name around
 * the same point, a move of the map searches around its new centre. A pick goes to the [Callback]
 * as a place attachment (lat/long, the place's title and address).
 */
class LocationComponent(private val activity: Activity, private val callback: Callback) {

    interface Callback {
        /** A place was picked to be sent. */
        fun onSelectAttach(attach: Attach)

        /** The long press on the current position's row (the send menu, anchored on [view]). */
        fun onAttachAction(attach: Attach, view: View?)

        fun onSearchClick()

        fun onSearchHide()

        fun onSearchClear()

        /** The title row's search button: the picker opens its search field. */
        fun onSearchRequest()
    }

    private val vc: LocationVc = ImLocationVc()
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that a new request can cancel just the previous one; both are
     * also added to disposables so destroy can end them.
     */
    private var locationRequest: Disposable? = null
    private var placesRequest: Disposable? = null

    /** The point the places are searched around: the device's position (-1) or the map's centre (-2). */
    private var point: GeoLocation? = null
    /**
     * Trimmed; empty means no search, and while it is non-empty, map moves leave the point alone.
     */
    private var query = ""

    fun createView(container: ViewGroup): View {
        val view = vc.createView(LayoutInflater.from(activity), container)
        vc.setListener(PickerCallback())
        return view
    }

    /** The list starts with the map row and a progress row while the device's position comes. */
    fun onViewCreated() {
        vc.setLocation(null)
        vc.setSearchVisible(false)
        locationRequest?.dispose()
        // Because of take(1), only the first fix is used; later points come from the map's centre.
        locationRequest = LocationUtils.requestLocation(activity)
            .take(1)
            .subscribe({
                setPoint(GeoLocation(ID_CURRENT, it.latitude, it.longitude, activity.getString(R.string.vkim_picker_current_location)))
            }, {
                // No position (no provider or no permission): the list says so.
                vc.onDestroy()
            })
        locationRequest?.let { disposables.add(it) }
    }

    fun isSearchVisible(): Boolean = query.isNotEmpty()

    /** A query searches places by their name around the point; an empty one shows the places near it again. */
    fun onQueryChanged(text: CharSequence) {
        val query = text.toString().trim()
        // The same trimmed text as before, such as "cafe " after "cafe", does nothing.
        if (query == this.query) return
        this.query = query
        // The query is stored even without a point; nothing is searched until a point exists, and
        // the point's first load runs without the query.
        val point = point ?: return
        if (query.isEmpty()) {
            // Back from the search: the list is built anew around the point.
            vc.setLocations(emptyList(), true)
            setPoint(point)
            return
        }
        vc.setSearchVisible(true)
        loadPlaces(point, query)
    }

    fun onSlide(offset: Float) = vc.onSlide(offset)

    /** The map rows start (the sheet shows). */
    fun resume() = vc.onStart()

    /** The map rows stop. */
    fun pause() = vc.onStop()

    /** The list lets go of its rows and of the pick waiting for the scroll; the requests end. */
    fun destroy() {
        vc.onPause()
        // clear, not dispose: the requests end, but the composite stays usable if onViewCreated
        // runs again.
        disposables.clear()
    }

    private fun setPoint(location: GeoLocation) {
        point = location
        vc.setLocation(location)
        vc.setSearchVisible(false)
        // Always loads without a query, whatever the current query holds.
        loadPlaces(location, null)
    }

    private fun loadPlaces(point: GeoLocation, query: String?) {
        placesRequest?.dispose()
        // Asks for PAGE_SIZE places around the point, filtered by the query when one is given.
        placesRequest = PlacesSearchGeo(point.latitude, point.longitude, query, 0, PAGE_SIZE)
            .toUiObservable()
            .subscribe({
                // Search results take the list's place; the places near the point go under it.
                vc.setLocations(it.items, query != null)
            }, {
                // A failed request only ends the loading state; the list keeps what it already
                // showed.
                vc.setLoading(false)
            })
        placesRequest?.let { disposables.add(it) }
    }

    /**
     * A missing title or address becomes an empty string.
     */
    private fun toAttach(location: GeoLocation): AttachMap = AttachMap().also {
        it.latitude = location.latitude
        it.longitude = location.longitude
        it.title = location.title.orEmpty()
        it.address = location.address.orEmpty()
    }

    private inner class PickerCallback : ImLocationVc.LocationPickerCallback {
        override fun onLocationSelected(location: GeoLocation) = callback.onSelectAttach(toAttach(location))

        /**
         * The device's position is attached the same way as any listed place.
         */
        override fun onCurrentLocationSelected(location: GeoLocation) = callback.onSelectAttach(toAttach(location))

        override fun onLocationInfoClick(location: GeoLocation, view: View) = callback.onAttachAction(toAttach(location), view)

        override fun onSearchRequested() = callback.onSearchRequest()

        override fun onMapReady() {}

        /** The map moved: its centre is the point now, the places around it are searched. */
        override fun onMapCenterChanged(latitude: Double, longitude: Double) {
            // During a search, moving the map changes nothing.
            if (query.isNotEmpty()) return
            setPoint(GeoLocation(ID_MAP_CENTER, latitude, longitude, activity.getString(R.string.vkim_picker_map_point)))
        }

        /**
         * True only when location permission is granted and location is switched on for the
         * device.
         */
        override fun isLocationEnabled(): Boolean =
            EasyPermissions.hasPermissions(activity, *PermissionHelper.getLocationPermissions()) && LocationUtils.isLocationEnabled(activity)

        override fun isZoomEnabled(): Boolean = false

        override fun onMyLocationClick() {}

        /** A tap on the map opens the sheet to its full height. */
        override fun onZoomIn() = callback.onSearchClick()

        override fun onZoomOut() {}
    }

    companion object {
        private const val ID_CURRENT = -1
        private const val ID_MAP_CENTER = -2
        private const val PAGE_SIZE = 30
    }
}
