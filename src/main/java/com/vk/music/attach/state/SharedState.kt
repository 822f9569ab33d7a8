package com.vk.music.attach.state

/**
 * A piece of the picker's state that its screens share through the host (Host.putState /
 * getStateBundle / clearState), keyed by the state's class.
 */
abstract class SharedState
