package com.vk.ml

/**
 * A model stored on the device: its file, its version, and its meta data (JSON) with its version.
 */
data class MLModelDto(
    val featureId: Int,
    val modelPath: String?,
    val modelVersion: Int,
    val meta: String?,
    val metaVersion: Int
)
