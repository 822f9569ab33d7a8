/*
 * Holds the dependencies and settings a message list component is built with: the engine, bridge,
 * players, dialog, limits and display flags. The three tags and the statistic helper can be
 * reassigned after construction, while the other values stay fixed.
 */
package com.vk.im.ui.components.msg_list

import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.ImUiModule
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.navigation.ActivityLauncher

class MsgListComponentConfig(
    val launcher: ActivityLauncher,
    val engine: ImEngine,
    val bridge: ImBridge,
    val uiModule: ImUiModule,
    val audioPlayer: AudioPlayer,
    val audioMsgPlayer: AudioMsgPlayer,
    val dialog: Dialog,
    val msgLimit: Int,
    val loadLimit: Int,
    val compact: Boolean,
    val commentsMode: Boolean,
    val reversed: Boolean,
    val selectionEnabled: Boolean,
    refTag: String?,
    sourceTag: String?,
    screenTag: String?,
    var statisticHelper: WallPostStatisticHelper = WallPostStatisticHelper
) {

    var refTag = refTag

    var sourceTag = sourceTag

    var screenTag = screenTag

    init {
        // msgLimit must be positive, so 0 or -5 throws; loadLimit is not checked.
        if (msgLimit <= 0) {
            throw IllegalArgumentException("Illegal msgLimit value: $msgLimit")
        }
    }
}
