package com.vk.im.ui.p;

/**
 * Holds the root bridge (ImBridge8) that the app sets at start, for the screens that reach it
 * from where no bridge is handed in.
 */
public final class ImBridge7 {
    private static ImBridge8 bridge;

    private ImBridge7() {
    }

    public static ImBridge8 getBridge() {
        return bridge;
    }

    public static void setBridge(ImBridge8 value) {
        bridge = value;
    }
}
