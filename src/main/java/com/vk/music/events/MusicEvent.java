/*
 * Empty marker interface shared by music event types; it declares no methods.
 */
package com.vk.music.events;

public interface MusicEvent {
}
