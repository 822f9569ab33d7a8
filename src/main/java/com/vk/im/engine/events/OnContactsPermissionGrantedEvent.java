/*
 * Marker event with no data of its own; its changerTag is always null.
 */
package com.vk.im.engine.events;

public final class OnContactsPermissionGrantedEvent extends Event {
}
