package com.vk.im.engine.models

/**
 * Пара ближайших элементов: [first] и [second].
 */
class Nearest<T : Any> (
        val first: T? = null,
        val second: T? = null
)
