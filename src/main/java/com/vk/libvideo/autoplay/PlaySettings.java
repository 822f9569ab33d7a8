/*
 * Autoplay switch held in static fields behind a singleton, with one optional listener, replaced
 * on each set, told of changes; whether autoplay and preloading are possible is asked of
 * VideoBridge.
 */
package com.vk.libvideo.autoplay;

import com.vk.bridges.VideoBridge;

public final class PlaySettings {
    public static final PlaySettings INSTANCE = new PlaySettings();
    private static boolean enabled = true;
    private static Listener listener;

    private PlaySettings() {
    }

    public final void setListener(Listener listener) {
        PlaySettings.listener = listener;
    }

    public final void setEnabled(boolean enable) {
        // Only a real change updates the flag and notifies; setting the same value again fires
        // nothing.
        if (enabled != enable) {
            enabled = enable;
            Listener listener = PlaySettings.listener;
            if (listener != null) {
                listener.onEnabledChanged(enabled);
            }
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean canAutoPlay() {
        return VideoBridge.get().canAutoPlay();
    }

    public final boolean canPreload() {
        return VideoBridge.get().canPreload();
    }

    public interface Listener {
        void onEnabledChanged(boolean enabled);
    }
}
