package com.vtosters.lite.im

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import android.view.ContextThemeWrapper
import com.vk.bridges.LinksBridgeHolder
import com.vk.bridges.UsersBridge
import com.vk.bridges.UsersBridgeProvider
import com.vk.bridges.VideoBridge
import com.vk.dto.polls.Poll
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.content.PodcastEpisode
import com.vk.im.engine.models.users.User
import com.vk.im.ui.ImUiModule
import com.vk.im.ui.ImUiModule1
import com.vk.im.ui.components.msg_list.MsgListOpenAtMsgMode
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.ui.components.msg_send.MsgSendVc
import com.vk.im.ui.p.ImBridge
import com.vk.im.ui.p.ImBridge1
import com.vk.im.ui.p.ImBridge10
import com.vk.im.ui.p.ImBridge11
import com.vk.im.ui.p.ImBridge12
import com.vk.im.ui.p.ImBridge13
import com.vk.im.ui.p.ImBridge14
import com.vk.im.ui.p.ImBridge15
import com.vk.im.ui.p.ImBridge2
import com.vk.im.ui.p.ImBridge3
import com.vk.im.ui.p.ImBridge4
import com.vk.im.ui.p.ImBridge5
import com.vk.im.ui.p.ImBridge6
import com.vk.im.ui.p.ImBridge8
import com.vk.im.ui.p.ImBridge9
import com.vk.im.ui.q.h.f.IMsgSendVc
import com.vk.im.ui.themes.DialogThemeBinder
import com.vk.navigation.ActivityLauncher
import com.vkontakte.android.MainActivity
import java.io.File

/**
 * The app's root bridge of the messaging screens (set in ImBridge7 at start): the chat's composer,
 * the players, and the ways out to the app's video player, links and profiles. Screens the app
 * does not have (photo viewer, polls, podcasts, stickers) open nothing.
 */
class AppImBridge8 : ImBridge8 {

    private val audioPlayer = AppImAudioPlayer()
    private val audioMsgPlayer = AppImAudioMsgPlayer()
    // The chats' voice messages: a message played for a second counts as listened; errors show, plays are reported;
    // the not listened ones of the last week (and each new one) are downloaded ahead, each download reported.
    private val legacyPlayer: com.vk.audiomsg.player.AudioMsgPlayer by lazy {
        com.vk.audiomsg.player.impl.DefaultAudioMsgPlayer(listOf(
            com.vk.im.ui.providers.audiomsg.MarkMsgAsListenedPlugin(com.vk.im.engine.ImEngineHolder.engine),
            com.vk.im.ui.providers.audiomsg.ShowToastOnTrackErrorPlugin(com.vk.core.util.AppContextHolder.context),
            com.vk.im.ui.providers.audiomsg.SendPlayerStatsPlugin(),
            com.vk.im.ui.providers.audiomsg.PrefetchByNotListenedMsgPlugin(com.vk.im.engine.ImEngineHolder.engine, java.util.concurrent.TimeUnit.DAYS.toMillis(7)) { true }
        ), com.vk.im.ui.providers.audiomsg.BenchmarkLoadListener(AppBenchmarkBridge))
    }
    private val navigation get() = ImUiModule1.get().navigation

    private val links = object : ImBridge6 {
        override fun getActivityClass(): Class<out Activity> = MainActivity::class.java
        override fun openAttach(context: Context, attach: Attach) {
            if (attach is AttachVideo) openVideo.openVideo(context, attach)
            if (attach is AttachDoc && attach.url.isNotEmpty()) openUrl(context, attach.url)
        }
        override fun openFile(context: Context, file: File) = ImBridge6.ImDocStatic.openFile(this, context, file)
        override fun openUrl(context: Context, url: String, flag: Boolean) {
            LinksBridgeHolder.get().openUrl(context, Uri.parse(url), flag)
        }
        override fun openUrl(context: Context, url: String) = openUrl(context, url, true)
    }

    private val openVideo = object : ImBridge3 {
        override fun openVideo(context: Context, attachVideo: AttachVideo) {
            VideoBridge.get().openVideo(context, attachVideo.videoFile, "im")
        }
    }

    private val msgSend = object : ImBridge4 {
        override fun createMsgSendVc(
            imEngine: ImEngine, imBridge8: ImBridge8, imUiModule: ImUiModule, activityLauncher: ActivityLauncher,
            dialogThemeBinder: DialogThemeBinder, i: Int
        ): IMsgSendVc = MsgSendVc()
    }

    private val stickers = object : ImBridge5 {
        override fun openStickers(context: Context, i: Int) {}
        override fun isStickerAvailable(i: Int): Boolean = ImBridge5.ImStickersStatic.isStickerAvailable(this, i)
        override fun isStickersEnabled(): Boolean = ImBridge5.ImStickersStatic.isStickersEnabled(this)
        override fun clearStickers() = ImBridge5.ImStickersStatic.clearStickers(this)
    }

    private val chats = object : ImBridge9 {
        override fun openChatWithRef(context: Context, peerId: Int, ref: String?) =
            navigation.openChatWithRef(context, peerId, ref)
        override fun openLink(context: Context, link: String) = links.openUrl(context, link)
    }

    private val chatAtMsg = object : ImBridge12 {
        override fun openChatWithMsg(context: Context, peerId: Int, msgId: String?, flag: Boolean) {
            val vkId = msgId?.toIntOrNull()
            if (vkId == null) navigation.openChatById(context, peerId)
            else navigation.openChat(context, peerId, openMode = MsgListOpenAtMsgMode(MsgIdType.VK_ID, vkId), flag = flag)
        }
    }

    private val launcher = object : ImBridge14 {
        override fun createStyledContext(context: Context, i: Int): Context = ContextThemeWrapper(context, i)
        override fun openLauncher(context: Context) = context.startActivity(withLauncher(Intent(), context))
        override fun withLauncher(intent: Intent, context: Context): Intent = withLauncher(intent, context, false)
        override fun withLauncher(intent: Intent, context: Context, standalone: Boolean): Intent =
            intent.setClass(context, MainActivity::class.java)
    }

    private val dialogSettings = object : ImBridge15 {
        override fun openDialogSettings(context: Context, peerId: Int) = navigation.openChatById(context, peerId)
    }

    override fun getAudioMsgPlayer(): com.vk.im.ui.r.a.AudioMsgPlayer = audioMsgPlayer

    override fun getAudioPlayer(): com.vk.im.ui.media.audio.AudioPlayer = audioPlayer

    override fun getLegacyAudioMsgPlayer(): com.vk.audiomsg.player.AudioMsgPlayer = legacyPlayer

    override fun getImBridge(): ImBridge = object : ImBridge {
        override fun updateUsers(users: SparseArray<User>) {}
    }

    override fun getImBridge1(): ImBridge1 = object : ImBridge1 {}

    override fun getImBridge2(): ImBridge2 = object : ImBridge2 {
        override fun openPhotoViewer(context: Context, photo: String, i: Int, j: Int) = links.openUrl(context, photo)
    }

    override fun getImBridge3(): ImBridge3 = openVideo

    override fun getImBridge4(): ImBridge4 = msgSend

    override fun getImBridge5(): ImBridge5 = stickers

    override fun getImBridge6(): ImBridge6 = links

    override fun getImBridge9(): ImBridge9 = chats

    override fun getImBridge10(): ImBridge10 = object : ImBridge10 {
        override fun openPoll(context: Context, poll: Poll) {}
        override fun openPollWithRef(context: Context, poll: Poll, ref: String?) {}
        override fun openPollVoters(context: Context, poll: Poll) {}
    }

    override fun getImBridge11(): ImBridge11 = object : ImBridge11 {}

    override fun getImBridge12(): ImBridge12 = chatAtMsg

    override fun getImBridge13(): ImBridge13 = object : ImBridge13 {
        override fun openPodcastEpisode(context: Context, episode: PodcastEpisode) {}
    }

    override fun getImBridge14(): ImBridge14 = launcher

    override fun getImBridge15(): ImBridge15 = dialogSettings

    override fun getUsersBridge(): UsersBridge = UsersBridgeProvider.get()

    override fun isImEnabled(): Boolean = true
}
