/*
 * Single callback the broadcast side calls with each new state value.
 */
package com.vk.libvideo.live.views.broadcast;

import androidx.annotation.NonNull;

/**
 * Listener told of every broadcast state change; the state is never null.
 */
public interface BroadcastStateListener {

    void onStateChanged(@NonNull BroadcastContract$State state);
}
