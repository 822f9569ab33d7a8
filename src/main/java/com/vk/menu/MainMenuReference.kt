package com.vk.menu

import com.vk.dto.menu.MenuResponse
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Mutable property reference to MenuCache.menuResponse, so the property can be passed around as a
 * reference and read or written through the receiver.
 */
internal class MainMenuReference(cache: MenuCache) : MutablePropertyReference0(cache) {
    override fun get(): Any? {
        return (receiver as MenuCache).menuResponse
    }

    override fun set(value: Any?) {
        (receiver as MenuCache).menuResponse = value as MenuResponse?
    }

    override val name: String
        get() = "menuResponse"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MenuCache::class.java)
    }

    override fun getSignature(): String {
        // JVM getter signature of the referenced property; it must match the getter's name and
        // return type.
        return "getMenuResponse()Lcom/vk/dto/menu/MenuResponse;"
    }
}
