/*
 * Unboxes an Int list into a new primitive array with the same order.
 */
package core.model.utils

object ModelUtils {

    /** The list as an int array (null as an empty one). */
    @JvmStatic
    fun toIntArray(list: List<Int>?): IntArray = list?.toIntArray() ?: IntArray(0)
}
