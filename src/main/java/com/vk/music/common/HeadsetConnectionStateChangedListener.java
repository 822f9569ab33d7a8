package com.vk.music.common;

/**
 * Implementations receive only the resulting connected state, not which device changed.
 */
public interface HeadsetConnectionStateChangedListener {
    /**
     * This method will be triggered when user connects or disconnects some audio accessory.
     *
     * @param isAnyDeviceConnected true if user connected some audio accessory.
     */
    void onHeadsetConnectionStateChanged(boolean isAnyDeviceConnected);
}
