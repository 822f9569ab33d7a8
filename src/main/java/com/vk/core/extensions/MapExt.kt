package com.vk.core.extensions

/** Whether the map holds [key]. */
fun <K, V> Map<K, V>.hasKey(key: K): Boolean = containsKey(key)
