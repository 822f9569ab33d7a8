package com.vk.im.ui.p;

import com.vk.bridges.UsersBridge;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.r.a.AudioMsgPlayer;

/**
 * Root bridge that hands out every other IM bridge and both audio-message players.
 */
public interface ImBridge8 {
    AudioMsgPlayer getAudioMsgPlayer();

    AudioPlayer getAudioPlayer();

    ImBridge getImBridge();

    ImBridge1 getImBridge1();

    ImBridge10 getImBridge10();

    ImBridge11 getImBridge11();

    ImBridge12 getImBridge12();

    ImBridge13 getImBridge13();

    ImBridge14 getImBridge14();

    ImBridge15 getImBridge15();

    ImBridge2 getImBridge2();

    ImBridge3 getImBridge3();

    ImBridge4 getImBridge4();

    ImBridge5 getImBridge5();

    ImBridge6 getImBridge6();

    ImBridge9 getImBridge9();

    /**
     * The older audio-message player, separate from getAudioMsgPlayer.
     */
    com.vk.audiomsg.player.AudioMsgPlayer getLegacyAudioMsgPlayer();

    UsersBridge getUsersBridge();

    boolean isImEnabled();
}
