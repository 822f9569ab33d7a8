package com.vk.im.ui.components.msg_list

import com.vk.core.util.idling.resource.AbstractIdlingResource
import com.vk.core.util.idling.resource.IdlingScope

/** Releases the idling resource when the initial load fails. */
internal val onLoadInitErrorIdling: (IdlingScope<*>) -> Unit = { scope ->
    (scope.resource as AbstractIdlingResource).decrement()
}
