/*
 * Builds the messaging module's root bridge out of small anonymous bridges, each kept in a
 * property and handed out by its getter. It also owns two players and a voice-message player that
 * is made on first request. Links, documents and photos all end in `LinksBridgeHolder`, and videos
 * go to `VideoBridge`. Chat openings go to the messaging module's navigation, which is read from
 * `ImUiModuleHolder` at each use. The users-update, polls, podcasts, `ImBridge1` and `ImBridge11`
 * getters build a new object on every call instead of keeping one.
 */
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
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.components.msg_list.MsgListOpenAtMsgMode
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.ui.components.msg_send.MsgSendVc
import com.vk.im.ui.p.ImUsersUpdateBridge
import com.vk.im.ui.p.ImBridge1
import com.vk.im.ui.p.ImPollsBridge
import com.vk.im.ui.p.ImBridge11
import com.vk.im.ui.p.ImChatAtMsgBridge
import com.vk.im.ui.p.ImPodcastsBridge
import com.vk.im.ui.p.ImLauncherBridge
import com.vk.im.ui.p.ImDialogSettingsBridge
import com.vk.im.ui.p.ImPhotoViewerBridge
import com.vk.im.ui.p.ImVideoBridge
import com.vk.im.ui.p.ImMsgSendBridge
import com.vk.im.ui.p.ImStickersBridge
import com.vk.im.ui.p.ImAttachesBridge
import com.vk.im.ui.p.ImRootBridge
import com.vk.im.ui.p.ImChatsBridge
import com.vk.im.ui.q.h.f.IMsgSendVc
import com.vk.im.ui.themes.DialogThemeBinder
import com.vk.navigation.ActivityLauncher
import com.vkontakte.android.MainActivity
import java.io.File

/**
 * The app's root bridge of the messaging screens (set in ImRootBridgeHolder at start): the chat's composer,
 * the players, and the ways out to the app's video player, links and profiles. Screens the app
 * does not have (photo viewer, polls, podcasts, stickers) open nothing.
 */
class AppImRootBridge : ImRootBridge {

    /**
     * Both players live as long as the bridge, so every getter call returns the same instances.
     */
    private val audioPlayer = AppImAudioPlayer()
    private val audioMsgPlayer = AppImAudioMsgPlayer()
    // The chats' voice messages: a message played for a second counts as listened; errors show, plays are reported;
    // the not listened ones of the last week (and each new one) are downloaded ahead, each download reported.
    private val legacyPlayer: com.vk.audiomsg.player.AudioMsgPlayer by lazy {
        // Built by `lazy` on first request, so `ImEngineHolder.engine` and
        // `AppContextHolder.context` are read at that moment, not when the bridge is made. The
        // prefetch window is `TimeUnit.DAYS.toMillis(7)`, which is 604,800,000 ms.
        com.vk.audiomsg.player.impl.DefaultAudioMsgPlayer(listOf(
            com.vk.im.ui.providers.audiomsg.MarkMsgAsListenedPlugin(com.vk.im.engine.ImEngineHolder.engine),
            com.vk.im.ui.providers.audiomsg.ShowToastOnTrackErrorPlugin(com.vk.core.util.AppContextHolder.context),
            com.vk.im.ui.providers.audiomsg.SendPlayerStatsPlugin(),
            com.vk.im.ui.providers.audiomsg.PrefetchByNotListenedMsgPlugin(com.vk.im.engine.ImEngineHolder.engine, java.util.concurrent.TimeUnit.DAYS.toMillis(7)) { true }
        ), com.vk.im.ui.providers.audiomsg.BenchmarkLoadListener(AppBenchmarkBridge))
    }
    /**
     * A getter, not a stored value, so the module is looked up at each use and may be put into
     * `ImUiModuleHolder` after this bridge is made.
     */
    private val navigation get() = ImUiModuleHolder.get().navigation

    private val links = object : ImAttachesBridge {
        override fun getActivityClass(): Class<out Activity> = MainActivity::class.java
        override fun openAttach(context: Context, attach: Attach) {
            // `openVideo` is declared below this object but only read when the method runs, after
            // construction, so the order of the two properties does not matter.
            if (attach is AttachVideo) openVideo.openVideo(context, attach)
            // A document opens by its address. A document without an address, or any other kind of
            // attachment, is ignored.
            if (attach is AttachDoc && attach.url.isNotEmpty()) openUrl(context, attach.url)
        }
        // Delegates to the interface's own helper, `ImDocStatic.openFile`.
        override fun openFile(context: Context, file: File) = ImAttachesBridge.ImDocStatic.openFile(this, context, file)
        override fun openUrl(context: Context, url: String, flag: Boolean) {
            LinksBridgeHolder.get().openUrl(context, Uri.parse(url), flag)
        }
        // The two-argument form always passes true.
        override fun openUrl(context: Context, url: String) = openUrl(context, url, true)
    }

    private val openVideo = object : ImVideoBridge {
        override fun openVideo(context: Context, attachVideo: AttachVideo) {
            // Every video opened here is passed the string "im" as its source.
            VideoBridge.get().openVideo(context, attachVideo.videoFile, "im")
        }
    }

    private val msgSend = object : ImMsgSendBridge {
        // Each call builds a new `MsgSendVc`; none of the arguments reach it.
        override fun createMsgSendVc(
            imEngine: ImEngine, rootBridge: ImRootBridge, imUiModule: ImUiModule, activityLauncher: ActivityLauncher,
            dialogThemeBinder: DialogThemeBinder, i: Int
        ): IMsgSendVc = MsgSendVc()
    }

    private val stickers = object : ImStickersBridge {
        override fun openStickers(context: Context, i: Int) {}
        // The sticker checks and the clearing go to the interface's `ImStickersStatic` helpers,
        // while `openStickers` does nothing.
        override fun isStickerAvailable(stickerId: Int): Boolean = ImStickersBridge.ImStickersStatic.isStickerAvailable(this, stickerId)
        override fun isStickersEnabled(): Boolean = ImStickersBridge.ImStickersStatic.isStickersEnabled(this)
        override fun clearStickers() = ImStickersBridge.ImStickersStatic.clearStickers(this)
    }

    private val chats = object : ImChatsBridge {
        override fun openChatWithRef(context: Context, peerId: Int, ref: String?) =
            navigation.openChatWithRef(context, peerId, ref)
        override fun openLink(context: Context, link: String) = links.openUrl(context, link)
    }

    private val chatAtMsg = object : ImChatAtMsgBridge {
        override fun openChatWithMsg(context: Context, peerId: Int, msgId: String?, flag: Boolean) {
            // The id arrives as a string. "123" opens the chat at message 123 by
            // `MsgIdType.VK_ID`, while null or a non-number such as "abc" just opens the chat.
            val vkId = msgId?.toIntOrNull()
            if (vkId == null) navigation.openChatById(context, peerId)
            else navigation.openChat(context, peerId, openMode = MsgListOpenAtMsgMode(MsgIdType.VK_ID, vkId), flag = flag)
        }
    }

    private val launcher = object : ImLauncherBridge {
        override fun createStyledContext(context: Context, themeResId: Int): Context = ContextThemeWrapper(context, themeResId)
        // `withLauncher` points the new intent at `MainActivity` before it is started.
        override fun openLauncher(context: Context) = context.startActivity(withLauncher(Intent(), context))
        // The two-argument form passes false for `standalone`; in either form the intent's class
        // becomes `MainActivity`.
        override fun withLauncher(intent: Intent, context: Context): Intent = withLauncher(intent, context, false)
        override fun withLauncher(intent: Intent, context: Context, standalone: Boolean): Intent =
            intent.setClass(context, MainActivity::class.java)
    }

    private val dialogSettings = object : ImDialogSettingsBridge {
        // Dialog settings open the chat itself, by its peer id.
        override fun openDialogSettings(context: Context, peerId: Int) = navigation.openChatById(context, peerId)
    }

    override fun getAudioMsgPlayer(): com.vk.im.ui.r.a.AudioMsgPlayer = audioMsgPlayer

    override fun getAudioPlayer(): com.vk.im.ui.media.audio.AudioPlayer = audioPlayer

    override fun getLegacyAudioMsgPlayer(): com.vk.audiomsg.player.AudioMsgPlayer = legacyPlayer

    /**
     * A new object is built on each call, and the users it is given are dropped.
     */
    override fun getUsersUpdateBridge(): ImUsersUpdateBridge = object : ImUsersUpdateBridge {
        override fun updateUsers(users: SparseArray<User>) {}
    }

    override fun getImBridge1(): ImBridge1 = object : ImBridge1 {}

    override fun getPhotoViewerBridge(): ImPhotoViewerBridge = object : ImPhotoViewerBridge {
        // The photo string is opened as an address through the same links path as the attachments.
        override fun openPhotoViewer(context: Context, photo: String, position: Int, count: Int) = links.openUrl(context, photo)
    }

    override fun getVideoBridge(): ImVideoBridge = openVideo

    override fun getMsgSendBridge(): ImMsgSendBridge = msgSend

    override fun getStickersBridge(): ImStickersBridge = stickers

    override fun getAttachesBridge(): ImAttachesBridge = links

    override fun getChatsBridge(): ImChatsBridge = chats

    /**
     * Each call returns a new object, and every poll request does nothing.
     */
    override fun getPollsBridge(): ImPollsBridge = object : ImPollsBridge {
        override fun openPoll(context: Context, poll: Poll) {}
        override fun openPollWithRef(context: Context, poll: Poll, ref: String?) {}
        override fun openPollVoters(context: Context, poll: Poll) {}
    }

    override fun getImBridge11(): ImBridge11 = object : ImBridge11 {}

    override fun getChatAtMsgBridge(): ImChatAtMsgBridge = chatAtMsg

    override fun getPodcastsBridge(): ImPodcastsBridge = object : ImPodcastsBridge {
        override fun openPodcastEpisode(context: Context, episode: PodcastEpisode) {}
    }

    override fun getLauncherBridge(): ImLauncherBridge = launcher

    override fun getDialogSettingsBridge(): ImDialogSettingsBridge = dialogSettings

    override fun getUsersBridge(): UsersBridge = UsersBridgeProvider.get()

    override fun isImEnabled(): Boolean = true
}
