/*
 * Mutable property reference to MenuCache.superAppMenu. get and set cast the receiver given at
 * construction to MenuCache, while name, owner and signature describe the property to Kotlin
 * reflection.
 */
package com.vk.menu

import com.vk.dto.menu.SuperAppMenuResponse
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SuperAppMenuReference(cache: MenuCache) : MutablePropertyReference0(cache) {
    override fun get(): Any? {
        return (receiver as MenuCache).superAppMenu
    }

    /**
     * The cast accepts null; a value of any other type throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as MenuCache).superAppMenu = value as SuperAppMenuResponse?
    }

    override val name: String
        get() = "superAppMenu"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MenuCache::class.java)
    }

    override fun getSignature(): String {
        return "getSuperAppMenu()Lcom/vk/dto/menu/SuperAppMenuResponse;"
    }
}
