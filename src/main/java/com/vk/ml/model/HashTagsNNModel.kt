/*
 * Lists hashtag labels for a bitmap from the hashtags model, best first.
 */
package com.vk.ml.model

import android.content.Context
import android.graphics.Bitmap
import com.vk.ml.MLFeatures.MLFeature
import com.vk.ml.model.a.ModelDtoProvider

/**
 * Suggests hashtags for a picture: the labels of the downloaded model whose score reaches the
 * threshold of its meta data, best first.
 */
class HashTagsNNModel(context: Context, provider: ModelDtoProvider) :
    LabelsNNModel(context, provider, MLFeature.HASHTAGS) {

    /**
     * With threshold 0.5 and scores a 0.9, b 0.6, c 0.3, the result is [a, b].
     */
    fun extractTags(bitmap: Bitmap): List<String> =
        classify(bitmap).filter { it.second >= threshold }.map { it.first }
}
