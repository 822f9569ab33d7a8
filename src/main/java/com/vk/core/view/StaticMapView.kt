package com.vk.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.view.View
import android.view.ViewGroup

/**
 * Stand-in for the static map picture (no map tiles can be had here): a plain panel with a marker
 * in its middle for the point it shows; the point is given as its content description.
 */
class StaticMapView(context: Context) : View(context) {

    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x4A, 0x76, 0xA8) }

    var latitude = 0.0
        private set
    var longitude = 0.0
        private set

    init {
        setBackgroundColor(Color.rgb(0xE7, 0xE8, 0xEC))
    }

    /** Centres the map on the point. */
    fun setLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        contentDescription = "$latitude, $longitude"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 12f, markerPaint)
    }

    companion object {
        /** A map [height] pixels high across its parent, centred on [location] when there is one. */
        @JvmStatic
        fun create(context: Context, location: Location?, height: Int): StaticMapView = StaticMapView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            location?.let { setLocation(it.latitude, it.longitude) }
        }
    }
}
