package com.vk.dto.profile

/** A place of a community (its shop, office ...): the name, the street address and where it is on the map. */
class Address(
    @JvmField val id: Int,
    @JvmField val title: String,
    @JvmField val address: String,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double
)
