/*
 * Turns a camera preview frame into at most one brand label: it converts the frame to a bitmap and
 * asks LabelsNNModel.classify, which runs the brands model.
 */
package com.vk.ml.model

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.graphics.Bitmap
import com.vk.ml.MLFeatures.MLFeature
import com.vk.ml.model.a.ModelDtoProvider
import java.io.ByteArrayOutputStream

/**
 * Recognizes a brand in a camera frame (NV21): the best label of the downloaded model when its
 * score reaches the threshold of the meta data.
 */
class BrandsNNModel(context: Context, provider: ModelDtoProvider) :
    LabelsNNModel(context, provider, MLFeature.BRANDS) {

    fun detect(nv21: ByteArray, deg: Int, width: Int, height: Int): String? {
        val jpeg = ByteArrayOutputStream()
        // The NV21 bytes go through a JPEG of the whole frame at quality 90, which is the route to
        // a decodable Bitmap.
        YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, jpeg)
        var bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
        if (deg != 0) {
            val matrix = Matrix().apply { postRotate(deg.toFloat()) }
            // Rotates by deg; at 90 or 270 degrees a width×height frame comes out as height×width.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        // Only the top label is judged: a best score under threshold, or no labels at all, gives
        // null.
        return classify(bitmap).firstOrNull()?.takeIf { it.second >= threshold }?.first
    }
}
