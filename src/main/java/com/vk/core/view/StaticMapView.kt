package com.vk.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.location.Location
import android.view.View
import android.view.ViewGroup

/**
 * Stand-in for the static map picture (no map tiles can be had here): a plain panel with a marker
 * in its middle for the point it shows; the point is given as its content description.
 */
class StaticMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x4A, 0x76, 0xA8) }

    var latitude = 0.0
        private set
    var longitude = 0.0
        private set

    init {
        setBackgroundColor(Color.rgb(0xE7, 0xE8, 0xEC))
    }

    private var overlayColor: Int? = null
    private val overlayPaint = Paint()

    /** A colour over the map (a selected message's mask); null: none. */
    fun setOverlayColor(color: Int?) {
        overlayColor = color
        invalidate()
    }

    /** Whether a tap opens the map itself; the stand-in opens nothing, so taps go to the view's own listener. */
    fun setEnableInternalClickListener(enabled: Boolean) {}

    fun setCornerRadius(radius: Int) {}

    /** The same as [setLocation]. */
    fun showLocation(latitude: Double, longitude: Double) = setLocation(latitude, longitude)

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
        overlayColor?.let {
            overlayPaint.color = it
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlayPaint)
        }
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
