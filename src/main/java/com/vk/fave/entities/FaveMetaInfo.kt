package com.vk.fave.entities

/** Where an item was saved from ([ref], the list) and the track code of the post it came in. */
data class FaveMetaInfo(
    val ref: String? = null,
    val trackCode: String? = null,
    val refSource: String? = null
)
