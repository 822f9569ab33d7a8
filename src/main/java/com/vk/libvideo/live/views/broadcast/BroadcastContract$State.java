/*
 * Lifecycle states of a live broadcast, from uninitialised through live to the end screen.
 */
package com.vk.libvideo.live.views.broadcast;

/**
 * States reported through BroadcastStateListener.onStateChanged.
 */
public enum BroadcastContract$State {
    NOT_INITED,
    MODEL_ERROR,
    PREPARE,
    LIVE,
    LIVE_ERROR,
    END_SCREEN
}
