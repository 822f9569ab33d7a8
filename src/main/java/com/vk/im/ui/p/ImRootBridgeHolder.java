/*
 * A static slot: getBridge returns null until setBridge is first called, and each later setBridge
 * replaces the bridge for every caller.
 */
package com.vk.im.ui.p;

/**
 * Holds the root bridge (ImRootBridge) that the app sets at start, for the screens that reach it
 * from where no bridge is handed in.
 */
public final class ImRootBridgeHolder {
    private static ImRootBridge bridge;

    private ImRootBridgeHolder() {
    }

    public static ImRootBridge getBridge() {
        return bridge;
    }

    public static void setBridge(ImRootBridge value) {
        bridge = value;
    }
}
