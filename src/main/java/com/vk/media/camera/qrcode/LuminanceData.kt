package com.vk.media.camera.qrcode

/**
 * Holds the luminance data of an image with the given width and height.
 */
class LuminanceData(val data: ByteArray, val width: Int, val height: Int) {

    /**
     * Rotates the luminance data 90 degrees right.
     */
    fun rotateRight(): LuminanceData {
        val newLuminanceData = ByteArray(width * height)
        for (x in 0 until height) {
            for (y in 0 until width) {
                // Source row x, column y lands at row y, column height-1-x of a width-wide,
                // height-tall result.
                newLuminanceData[(y * height + height - x - 1)] =
                    data[(x * width + y)]
            }
        }
        return LuminanceData(newLuminanceData, height, width)
    }

    /**
     * Rotates the luminance data 90 degrees left.
     */
    fun rotateLeft(): LuminanceData {
        val newLuminanceData = ByteArray(width * height)
        for (x in 0 until height) {
            for (y in 0 until width) {
                // Source row x, column y lands at row width-1-y, column x, the mirror of
                // rotateRight.
                newLuminanceData[(width - y - 1) * height + x] =
                    data[(x * width + y)]
            }
        }
        return LuminanceData(newLuminanceData, height, width)
    }

    /**
     * Copies the data from this into a new LuminanceData in reverse order,
     * which rotates it by 180 degrees.
     */
    fun copy(): LuminanceData = LuminanceData(
        data.copyOf(height * width).apply { reverse() },
        width,
        height
    )
}
