/*
 * Names the dialog themes by string key. Each name adds itself to a shared registry, and findByKey
 * looks the key up there, falling back to Default when no name matches; for example, "blue" gives
 * Default.
 */
package com.vk.im.engine.models.dialogs

import java.util.concurrent.CopyOnWriteArraySet

sealed class DialogThemeName(val key: String) {

    init {
        registry.add(this)
    }

    object Default : DialogThemeName("default")
    object Purple : DialogThemeName("purple")
    object Orange : DialogThemeName("orange")
    object Pink : DialogThemeName("pink")

    companion object {
        private val registry: MutableSet<DialogThemeName> = CopyOnWriteArraySet()

        init {
            // Touch every name so that each one registers itself.
            Default
            Purple
            Orange
            Pink
        }

        fun findByKey(key: String): DialogThemeName {
            return registry.find { it.key == key } ?: Default
        }
    }
}
