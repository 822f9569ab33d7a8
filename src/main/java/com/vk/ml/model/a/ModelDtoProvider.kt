/*
 * Looks up a feature's stored model record; LabelsNNModel throws when this gives null.
 */
package com.vk.ml.model.a

import com.vk.ml.MLFeatures.MLFeature
import com.vk.ml.MLModelDto

/**
 * Gives the stored model of a feature, or null while it is not downloaded.
 */
interface ModelDtoProvider {
    fun getModel(feature: MLFeature): MLModelDto?
}
