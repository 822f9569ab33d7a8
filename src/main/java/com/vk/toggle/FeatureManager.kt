/*
 * Holds the toggles the server sent in a map keyed by name. setFeatures replaces the whole set,
 * and every lookup goes through a Features.Type's key.
 */
package com.vk.toggle

/**
 * Feature toggles: each one on or off, with an optional value, as the server's toggle list sets
 * them. A toggle the server has not sent is off.
 */
object FeatureManager {

    class Feature(val key: String, val enabled: Boolean, val value: String?)

    private val features = HashMap<String, Feature>()

    @JvmStatic
    fun setFeatures(list: List<Feature>) {
        /**
         * Clears the map first, so a toggle missing from the new list reads as off. If a key
         * repeats in the list, the later entry wins.
         */
        features.clear()
        list.forEach { features[it.key] = it }
    }

    /**
     * A toggle sent with enabled false and a toggle never sent both give false.
     */
    @JvmStatic
    fun isEnabled(type: Features.Type): Boolean = features[type.key]?.enabled == true

    /** The toggle the server sent under [type]'s name (null: none was sent). */
    @JvmStatic
    fun getFeature(type: Features.Type): Feature? = features[type.key]
}
