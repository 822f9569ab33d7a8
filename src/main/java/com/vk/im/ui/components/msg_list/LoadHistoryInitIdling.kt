package com.vk.im.ui.components.msg_list

import com.vk.core.util.idling.resource.AbstractIdlingResource
import com.vk.core.util.idling.resource.IdlingScope

/** Marks the idling resource busy when the initial history load starts. */
internal val loadHistoryInitIdling: (IdlingScope<*>) -> Unit = { scope ->
    (scope.resource as AbstractIdlingResource).increment()
}
