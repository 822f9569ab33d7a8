/*
 * Base for location list views. Subclasses register their RecyclerView through setRecyclerView,
 * and this class fans start and stop events out to the rows whose holders implement MapLifecycle.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.geo.GeoLocation

abstract class LocationVc {
    private var rv: RecyclerView? = null

    protected val recyclerView: RecyclerView? get() = rv

    protected fun setRecyclerView(recyclerView: RecyclerView?) {
        this.rv = recyclerView
    }

    abstract fun setLocations(locations: List<GeoLocation>, isFavourites: Boolean)

    abstract fun setLocation(location: GeoLocation?)

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View

    abstract fun setListener(listener: ImLocationVc.LocationPickerCallback?)

    abstract fun onSlide(slideOffset: Float)

    abstract fun setSearchVisible(visible: Boolean)

    abstract fun setLoading(loading: Boolean)

    abstract fun onDestroy()

    abstract fun onPause()

    fun onStart() {
        // Without a registered RecyclerView the call does nothing.
        val rv = recyclerView ?: return

        // Only the children currently attached to the RecyclerView are visited, so rows scrolled
        // out get no call. onStop walks the same set.
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i)
            val holder = recyclerView?.getChildViewHolder(child)
            (holder as? MapLifecycle)?.onStart()
        }
    }

    fun onStop() {
        val rv = recyclerView ?: return

        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i)
            val holder = recyclerView?.getChildViewHolder(child)
            (holder as? MapLifecycle)?.onStop()
        }
    }
}
