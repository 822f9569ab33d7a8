/*
 * Lets the user pick a place to attach to a post. It finds the device location, reverse-geocodes
 * it into a "my location" entry, and lists nearby places from the places search with that entry
 * first. getPage drives loading through the base picker's pagination. The location stream retries
 * every second until location is enabled and permitted, then updates the shared fields
 * lastLocation, selectedLocation and currentAddress and redraws the map. The fragment switches
 * between three screen states: the result list, the map container shown when permission is denied,
 * and the header shown when location services are off. Choosing a row returns the place and its
 * address to the caller.
 */
package com.vk.newsfeed.posting.attachments

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.vk.api.base.VkPaginationList
import com.vk.api.places.PlacesSearchGeo
import com.vk.attachpicker.base.BaseAttachPickerFragment
import com.vk.attachpicker.base.StreamParcelableSelection
import com.vk.core.util.AppContextHolder
import com.vk.core.util.getTintedDrawable
import com.vk.core.util.ItemClickListener
import com.vk.core.util.Screen
import com.vk.profile.utils.AddressesUtils
import com.vk.core.view.StaticMapView
import com.vk.dto.geo.GeoLocation
import com.vk.dto.geo.GeoPlace
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.lists.PaginationHelper
import com.vk.location.LocationUtils
import com.vk.medianative.R
import com.vk.permission.PermissionHelper
import com.vk.permission.RequiredPermissionHelper
import com.vtosters.lite.ui.holder.RecyclerHolder
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import pub.devrel.easypermissions.EasyPermissions

class PostingAttachLocationFragment : BaseAttachPickerFragment<GeoLocation, PostingAttachLocationFragment.PlaceHolder>(), ItemClickListener<GeoLocation>, EasyPermissions.PermissionCallbacks {

    private var headerView: View? = null
    private var mapContainer: FrameLayout? = null
    private var mapHolder: StaticMapHolder? = null

    private var permissionHelper: RequiredPermissionHelper? = null
    private var lastLocation: Location? = null
    private var currentAddress: String? = null

    /**
     * Placeholder "my location" entry with id -1, shown until geocoding replaces it; because its
     * id is below zero, PlaceHolder shows the resolved address under it.
     */
    private var selectedLocation: GeoLocation =
        GeoLocation(id = -1, title = AppContextHolder.context.getString(R.string.ml_address_my_location))

    /**
     * Not a pure check: when it returns false it also switches the screen, to the
     * disabled-location header if services are off, or through onPermissionsDenied to the map
     * container if permission is missing.
     */
    private val isLocationReady: Boolean
        get() {
            if (!LocationUtils.isLocationEnabled(activity!!)) {
                showLocationDisabled()
                return false
            }
            if (!hasLocationPermission) {
                onPermissionsDenied(14, PermissionHelper.getLocationPermissions().toList())
                return false
            }
            return true
        }

    // Only the first of the location permissions is checked
    private val hasLocationPermission: Boolean
        get() = EasyPermissions.hasPermissions(activity!!, PermissionHelper.getLocationPermissions()[0])

    /**
     * Kept in a field so getSearchData can move the map to each new location; it starts at
     * lastLocation, which is null before the first fix.
     */
    override fun createMapHolder(group: ViewGroup): RecyclerView.ViewHolder {
        mapHolder = StaticMapHolder(activity!!, lastLocation)
        return mapHolder!!
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setToolbarTitle(R.string.attachment_location)
        // Tapping the empty view opens the system location settings; onResume checks the location
        // again when the user comes back.
        view.findView<View>(R.id.empty) { startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS")) }
        // mapContainer is set in onCreateView, which runs before this, so the cast holds; the
        // helper gets ensureLocationLoaded as its callback and request code 14, the same code
        // isLocationReady passes.
        permissionHelper =
                RequiredPermissionHelper.create(null, this, mapContainer as FrameLayout, R.string.no_access_to_location, R.string.no_access_to_location, 14, PermissionHelper.getLocationPermissions(), PermissionHelper.getLocationPermissions(), { ensureLocationLoaded() }, true)
        if (permissionHelper != null) {
            permissionHelper!!.start()
        }
    }

    override fun canLoadMore(): Boolean {
        return false
    }

    override fun createItemHolder(group: ViewGroup?, i: Int, selection: StreamParcelableSelection<GeoLocation>): PlaceHolder {
        return PlaceHolder(group!!, currentAddress, this)
    }

    override fun onItemClick(item: GeoLocation, position: Int) {
        // The address extra falls back to an empty string while no address has been resolved.
        val intent = Intent().putExtra("place", item).putExtra("address", currentAddress ?: "")
        getCallback().onResult(intent)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (permissionHelper != null) {
            permissionHelper!!.onPermissionsDenied(requestCode, perms)
        }
        // Shows the map container and hides the list and progress after the helper has handled the
        // denial.
        showMapView()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (permissionHelper != null) {
            permissionHelper!!.onPermissionsGranted(requestCode, perms)
        }
        reloadResults()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = super.onCreateView(inflater, group, bundle)
        // The header is pushed down by twice the tab indicator height.
        val tabHeight = view!!.context.resources.getDimensionPixelSize(R.dimen.tab_indicator_height) * 2
        headerView = inflater.inflate(R.layout.attachment_location_header, group, false)
        val headerParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = tabHeight }
        (view as ViewGroup).addView(headerView, 1, headerParams)
        mapContainer = FrameLayout(activity!!)
        val params = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT).apply {
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
        headerParams.topMargin = tabHeight
        view.addView(mapContainer, 2, params)
        return view
    }

    override fun onDestroyView() {
        // The fragment can outlive its view, so the views are dropped here; the methods below
        // null-check them for that reason.
        headerView = null
        mapContainer = null
        mapHolder = null
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissionHelper != null) {
            permissionHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from settings or a permission dialog restarts the
        // load once location is ready.
        ensureLocationLoaded()
    }

    override fun isPaginationEnabled(): Boolean {
        return true
    }

    private fun ensureLocationLoaded() {
        if (!isLocationReady) return
        reloadResults()
    }

    private fun reloadResults() {
        // Hides the map and header, re-enables paging and reloads from the first page, so
        // getPage(0) runs again and puts the location entry back on top.
        if (mapContainer != null) mapContainer!!.setVisible(false)
        if (headerView != null) headerView!!.setVisible(false)
        if (getPaginationHelper() != null) getPaginationHelper()!!.setCanLoadMore(true)
        if (getPaginationHelper() != null) getPaginationHelper()!!.reload()
        setListVisible(true)
    }

    private fun showMapView() {
        if (mapContainer != null) mapContainer!!.setVisible(true)
        if (headerView != null) headerView!!.setVisible(false)
        setListVisible(false)
        setProgressVisible(false)
    }

    private fun showLocationDisabled() {
        if (mapContainer != null) mapContainer!!.setVisible(false)
        if (headerView != null) headerView!!.setVisible(true)
        setListVisible(false)
        setProgressVisible(false)
    }

    /**
     * Row for one place; defaultAddress is captured at creation, so later changes to
     * currentAddress don't reach holders that already exist.
     */
    class PlaceHolder(group: ViewGroup, private val defaultAddress: String?, listener: ItemClickListener<in GeoLocation>) : RecyclerHolder<GeoLocation>(R.layout.attach_geo_place, group), View.OnClickListener {
        /**
         * The cast only narrows the generic type; the listener passed in accepts any GeoLocation.
         */
        private val listener: ItemClickListener<GeoLocation> = listener as ItemClickListener<GeoLocation>
        private val titleView: TextView = itemView.findView<TextView>(R.id.title)
        private val addressView: TextView = itemView.findView<TextView>(R.id.country)
        private val photoView: VKImageView = itemView.findView<VKImageView>(R.id.thumb)
        private val distanceView: TextView = itemView.findView<TextView>(R.id.info)
        private val addressBuilder = StringBuilder()

        init {
            itemView.setOnClickListener(this)
        }

        override fun onBind(item: GeoLocation) {
            if (item == null) return
            if (!item.photo.isNullOrEmpty()) {
                photoView.load(item.photo)
            } else {
                // Only the my-location entry gets the tinted icon; other places without a photo
                // get the plain one.
                if (item.id == GeoPlace.MY_LOCATION_ID) {
                    photoView.setImageDrawable(itemView.context.getTintedDrawable(R.drawable.ic_location_outline_28, R.attr.vk_icon_secondary))
                } else {
                    photoView.setImageResource(R.drawable.ic_location_outline_28)
                }
            }

            titleView.text = item.title
            // Negative ids, such as the my-location entry, show the resolved address or a
            // not-determined text; places with a country show the country name, then " · " and the
            // street when there is one; all others show the unknown-address text.
            val address = when {
                item.id < 0 -> if (defaultAddress.isNullOrEmpty()) {
                    getString(R.string.ml_address_location_cord_not_determined)
                } else {
                    defaultAddress
                }
                item.countryId > 0 -> {
                    // The builder is reused across binds, so it is cleared first.
                    addressBuilder.clear()
                    addressBuilder.append(AddressesUtils.getCountryName(itemView.context, item.countryId))
                    if (!item.address.isNullOrEmpty()) {
                        addressBuilder.append(" \u00b7 ").append(item.address)
                    }
                    addressBuilder.toString()
                }
                else -> {
                    getString(R.string.address_unknown)
                }
            }
            addressView.text = address

            // The distance appears only when it is positive; a distance of 0 hides it.
            distanceView.setVisible(item.distance > 0)
            distanceView.text = item.distance.toString()
        }

        override fun onClick(v: View?) {
            // Clicks that arrive before any bind, while item is null, are ignored.
            listener.onItemClick(item ?: return, adapterPosition)
        }
    }

    /**
     * Map row 210dp tall with 8dp of bottom padding, created with the last known location.
     */
    private class StaticMapHolder(context: Context, location: Location?) : RecyclerView.ViewHolder(StaticMapView.create(context, location, Screen.dp(210))) {

        init {
            itemView.setPaddingRelative(0, 0, 0, Screen.dp(8))
        }

        fun showLocation(location: Location?) {
            // A null location leaves the map where it was.
            if (location == null) {
                return
            }
            (itemView as StaticMapView).setLocation(location.latitude, location.longitude)
        }
    }

    override fun getPage(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<GeoLocation>> {
        return getSearchData(offset, helper)
            .map { list ->
                // The current location always heads the first page
                if (offset == 0)
                    // doOnNext in getSearchData has already replaced selectedLocation before this
                    // map runs for the same emission, so the entry carries the fresh coordinates
                    // and address.
                    list.items.add(0, selectedLocation)
                list
            }
    }

    protected fun getSearchData(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<GeoLocation>> {
        return Observable
            .fromCallable(Callable {
                // Evaluated on every subscription, so each retry reads both the services setting
                // and the permission again.
                LocationUtils.isLocationEnabled(activity!!) && hasLocationPermission
            })
            .flatMap(Function<Boolean, Observable<Location>> {
                if (it) {
                    LocationUtils.requestLocation(activity!!)
                } else {
                    // Fails the chain so the retryWhen below resubscribes after one second.
                    Observable.error(BadLocationException())
                }
            })
            .retryWhen(RetryWithDelay.instance)
            .doOnNext(Consumer<Location> { location ->
                lastLocation = location
                // The new location is saved before geocoding, so a map holder created later starts
                // at it.
                val resolved = reverseGeocode(location)
                if (resolved == null) {
                    currentAddress = AppContextHolder.context.getString(R.string.ml_address_location_cord_not_determined)
                    return@Consumer
                }
                selectedLocation = resolved
                currentAddress = selectedLocation.address
                if (mapHolder != null && lastLocation != null) {
                    mapHolder!!.showLocation(lastLocation)
                }
            })
            .flatMap(Function<Location, Observable<VkPaginationList<GeoLocation>>> {
                // The page size is 0 when no helper is given.
                PlacesSearchGeo(it.latitude, it.longitude, getSearchText(), offset, helper?.getPageSize() ?: 0).toUiObservable()
            })
    }

    /**
     * Marker error meaning location is off or not permitted; it is raised only so that the retry
     * starts.
     */
    private class BadLocationException : Throwable()

    companion object {

        /**
         * Never returns null: with no location the bare placeholder comes back without coordinates;
         * when the geocoder throws or returns no result, it comes back with coordinates but no address.
         */
        fun reverseGeocode(location: Location?): GeoLocation? {
            // The same placeholder as the initial selectedLocation, with id -1.
            var place = GeoLocation(id = -1, title = AppContextHolder.context.getString(R.string.ml_address_my_location))
            if (location == null) {
                return place
            }

            val address: Address = try {
                // Asks for one result; an empty list makes first() throw, which is caught like any
                // other geocoder failure.
                Geocoder(AppContextHolder.context).getFromLocation(location.latitude, location.longitude, 1).first()
            } catch (e: Exception) {
                return GeoLocation(id = place.id, latitude = location.latitude, longitude = location.longitude, title = place.title)
            }

            val lines = mutableListOf<String>()
            if (!address.thoroughfare.isNullOrEmpty()) {
                lines.add(address.thoroughfare)
            }

            if (!address.subThoroughfare.isNullOrEmpty()) {
                lines.add(address.subThoroughfare)
            }

            // featureName is skipped when it equals subThoroughfare, so the house number is not
            // repeated: thoroughfare "Main St", subThoroughfare "12" and featureName "12" give
            // "Main St, 12".
            if (!address.featureName.isNullOrEmpty() && address.featureName != address.subThoroughfare) {
                lines.add(address.featureName)
            }

            // With no parts the result is an empty string, which is kept as the address.
            val addressAppended = TextUtils.join(", ", lines)

            val addressText = if (addressAppended != null) {
                if ("null" == addressAppended) AppContextHolder.context.getString(R.string.ml_address_location_cord_not_determined) else addressAppended
            } else {
                AppContextHolder.context.getString(R.string.ml_address_location_cord_not_determined)
            }

            place = GeoLocation(id = place.id,
                latitude = location.latitude, longitude = location.longitude,
                title = place.title, address = addressText)

            return place
        }
    }

}
