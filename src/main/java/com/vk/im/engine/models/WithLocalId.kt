package com.vk.im.engine.models

/**
 * Something with a local id. Kotlin implementers give it as a property, so the interface is
 * Kotlin (WithLocalId.java, the same interface in Java, is left out of the build for this).
 */
interface WithLocalId {
    /**
     * Local id is mutable, set after the object is created.
     */
    var localId: Int
}
