package com.vk.im.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonParser
import com.vk.api.ApiStandIn
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.audiomsg.player.impl.DefaultAudioMsgPlayer
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.sync.ImBgSyncMode
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.R
import com.vk.im.ui.p.ImRootBridgeHolder
import com.vk.im.ui.providers.audiomsg.PlayerActionSources
import com.vk.im.ui.utils.AudioMsgUtils
import com.vk.im.ui.utils.animators.AlphaViewAnimator
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.State
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** The chat's banners over the list (BannerVc), from the app's activity against the stand-in: business notifications and the voice-message player's bar. */
@RunWith(RobolectricTestRunner::class)
class ChatBannersTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    @After
    fun stop() {
        ImRootBridgeHolder.getBridge().legacyAudioMsgPlayer.stop(PlayerActionSources.MSG_LIST_PLAYER)
        dropStored()
        ApiStandIn.stop(server)
    }

    private fun dropStored() = ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
        override fun onExecute(env: ImEnvironment) {
            env.storageManager.msgsStorage.clear()
            listOf(101, 102, CITY_NEWS).forEach { env.storageManager.dialogsStorage.entryStorageManager.delete(it) }
            env.storageManager.dialogsStorage.historyStorageManager.clear()
        }
    })

    @Test
    fun theBusinessNotificationsStripOpensTheirPageAndHides() {
        // A user's chat is no business's: Maria's dialog, once stored from the server, shows no strip.
        val maria = openChat(101).findViewById<View>(R.id.business_notify_container)
        waitFor { storedDialog(101) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, maria.visibility)

        val chat = openChat(CITY_NEWS)
        val strip = chat.findViewById<View>(R.id.business_notify_container)
        // The community's dialog comes from the server with its notifications (business_notify_info), stored to be shown.
        waitFor { storedDialog(CITY_NEWS)?.takeIf { it.businessNotifyInfo?.countUnread == 2 }?.isBusinessNotifyInfoVisible }
        waitFor { strip.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("2 new business notifications", strip.findViewById<TextView>(R.id.label).text.toString())

        tap(strip.findViewById(R.id.open), 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val latest = server.state.messages.last { it.fromId == CITY_NEWS && it.toId == 100 }.id
        assertEquals(Uri.parse("https://vk.com/business_notify?message_id=$latest&ref=conversation_bar"), intent.data)

        tap(strip.findViewById(R.id.hide), 1)
        waitFor { strip.takeIf { it.visibility == View.GONE } }
        assertFalse(ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Boolean>() {
            override fun onExecute(env: ImEnvironment) = env.storageManager.dialogsStorage.entryStorageManager.getById(CITY_NEWS)!!.isBusinessNotifyInfoVisible
        }))
    }

    private fun storedDialog(id: Int) = ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<DialogStorageModel?>() {
        override fun onExecute(env: ImEnvironment) = env.storageManager.dialogsStorage.entryStorageManager.getById(id)
    })

    @Test
    fun aVoiceMessagePlayingShowsThePlayersBar() {
        val sound = "http://127.0.0.1:${server.port()}/files/voice78"
        server.state.attachments["doc101_78"] = JsonParser.parseString(
            """{"type": "audio_message", "audio_message": {"id": 78, "owner_id": 101, "duration": 3, "waveform": [], "link_ogg": "$sound", "link_mp3": "$sound"}}""").asJsonObject
        ApiManager { "stand-in-token-101" }.execute(MethodCall.Builder().method("messages.send").args("peer_id", 100).args("attachment", "doc101_78").build())
        val sent = server.state.messages.last()
        val chat = openChat(101)
        val bar = chat.findViewById<View>(R.id.player_container)
        assertEquals(View.GONE, bar.visibility)
        val msg = waitFor {
            ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<MsgFromUser?>() {
                override fun onExecute(env: ImEnvironment) = env.storageManager.msgsStorage.getByVkId(sent.id) as? MsgFromUser
            })
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), ShadowMediaPlayer.MediaInfo(3000, 0))
        val player = ImRootBridgeHolder.getBridge().legacyAudioMsgPlayer
        player.play(PlayerActionSources.MSG_LIST_ATTACH, AudioMsgUtils.createTrack(msg.getAudioMsg(), msg.localId))

        val play = bar.findViewById<TextView>(R.id.vkim_audio_msg_player_play)
        waitFor { bar.takeIf { it.visibility == View.VISIBLE && play.text == activity.getString(R.string.vkim_audio_msg_player_pause) } }
        assertEquals("0:03", bar.findViewById<TextView>(R.id.vkim_audio_msg_player_duration).text.toString())
        // Pause from the bar, then close: the player lets the track go and the bar goes.
        play.performClick()
        waitFor { play.takeIf { it.text == activity.getString(R.string.vkim_audio_msg_player_play) && !player.isPlaying() } }
        bar.findViewById<View>(R.id.vkim_audio_msg_player_close).performClick()
        waitFor { bar.takeIf { it.visibility == View.GONE } }
        assertFalse(player.isActive())
    }

    @Test
    fun aVoiceMessageNotListenedIsDownloadedAheadWhenItComes() {
        server.state.uploads["voice79"] = State.Upload().apply { bytes = byteArrayOf(7, 9) }
        val sound = "http://127.0.0.1:${server.port()}/files/voice79"
        server.state.attachments["doc101_79"] = JsonParser.parseString(
            """{"type": "audio_message", "audio_message": {"id": 79, "owner_id": 101, "duration": 2, "waveform": [], "link_ogg": "$sound", "link_mp3": "$sound"}}""").asJsonObject
        // Maria's history as an earlier test stored it would pass for the chat's own load, still on its way (which would store the voice message).
        dropStored()
        val started = ImEngineHolder.getInstance().observeEvents().ofType(OnCacheInvalidateEvent::class.java).test()
        ImEngineHolder.getInstance().restartSync(ImBgSyncMode.FULL, "test")
        try {
            waitFor { started.values().firstOrNull { it.changerTag == "TaskLpInit" } }
            // The chat opens once the long poll has started: the start's invalidation reloads an open chat's history, which
            // could store the voice message before the long poll brings it (then an update, not a new message).
            openChat(101)
            // The chat's history is stored first (else the long poll loads the voice message with it, as an update).
            waitFor {
                ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Any?>() {
                    override fun onExecute(env: ImEnvironment) = env.storageManager.msgsStorage.getLatest(101)
                })
            }
            // Maria's voice message comes through the long poll; the chat's player (its prefetch plugin) downloads it before any tap.
            ApiManager { "stand-in-token-101" }.execute(MethodCall.Builder().method("messages.send").args("peer_id", 100).args("attachment", "doc101_79").build())
            val cache = File(activity.cacheDir, DefaultAudioMsgPlayer.CACHE_DIR)
            // The player writes a download to a .tmp file and renames it when done: only the downloaded file is read.
            waitFor { cache.listFiles { f -> f.extension != "tmp" }?.singleOrNull { it.readBytes().contentEquals(byteArrayOf(7, 9)) } }
        } finally {
            ImEngineHolder.getInstance().stopSyncWithReason("test over")
        }
    }

    @Test
    fun thePinnedMessageOpensOnItsOwnFromItsBar() {
        server.state.pinned["100:101"] = server.state.messages.first { it.text == "Yes, at seven." }.id
        val bar = openChat(101).findViewById<View>(R.id.pinned_msg_container)
        waitFor { bar.takeIf { it.visibility == View.VISIBLE } }
        tap(bar.findViewById(R.id.content_container), 1)

        val view = waitFor { (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? MsgViewFragment)?.view }
        assertEquals(activity.getString(R.string.vkim_msg_view_mode_pinned), view.findViewById<Toolbar>(R.id.toolbar).title)
        // The message with its author's name once the profiles are loaded.
        waitFor { view.findViewById<TextView>(R.id.vkim_msg_view_author).takeIf { it.text == "Ivan Petrov" } }
        assertEquals("Yes, at seven.", view.findViewById<TextView>(R.id.vkim_msg_view_body).text.toString())
    }

    /** The banners' separator told to hide as its fade in begins: it fades out from where it is, with no flash at full. */
    @Test
    fun aHideDuringAShowFadesFromWhereTheShowHadGot() {
        val separator = View(activity).apply { visibility = View.GONE }
        val animator = AlphaViewAnimator(separator)
        animator.setShown(true)
        val shown = separator.alpha
        animator.setHidden(true)
        assertEquals(shown, separator.alpha, 0.01f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.GONE, separator.visibility)
    }

    /** Taps [view] [seconds] later on the test's clock (the app drops a tap within 400 ms of the one before). */
    private fun tap(view: View, seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        view.performClick()
    }

    private fun openChat(dialogId: Int): View {
        ChatFragmentBuilder().setPeerIdChecked(dialogId).open(activity)
        return waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == dialogId }
                ?.view
        }
    }

    private companion object {
        /** The community "City News" (the stand-in's group 1), whose dialog holds the user's business notifications. */
        const val CITY_NEWS = -1
    }

    private fun <T> waitFor(block: () -> T?): T {
        var result: T? = null
        ApiStandIn.idleUntil { block().also { result = it } != null }
        return result ?: throw AssertionError("not reached in time")
    }
}
