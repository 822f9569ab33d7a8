/*
 * Maps animation progress to a value that rises from 0 to exactly 1, dipping back below 1 in
 * swings that shrink as time runs.
 */
package lib.core.view.animation

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp

/**
 * Overshoots its end and settles on it in [bounces] shrinking swings; [energy] is how strongly
 * they die down (higher: sooner).
 */
class BetterBounceInterpolator(private val bounces: Int, private val energy: Double) : Interpolator {

    override fun getInterpolation(input: Float): Float {
        val t = input.toDouble()
        // At t = 0 every factor is 1, giving 0; at t = 1 the (1 - t) factor is 0, giving 1.
        return (1.0 - exp(-energy * 4 * t) * abs(cos(t * PI * (bounces + 0.5))) * (1 - t)).toFloat()
    }
}
