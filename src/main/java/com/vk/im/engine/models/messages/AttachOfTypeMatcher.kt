package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach

class AttachOfTypeMatcher(private val attachClass: Class<*>) : Function1<Attach, Boolean> {
    fun matchesAttachClass(attach: Attach): Boolean {
        // True when the attach's runtime class is attachClass or a subclass of it.
        return attachClass.isAssignableFrom(attach.javaClass)
    }

    override fun invoke(attach: Attach): Boolean {
        return matchesAttachClass(attach)
    }
}
