/*
 * roundTo rounds half up, so 2.5f.roundTo(0) is 3.0 and (-2.5f).roundTo(0) is -2.0, and max with
 * no values gives 0.
 */
package core.utils.extensions.math

import kotlin.math.pow
import kotlin.math.roundToLong

/** The number rounded to [digits] places after the point (0.456f.roundTo(2) is 0.46f). */
fun Float.roundTo(digits: Int): Float {
    val factor = 10.0.pow(digits)
    return ((this * factor).roundToLong() / factor).toFloat()
}

object MathExt {
    /** The largest of [values] (0 of none). */
    @JvmStatic
    fun max(vararg values: Int): Int = values.maxOrNull() ?: 0
}
