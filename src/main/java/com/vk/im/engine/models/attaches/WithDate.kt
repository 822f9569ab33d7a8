/*
 * Exposes one Long date; AttachDoc supplies it from its stored field.
 */
package com.vk.im.engine.models.attaches

/** (WithDate.java, the same interface in Java, is left out of the build: its Kotlin implementers give the member as a property.) */
interface WithDate {
    val date: Long
}
