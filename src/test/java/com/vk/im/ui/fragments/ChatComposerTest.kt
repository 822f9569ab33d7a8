/*
 * Drives the chat screen's bars and composer through MainActivity under Robolectric, with
 * StubServer answering the API calls. Each test opens a chat with openChat, which waits for the
 * ChatFragment carrying the wanted dialog id. It then acts on that chat's views and uses waitFor
 * until the screen, the engine's storage, an audio player or server.state shows the result.
 * start() must run before every test so that server and activity exist, and stop() wipes what the
 * chats cached in the process-wide engine. findText and views measure and lay out a subtree 720 px
 * wide before walking it, so lists have bound their rows.
 */
package com.vk.im.ui.fragments

import android.Manifest
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonParser
import com.vk.api.ApiStandIn
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.p.ImRootBridgeHolder
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.dto.music.MusicTrack
import com.vk.im.ui.providers.audiomsg.PlayerActionSources
import com.vk.im.ui.utils.AudioMsgUtils
import com.vk.audio.AudioMsgTrackByRecord
import com.vk.audio.AudioRecorder
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.ui.R
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** The chat's bars and composer side opened from the app's activity against the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatComposerTest {

    /**
     * Dialog ids the tests open; stop() deletes both from the engine's dialog storage together
     * with 101 and 102.
     */
    private val CHAT = 2000000004
    private val HIKING = 2000000002

    /**
     * Set anew in start() for every test; stop() hands the same instance back to ApiStandIn.stop.
     */
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    /** The App's engine lives for the process: what the chats loaded goes, so other tests start from empty storage. */
    @After
    fun stop() {
        // Runs as an engine command so the storage is reached through ImEnvironment; every dialog
        // a test here opens must be in the list below, or its cached entry stays for the next
        // test.
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.msgsStorage.clear()
                listOf(101, 102, CHAT, HIKING).forEach { env.storageManager.dialogsStorage.entryStorageManager.delete(it) }
                env.storageManager.dialogsStorage.historyStorageManager.clear()
            }
        })
        ApiStandIn.stop(server)
    }

    @Test
    fun theConversationBarShowsUntilItsCloseHidesIt() {
        val chat = openChat(102)
        val bar = chat.findViewById<View>(R.id.bar_container)
        // The bar counts as shown only once it is visible and holds the expected text, so a bar
        // that is visible but still empty does not pass.
        waitFor { bar.takeIf { it.visibility == View.VISIBLE && findText(it, "Oleg shares the album \"Summer\" with you.") != null } }
        chat.findViewById<View>(R.id.vkim_dialog_bar_close).performClick()
        waitFor { bar.takeIf { it.visibility == View.GONE } }
        // The close reaches the server too: after the bar hides, the server's state keeps no bars.
        assertTrue(server.state.bars.isEmpty())
    }

    @Test
    fun theBotKeyboardTakesTheHeightOfItsRows() {
        val chat = openChat(CHAT)
        val keyboard = chat.findViewById<View>(R.id.vkim_chat_bot_keyboard)
        // Waits until a button's text shows, so the keyboard has been bound before its list's
        // height is read.
        waitFor { findText(keyboard, "Count me in") }
        // One row of 48dp buttons with 4dp margins, and the keyboard's own 4dp margins.
        val dp = activity.resources.displayMetrics.density
        // The expected height is (4*2 + 48 + 4*2) = 64dp in pixels; at density 2 that is 128 px,
        // and the 1 px delta absorbs rounding.
        assertEquals((4 * 2 + 48 + 4 * 2) * dp, keyboard.findViewById<RecyclerView>(R.id.vkim_bot_keyboard).layoutParams.height.toFloat(), 1f)
    }

    @Test
    fun aChatWithAThemeShowsItsComposerInItsColours() {
        // The stand-in's "Hiking" is pink (scheme_messages.json: its accent pink_500).
        val send = openChat(HIKING).findViewById<TextView>(R.id.vkim_msg_send_button)
        // Polled rather than read once, because the send button takes the theme's colour only some
        // time after the chat has opened.
        waitFor { send.takeIf { it.currentTextColor == 0xFFE64D8A.toInt() } }
        // Opening chat 101 afterwards checks that the theme does not carry over: an unthemed
        // chat's send button is back on the accent attribute of the app's theme.
        assertEquals(VKThemeHelper.resolveColor(R.attr.accent), openChat(101).findViewById<TextView>(R.id.vkim_msg_send_button).currentTextColor)
    }

    @Test
    fun theVoiceButtonsLabelStandsOutOfItsBackground() {
        // In the default colours and in a theme's (Hiking's pink): the label against the button's background over the chat's white.
        for (dialogId in listOf(101, HIKING)) {
            val voice = openChat(dialogId).findViewById<MaterialButton>(R.id.vkim_msg_send_voice)
            // Only the themed chat is waited for until its colour applies; the default chat is
            // read as soon as it opens.
            if (dialogId == HIKING) waitFor { voice.takeIf { it.currentTextColor == 0xFFE64D8A.toInt() } }
            // The tint may be translucent, so it is laid over white to get the colour actually
            // seen, because ColorUtils.calculateContrast rejects a translucent background. A state
            // with no tint falls back to 0, which composites to plain white.
            val background = ColorUtils.compositeColors(voice.backgroundTintList!!.getColorForState(voice.drawableState, 0), Color.WHITE)
            // The label must reach a contrast ratio of at least 3.0, and the failure message gives
            // both colours in hex.
            assertTrue("${Integer.toHexString(voice.currentTextColor)} on ${Integer.toHexString(background)}",
                ColorUtils.calculateContrast(voice.currentTextColor, background) >= 3.0)
        }
    }

    @Test
    fun aVoiceMessageIsRecordedListenedToAndSent() {
        // Recording needs RECORD_AUDIO; without the grant the hold would not start a record.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Clearing the recorder's directory first lets single() below find exactly the file that
        // this hold creates.
        File(activity.cacheDir, AudioRecorder.DIR).deleteRecursively()
        val chat = openChat(101)
        val voice = chat.findViewById<View>(R.id.vkim_msg_send_voice)
        // Held: the panel opens and records.
        touch(voice, MotionEvent.ACTION_DOWN, 0f)
        // Advances the main looper 400 ms with the finger still down, so the press counts as a
        // hold rather than a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Robolectric's MediaRecorder writes nothing: the sound the device's recorder would write.
        val file = File(activity.cacheDir, AudioRecorder.DIR).listFiles()!!.single()
        // 4096 bytes of content keep the file from being empty for the later playback and upload.
        file.writeBytes(ByteArray(4096) { (it % 251).toByte() })
        // Three more seconds of looper time give the record a length before it is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Slid up, the hand is free; stop keeps the record to be listened to.
        touch(voice, MotionEvent.ACTION_MOVE, 0f)
        // The finger goes from y 0 to y -200, 200 px upward, and lifts there.
        touch(voice, MotionEvent.ACTION_MOVE, -200f)
        touch(voice, MotionEvent.ACTION_UP, -200f)
        val playPause = activity.findViewById<TextView>(R.id.vkim_play_pause)
        // While recording, the button reads as stop; a click stops the record and the button turns
        // into play.
        assertEquals(activity.getString(R.string.vkim_audio_record_stop), playPause.text.toString())
        playPause.performClick()
        assertEquals(activity.getString(R.string.vkim_audio_record_play), playPause.text.toString())

        // ShadowMediaPlayer needs media info for a data source before it can play it; here the
        // file's URI gets a 3000 ms track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), ShadowMediaPlayer.MediaInfo(3000, 0))
        playPause.performClick()
        // The app's audio-message player reports playing only after its work on the looper has
        // run, so the pause label is checked after this wait.
        waitFor { ImBridge.instance().audioMsgPlayer().takeIf { it.isPlaying } }
        assertEquals(activity.getString(R.string.vkim_audio_record_pause), playPause.text.toString())

        // Counts the messages already on the server so that drop(sent) below sees only what this
        // send adds.
        val sent = server.state.messages.size
        activity.findViewById<View>(R.id.vkim_audio_send).performClick()
        // Read while holding server.state's monitor; the first message beyond the old count is the
        // one this send produced.
        val msg = waitFor { synchronized(server.state) { server.state.messages.drop(sent).firstOrNull() } }
        assertEquals(101, msg.toId)
        assertEquals("audio_message", msg.attachments[0].asJsonObject["type"].asString)
        // After the send the record panel has left the activity, so its play/pause view is no
        // longer found.
        assertEquals(null, activity.findViewById<View>(R.id.vkim_play_pause))
    }

    @Test
    fun aNewRecordPlaysItselfAndNotTheRecordHeardBefore() {
        // A record heard to its end is still the player's track.
        val player = ImBridge.instance().audioMsgPlayer()
        // A 100 ms track that plays out within the one second idled below, which leaves it stopped
        // but still current.
        val before = AudioMsgTrackByRecord().also { it.localFileUri = Uri.fromFile(File(activity.cacheDir, "before.m4a")).toString() }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(before.localFileUri), ShadowMediaPlayer.MediaInfo(100, 0))
        player.setPlaylist(listOf(before), before)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Sets up the precondition: playback has ended and the old record is still currentTrack,
        // the state in which play could pick the wrong track.
        waitFor { player.takeIf { !it.isPlaying && it.currentTrack === before } }

        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        File(activity.cacheDir, AudioRecorder.DIR).deleteRecursively()
        val voice = openChat(101).findViewById<View>(R.id.vkim_msg_send_voice)
        touch(voice, MotionEvent.ACTION_DOWN, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // As in the test above, the cleared directory holds only this hold's file, which gets
        // content and then three seconds of length.
        val file = File(activity.cacheDir, AudioRecorder.DIR).listFiles()!!.single()
        file.writeBytes(ByteArray(4096) { (it % 251).toByte() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        touch(voice, MotionEvent.ACTION_MOVE, 0f)
        touch(voice, MotionEvent.ACTION_MOVE, -200f)
        touch(voice, MotionEvent.ACTION_UP, -200f)
        val playPause = activity.findViewById<TextView>(R.id.vkim_play_pause)
        playPause.performClick()
        // Stop has turned the button into play, so the next click asks for playback of the new
        // record.
        assertEquals(activity.getString(R.string.vkim_audio_record_play), playPause.text.toString())

        // Play plays the new record.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), ShadowMediaPlayer.MediaInfo(3000, 0))
        playPause.performClick()
        waitFor { player.takeIf { it.isPlaying } }
        // The player's current track must be the new file, compared by URI string, and not the
        // record heard before.
        assertEquals(Uri.fromFile(file).toString(), player.currentTrack?.localFileUri)
        // Stopped so that the player, reached through ImBridge.instance(), does not go on playing
        // into other tests.
        player.stop()
    }

    @Test
    fun aVoiceMessagePlayedForASecondIsListened() {
        // Maria sends the user a voice message.
        val sound = "http://127.0.0.1:${server.port()}/files/voice77"
        // The attachment is registered under the key that the send below names, and its audio
        // links point to the server's own port.
        server.state.attachments["doc101_77"] = JsonParser.parseString(
            """{"type": "audio_message", "audio_message": {"id": 77, "owner_id": 101, "duration": 3, "waveform": [], "link_ogg": "$sound", "link_mp3": "$sound"}}""").asJsonObject
        // The send goes out as user 101 to peer 100, so the chat with 101 receives a voice
        // message.
        ApiManager { "stand-in-token-101" }.execute(MethodCall.Builder().method("messages.send").args("peer_id", 100).args("attachment", "doc101_77").build())
        // The new message is the last one on the server; its id is what both the engine lookup and
        // the listened check use.
        val sent = server.state.messages.last()
        openChat(101)
        val msg = waitFor {
            // Polls the engine's storage until the chat has loaded the message with that server id
            // as a MsgFromUser, whose audio attachment and local id then build the track.
            ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<MsgFromUser?>() {
                override fun onExecute(env: ImEnvironment) = env.storageManager.msgsStorage.getByVkId(sent.id) as? MsgFromUser
            })
        }
        // The list's play of it (MsgListComponent.onAudioMsgPlay) through the app's voice-message player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), ShadowMediaPlayer.MediaInfo(3000, 0))
        val player = ImRootBridgeHolder.getBridge().legacyAudioMsgPlayer
        // Plays the track as the message list would, under the MSG_LIST_ATTACH source that the
        // stop below names too.
        player.play(PlayerActionSources.MSG_LIST_ATTACH, AudioMsgUtils.createTrack(msg.getAudioMsg(), msg.localId))
        // 1500 ms of looper time carry playback past one second, the length the test's name sets
        // for a message to count as listened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // Passes once the server's copy of the message has its listened flag set.
        waitFor { synchronized(server.state) { server.state.messages.first { it.id == sent.id }.takeIf { it.listened } } }
        player.stop(PlayerActionSources.MSG_LIST_ATTACH)
    }

    /** A voice message paused while it still loads stays paused once it has loaded. */
    @Test
    fun aVoiceMessagePausedWhileItLoadsStaysPaused() {
        val sound = "http://127.0.0.1:${server.port()}/files/voice78"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), ShadowMediaPlayer.MediaInfo(3000, 0))
        val player = ImRootBridgeHolder.getBridge().legacyAudioMsgPlayer
        player.play(PlayerActionSources.MSG_LIST_ATTACH, AudioMsgTrack(0, Uri.parse(sound), 3))
        // The pause comes right after play, before the 3000 ms track has finished loading.
        player.pause(PlayerActionSources.MSG_LIST_ATTACH)
        // Waits until loading has ended while the player is still active; that is the moment when
        // the earlier pause must hold.
        waitFor { player.takeIf { it.isActive() && !it.isLoading() } }
        // Read before stop() so that stopping cannot change it, and stop() runs before the assert
        // so a failure leaves no player running.
        val playing = player.isPlaying()
        player.stop(PlayerActionSources.MSG_LIST_ATTACH)
        assertFalse(playing)
    }

    /** A chat's music attachment paused while it still loads stays paused once it has loaded. */
    @Test
    fun aMusicAttachmentPausedWhileItLoadsStaysPaused() {
        val sound = "http://127.0.0.1:${server.port()}/audio/101.wav"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), ShadowMediaPlayer.MediaInfo(3000, 0))
        val track = AudioTrack(AttachAudio(MusicTrack().apply { url = sound }))
        val player = ImRootBridgeHolder.getBridge().audioPlayer
        player.setPlaylist(listOf(track), track)
        player.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The current track's isPlaying, or null when there is none; comparing with false fails on
        // null as well.
        val playing = player.getCurrentTrack()?.isPlaying
        // Acquire and release run before the assertion, so they happen whether or not the check
        // passes.
        player.acquire()
        player.release()
        assertEquals(false, playing)
    }

    private fun touch(view: View, action: Int, y: Float) {
        // Down time and event time are both 0 and x is 0; only the action and y vary between
        // calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
    }

    private fun openChat(dialogId: Int): View {
        // setPeerIdChecked picks the dialog and open() navigates to it from the activity.
        ChatFragmentBuilder().setPeerIdChecked(dialogId).open(activity)
        // The fragment must carry the requested dialog id, so a chat opened earlier and still in
        // fragment_wrapper does not count; the fragment's root view is returned.
        return waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == dialogId }
                ?.view
        }
    }

    private fun <T> waitFor(block: () -> T?): T {
        var result: T? = null
        // idleUntil gets a check that runs the block and keeps its value; a result still null
        // after idleUntil returns means the condition never came.
        ApiStandIn.idleUntil { block().also { result = it } != null }
        return result ?: throw AssertionError("not reached in time")
    }

    private fun findText(view: View, text: String): TextView? =
        views(view).filterIsInstance<TextView>().firstOrNull { it !is EditText && it.text.toString() == text }

    private fun views(view: View): List<View> {
        // Measured exactly 720 px wide but at most 2000 px high, then laid out at its own measured
        // height; measuring and layout before the walk make lists create their rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 720, view.measuredHeight)
        val out = ArrayList<View>()
        fun collect(v: View) {
            // A view that is not VISIBLE is skipped along with everything under it, so hidden rows
            // or bars never match.
            if (v.visibility != View.VISIBLE) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return out
    }
}
