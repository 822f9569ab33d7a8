/*
 * Shared base of the label classifiers. On construction it loads a feature's stored model and its
 * meta, reads the labels and a threshold from the meta JSON, and sets up a TensorFlow Lite
 * interpreter. classify then scores a scaled bitmap against every label.
 */
package com.vk.ml.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.vk.ml.MLFeatures.MLFeature
import com.vk.ml.model.a.ImageNNModel
import com.vk.ml.model.a.ModelDtoProvider
import org.json.JSONObject
import org.tensorflow.lite.Interpreter
import java.io.File
import java.nio.ByteBuffer

/**
 * An image classifier on a downloaded model of [feature]: RGB input of the size that the meta
 * data gives as floats 0..1, one score per label of the meta data.
 */
abstract class LabelsNNModel(context: Context, provider: ModelDtoProvider, feature: MLFeature) :
    ImageNNModel(INPUT_SIZE, INPUT_SIZE, 4, 3) {

    protected val labels: List<String>
    protected val threshold: Float

    init {
        // Building a subclass throws while the feature's model is not stored.
        val dto = provider.getModel(feature) ?: throw IllegalStateException("No model of $feature")
        // Missing meta parses as an empty object, which gives no labels and a threshold of 0.5.
        val meta = JSONObject(dto.meta ?: "{}")
        val labelsJson = meta.optJSONArray("labels")
        labels = (0 until (labelsJson?.length() ?: 0)).map { labelsJson!!.getString(it) }
        threshold = meta.optDouble("threshold", 0.5).toFloat()
        val buffer = loadModelFromUri(context, Uri.fromFile(File(dto.modelPath ?: "")).toString())
            ?: throw IllegalStateException("Can't read the model of $feature")
        setModelBuffer(buffer)
        setInterpreter(Interpreter(buffer, getOptions()))
    }

    /** Every label with its score, best first. */
    protected fun classify(bitmap: Bitmap): List<Pair<String, Float>> {
        val input = convertBitmapToBuffer(scaleBitmap(bitmap))
        // One row with one float per label; the score at index i is paired with labels[i].
        val output = arrayOf(FloatArray(labels.size))
        run(input, output)
        return labels.indices.map { labels[it] to output[0][it] }.sortedByDescending { it.second }
    }

    override fun writePixel(pixel: Int, buffer: ByteBuffer) {
        // Alpha is dropped: a pixel with red 255, green 128 and blue 64 writes 1.0, about 0.502
        // and about 0.251, twelve bytes in all.
        buffer.putFloat(Color.red(pixel) / 255f)
        buffer.putFloat(Color.green(pixel) / 255f)
        buffer.putFloat(Color.blue(pixel) / 255f)
    }

    companion object {
        private const val INPUT_SIZE = 224
    }
}
