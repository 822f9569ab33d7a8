package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach

class AttachOfTypeMatcher(private val attachClass: Class<*>) : Function1<Attach, Boolean> {
    fun matchesAttachClass(attach: Attach): Boolean {
        // True when attachClass is the attach's own runtime class or a subclass of it.
        return attach.javaClass.isAssignableFrom(attachClass)
    }

    override fun invoke(attach: Attach): Boolean {
        return matchesAttachClass(attach)
    }
}
