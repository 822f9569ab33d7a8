/*
 * Returns the given map itself, unchanged, for any key and value types.
 */
package ru.vtosters.lite.dnr

/**
 * Stand-in for a mod hook that is not in the tree: the hook would add its own entries to the
 * message menu. This app has none of the mod's entries, so the menu goes back as it came.
 */
object DNRInjector {
    @JvmStatic
    fun <K, V> injectToHashMapMsg(map: Map<K, V>): Map<K, V> = map
}
