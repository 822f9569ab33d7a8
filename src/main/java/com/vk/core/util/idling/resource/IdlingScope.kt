package com.vk.core.util.idling.resource

/** The idling resource a screen's work is counted in. */
class IdlingScope<T : Any>(val resource: T)
