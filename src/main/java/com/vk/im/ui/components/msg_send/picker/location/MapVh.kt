/*
 * Shows a Google map inside a list row of the location picker and keeps its camera in step with
 * the bound LocationStateItem. Map setup is deferred: bind or onExpand post mapInitializer to
 * IdleTaskHandler, which drives the MapView through its lifecycle. Once the GoogleMap arrives, the
 * initializer installs listeners, applies any camera move queued meanwhile and fades the view in.
 * Camera moves go through moveCamera, which runs at once when a map exists and otherwise parks the
 * move in pendingCameraUpdate. onCollapse stops the map and resets the ready flags so the next
 * expand starts setup again, while onExpandChanged resizes the row from the expansion offset.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.location.Location
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.vk.core.extensions.fadeIn
import com.vk.core.ui.FrameLayoutWithInterceptTouchEvent
import com.vk.core.ui.GestureListenerAdapter
import com.vk.core.util.Screen
import com.vk.core.util.getDimensionPixelSize
import com.vk.core.vc.KeyboardController
import com.vk.extensions.runWhenLaidOut
import com.vk.extensions.setHeight
import com.vk.im.ui.R
import com.vk.im.ui.components.msg_send.picker.OnExpandListener
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import core.idle.tasks.IdleTaskHandler

class MapVh(
        itemView: View,
        callback: MapCallback?
) : ListItemViewHolder<LocationStateItem>(itemView), OnExpandListener, MapLifecycle {

    var callback: MapCallback? = callback
        private set

    /**
     * Height of the row at zero expansion; onExpandChanged adds a share of the free screen height
     * on top of it.
     */
    private val minHeight: Int = itemView.context.getDimensionPixelSize(R.dimen.vkim_picker_map_min_height)

    init {
        // The content height is resolved here but its value is not used
        itemView.context.getDimensionPixelSize(R.dimen.vkim_picker_content_height)
    }

    /**
     * If less free height than this remains, onExpandChanged leaves the row height unchanged.
     */
    private val minOffset: Int = Screen.dp(24)
    /**
     * Space kept free below the row when computing how far it may grow.
     */
    private val bottomMargin: Int = Screen.dp(160)

    private val mapView: MapView = itemView.findViewById(R.id.vkim_map_view)
    private var googleMap: GoogleMap? = null
    /**
     * Guards mapView.onCreate so it runs once per holder; collapse only pauses and stops the view,
     * so later runs of mapInitializer just start and resume it.
     */
    private var mapCreated: Boolean = false
    private var mapReady: Boolean = false
    private var zoomedByUser: Boolean = false
    /**
     * Set as soon as a camera move is requested, even a deferred one; it stops the my-location
     * listener and bind from recentring again, and is cleared on collapse.
     */
    private var cameraMoved: Boolean = false
    /**
     * Camera move requested before the map was ready; only the latest one is kept, and it clears
     * itself after running.
     */
    private var pendingCameraUpdate: ((GoogleMap) -> Unit)? = null

    private val mapInitializer: Runnable = Runnable {
        if (!mapCreated) {
            mapView.onCreate(null)
            mapCreated = true
        }
        // Started and resumed on every run, matching the pause and stop in onCollapse.
        mapView.onStart()
        mapView.onResume()
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                googleMap = map
                map.uiSettings.isZoomControlsEnabled = callback?.isZoomEnabled() ?: false
                map.isMyLocationEnabled = callback?.isLocationEnabled() ?: false

                map.setOnMyLocationChangeListener(object : GoogleMap.OnMyLocationChangeListener {
                    override fun onMyLocationChange(location: Location) {
                        // Follows the user's location only while no camera move has happened or is
                        // waiting, so a fix cannot override a position taken from the model.
                        if (!cameraMoved && pendingCameraUpdate == null) {
                            moveCamera(location.latitude, location.longitude, true)
                        }
                    }
                })

                map.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                    override fun onCameraIdle() {
                        val mapPos = map.cameraPosition.target
                        // With no model location the reference is (0, 0). The callback fires only
                        // when the map target differs from the model location by at least the
                        // tolerance in isSamePosition, so settling on the model's own point
                        // reports nothing.
                        val pos = model.location?.let { LatLng(it.latitude, it.longitude) } ?: LatLng(0.0, 0.0)
                        if (pos.isSamePosition(mapPos)) return
                        callback?.onMapCenterChanged(mapPos.latitude, mapPos.longitude)
                    }
                })

                map.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                    override fun onMapLoaded() {
                        callback?.onMapReady()
                    }
                })

                // A move queued while the map was loading wins over the model location; otherwise
                // the camera jumps without animation to the model location, if there is one.
                if (pendingCameraUpdate != null) {
                    pendingCameraUpdate?.invoke(map)
                } else {
                    model.location?.let {
                        moveCamera(it.latitude, it.longitude, false)
                    }
                }

                mapView.fadeIn()
                // Set last, so bind keeps scheduling setup until the map has been configured.
                mapReady = true
            }
        })
    }

    private val gestureDetector: GestureDetector =
            GestureDetector(itemView.context, object : GestureListenerAdapter() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    callback?.onZoomIn()
                    return true
                }
            })

    private lateinit var model: LocationStateItem

    init {
        (itemView as FrameLayoutWithInterceptTouchEvent).setInterceptTouchEventListener(View.OnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            // Each touch reaching the row is first fed to the gesture detector and then mapped to
            // a callback by its action; returning false leaves the event to the map itself.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    callback?.onZoomOut()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    callback?.onMyLocationClick()
                }
            }
            return@OnTouchListener false
        })
    }

    override fun bind(item: LocationStateItem) {
        model = item
        // With a ready map, the first location after a reset is animated to; then, unless
        // my-location is on, the camera also jumps there at once, so with location disabled every
        // bind ends exactly on the model location.
        if (mapReady) {
            val location = item.location
            if (location != null) {
                if (!cameraMoved) {
                    moveCamera(location.latitude, location.longitude, true)
                }
                if (callback?.isLocationEnabled() == true) return

                moveCamera(location.latitude, location.longitude, false)
            }
        } else {
            // Not ready yet, so setup is scheduled again; the pending run is cancelled first so
            // repeated binds do not queue it twice.
            IdleTaskHandler.cancel(mapInitializer)
            IdleTaskHandler.post(mapInitializer, 150, 500)
        }
    }

    override fun onExpandChanged(offset: Float) {
        // Negative offsets count as zero. Example: screen 2000 px, minHeight 300, keyboard 600 and
        // bottomMargin 480 give availableHeight 620; offset 0.5 then yields height 300 + 310 =
        // 610.
        val value = Math.max(offset, 0f)
        val contentHeight = KeyboardController.getKeyboardHeight(Screen.height() / 2)
        val availableHeight = Math.max(Screen.height() - minHeight - contentHeight - bottomMargin, 0)
        val height = minHeight + (value * Math.max(availableHeight, 0)).toInt()
        // Too little room to grow, so the current height is kept.
        if (availableHeight < minOffset) return

        // A zero width means the row has not been laid out yet, so the height is applied after
        // layout.
        if (itemView.measuredWidth == 0) {
            itemView.runWhenLaidOut {
                itemView.setHeight(height)
            }
        } else {
            itemView.setHeight(height)
        }
    }

    override fun onExpand() {
        if (!mapReady) {
            IdleTaskHandler.cancel(mapInitializer)
            IdleTaskHandler.post(mapInitializer, 150, 500)
        }
    }

    override fun onCollapse() {
        // Resets the holder so the next bind or expand runs mapInitializer again; alpha 0 hides
        // the view until fadeIn on the next ready map. zoomedByUser is not reset.
        if (mapReady) {
            mapView.onPause()
            mapView.onStop()
            googleMap = null
            mapReady = false
            cameraMoved = false
            mapView.alpha = 0f
        } else {
            // Setup never finished, so any queued initializer run is dropped.
            IdleTaskHandler.cancel(mapInitializer)
        }
    }

    override fun onStart() {
        mapView.onStart()
    }

    override fun onStop() {
        mapView.onStop()
    }

    /**
     * Builds the move as a closure so it can run now or be stored until onMapReady.
     */
    private fun moveCamera(latitude: Double, longitude: Double, animate: Boolean) {
        cameraMoved = true
        // The first executed move zooms to 14; zoomedByUser is then set, so every later move keeps
        // the map's current zoom.
        val cameraUpdate: (GoogleMap) -> Unit = {
            val latLng = LatLng(latitude, longitude)
            val zoom = if (zoomedByUser) it.cameraPosition.zoom else 14f
            zoomedByUser = true
            val builder = CameraPosition.builder()
            builder.target(latLng)
            builder.zoom(zoom)
            val update = CameraUpdateFactory.newCameraPosition(builder.build())
            if (animate) {
                it.animateCamera(update)
            } else {
                it.moveCamera(update)
            }
            pendingCameraUpdate = null
        }
        // Without a map the closure replaces any earlier pending move.
        if (googleMap != null) {
            cameraUpdate(googleMap!!)
        } else {
            pendingCameraUpdate = cameraUpdate
        }
    }

    // A map position of (0, 0) is treated as matching any position
    private fun LatLng.isSamePosition(latLng: LatLng): Boolean {
        if (latLng.latitude == 0.0 && latLng.longitude == 0.0) return true

        // Both coordinates must differ by less than 0.0001 degrees, a float constant widened to
        // double; for example 55.75000 and 55.75008 count as the same.
        return Math.abs(this.latitude - latLng.latitude) < 0.0001f.toDouble() && Math.abs(this.longitude - latLng.longitude) < 0.0001f.toDouble()
    }
}
