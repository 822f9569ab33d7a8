/*
 * Computes crop sizes that keep an aspect ratio inside an image.
 */
package base.helpers.common.images

/** Sizes for cutting images to a shape. */
object ImageHelper {

    /**
     * The largest width x height with the aspect [ratio] (width / height) that fits in a
     * [width] x [height] image: what is left after trimming the sides that stick out.
     */
    @JvmStatic
    fun calcDeltaSizes(width: Int, height: Int, ratio: Float): Pair<Int, Int> =
        if (width.toFloat() / height > ratio) {
            // The image is wider than the ratio, so the height stays and the width shrinks:
            // 1000x500 at ratio 1 gives 500x500.
            Pair((height * ratio).toInt(), height)
        } else {
            Pair(width, (width / ratio).toInt())
        }
}
