package com.vk.im.engine.models.attaches

import com.vk.im.engine.models.WithId

/**
 * An attachment with the server's id and owner (AttachWithId.java, the same interface in Java,
 * is left out of the build: its Kotlin implementers give the members as properties).
 */
interface AttachWithId : Attach, WithId
