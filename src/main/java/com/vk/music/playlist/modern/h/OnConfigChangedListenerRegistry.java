package com.vk.music.playlist.modern.h;

/**
 * Only registration is exposed; there is no method here to remove a listener.
 */
public interface OnConfigChangedListenerRegistry {
    /**
     * Add listener for configuration changes.
     */
    void addListener(OnConfigChangedListener listener);
}
