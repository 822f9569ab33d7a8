/*
 * Holds one counter in memory for the whole process; it starts at 0 and changes only through the
 * setter.
 */
package com.vtosters.lite

/** The counters that the menu shows beside its items; the photo tags awaiting confirmation. */
object MenuCountersState {
    private var photoTagsCount = 0

    @JvmStatic
    fun getPhotoTagsCount(): Int = photoTagsCount

    @JvmStatic
    fun setPhotoTagsCount(count: Int) {
        photoTagsCount = count
    }
}
