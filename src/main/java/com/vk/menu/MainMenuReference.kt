package com.vk.menu

import com.vk.dto.menu.MenuResponse
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Mutable property reference to MenuCache.mainMenu, so the property can be passed around as a
 * reference and read or written through the receiver.
 */
internal class MainMenuReference(cache: MenuCache) : MutablePropertyReference0(cache) {
    override fun get(): Any? {
        return (receiver as MenuCache).mainMenu
    }

    override fun set(value: Any?) {
        (receiver as MenuCache).mainMenu = value as MenuResponse?
    }

    override fun getName(): String {
        return "mainMenu"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MenuCache::class.java)
    }

    override fun getSignature(): String {
        // JVM getter signature of the referenced property; it must match the getter's name and
        // return type.
        return "getMainMenu()Lcom/vk/dto/menu/MenuResponse;"
    }
}
