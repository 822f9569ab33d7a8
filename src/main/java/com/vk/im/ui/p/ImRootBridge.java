/*
 * One object that screens query for each narrower bridge, the audio players, the users bridge and
 * whether IM is enabled; ImRootBridgeHolder keeps the instance the app installs. Two types are
 * both named AudioMsgPlayer, so the legacy one is spelled with its full package name to avoid
 * clashing with the import.
 */
package com.vk.im.ui.p;

import com.vk.bridges.UsersBridge;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.r.a.AudioMsgPlayer;

/**
 * Root bridge that hands out every other IM bridge and both audio-message players.
 */
public interface ImRootBridge {
    AudioMsgPlayer getAudioMsgPlayer();

    AudioPlayer getAudioPlayer();

    ImUsersUpdateBridge getUsersUpdateBridge();

    ImBridge1 getImBridge1();

    ImPollsBridge getPollsBridge();

    ImBridge11 getImBridge11();

    ImChatAtMsgBridge getChatAtMsgBridge();

    ImPodcastsBridge getPodcastsBridge();

    ImLauncherBridge getLauncherBridge();

    ImDialogSettingsBridge getDialogSettingsBridge();

    ImPhotoViewerBridge getPhotoViewerBridge();

    ImVideoBridge getVideoBridge();

    ImMsgSendBridge getMsgSendBridge();

    ImStickersBridge getStickersBridge();

    ImAttachesBridge getAttachesBridge();

    ImChatsBridge getChatsBridge();

    /**
     * The older audio-message player, separate from getAudioMsgPlayer.
     */
    com.vk.audiomsg.player.AudioMsgPlayer getLegacyAudioMsgPlayer();

    UsersBridge getUsersBridge();

    boolean isImEnabled();
}
