/*
 * States of the background sync connection, from disconnected through connecting and refreshing to
 * connected.
 */
package com.vk.im.engine.models;

public enum ImBgSyncState {
    DISCONNECTED,
    CONNECTING,
    REFRESHING,
    REFRESHED,
    CONNECTED
}
