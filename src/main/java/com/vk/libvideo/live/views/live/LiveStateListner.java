/*
 * Callbacks for a live view being shown, hidden, played or paused. The nested helpers take a
 * listener but have empty bodies, and no pause helper exists.
 */
package com.vk.libvideo.live.views.live;

public interface LiveStateListner {
    void onShow();

    void onHide();

    void onPlay();

    void onPause();

    // No-op default bodies for the listener callbacks.
    final class StateListnerNotifier {
        public static void notifyShow(LiveStateListner listner) {
        }

        public static void notifyHide(LiveStateListner listner) {
        }

        public static void notifyPlay(LiveStateListner listner) {
        }
    }
}
