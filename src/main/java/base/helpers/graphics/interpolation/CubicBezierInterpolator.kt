/*
 * Wraps the platform path interpolator built from the two control points, converting double
 * coordinates to float and passing every input straight through to it.
 */
package base.helpers.graphics.interpolation

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/** An easing curve given by the two control points of a cubic Bézier from (0,0) to (1,1). */
class CubicBezierInterpolator(x1: Double, y1: Double, x2: Double, y2: Double) : Interpolator {
    private val curve = PathInterpolatorCompat.create(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())

    override fun getInterpolation(input: Float): Float = curve.getInterpolation(input)
}
