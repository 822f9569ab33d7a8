package com.vk.libvideo.live

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.api.video.VideoGetComments
import com.vk.bridges.VideoBridge
import com.vk.libvideo.R
import com.vk.libvideo.a0.i.c.f.DonationDisplay
import com.vk.libvideo.dialogs.LiveVideoDialog
import com.vk.dto.video.VideoOwner
import com.vk.libvideo.live.views.live.LivePresenter
import com.vk.libvideo.live.views.live.LiveView
import com.vk.libvideo.live.views.live.LiveViewContract
import com.vk.libvideo.live.views.live.ProgressErrorStateMashine
import com.vk.libvideo.live.views.liveswipe.LiveSwipeView
import com.vk.media.player.video.VideoFileSource
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.Params
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * A live video opens from the app in the live screen, plays, shows its chat (with the comments that come while it runs)
 * and sends a comment; its header shows who watches it, and the gifts sent to it show over the chat.
 */
@RunWith(RobolectricTestRunner::class)
class LiveVideoDialogTest {
    private lateinit var server: StubServer
    private var dialog: LiveVideoDialog? = null
    private var stopped = false

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        dialog?.let { d ->
            d.findViewById<LiveSwipeView>(R.id.drag_view).currentLiveView?.presenter?.autoPlay?.release()
            if (d.isShowing) d.dismissWithoutAnimation()
        }
        shadowOf(Looper.getMainLooper()).idle()
        if (!stopped) server.stop()
    }

    private fun openLive(): LiveView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = VideoGetById.create(-2, 3, null).executeSync()
        VideoBridge.get().openVideo(activity, video, "feed")
        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown is LiveVideoDialog && shown.isShowing)
        dialog = shown as LiveVideoDialog
        val swipe = shown.findViewById<LiveSwipeView>(R.id.drag_view)
        ApiStandIn.idleUntil { (swipe.currentLiveView?.chatContract()?.list?.adapter?.itemCount ?: 0) >= 2 }
        return swipe.currentLiveView!!
    }

    private fun chatTexts(live: LiveView): List<String> {
        val list = live.chatContract().list
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun opensALivePlaysAndSendsAChatComment() {
        val live = openLive()
        // it plays in the page's picture: the live's stream (HLS) handed to the app's player
        val play = live.presenter.autoPlay
        assertTrue(play.isAttachedTo(live.videoView))
        assertEquals(play.getVideoFile().hlsUrl, (play.getPlayer()!!.getSource() as VideoFileSource).url)
        // the chat shows the live's latest comments (video.getComments), oldest first, with their authors
        assertEquals(listOf("Maria Sokolova Great sound!", "Oleg Smirnov Play the old songs"), chatTexts(live))

        // the write bar takes a comment a second after it opened at the soonest (see the rules' test)
        val input = live.findViewById<EditText>(R.id.live_write_input)
        input.setText("Hello from the test")
        Thread.sleep(1100)
        live.findViewById<TextView>(R.id.live_write_send).performClick()
        // shown at once, the field cleared, then kept by the server under the user's name
        assertEquals(3, live.chatContract().list.adapter!!.itemCount)
        assertEquals("", input.text.toString())
        ApiStandIn.idleUntil { chatTexts(live).size == 3 }
        assertTrue(chatTexts(live)[2].endsWith("Hello from the test"))
        val onServer = VideoGetComments(-2, 3, 20).executeSync()
        assertEquals("Hello from the test", onServer.last().text)
        assertEquals(100, onServer.last().user!!.uid)

        // another viewer's comment comes through the live's long poll; the user's own does not come twice
        server.call("video.createComment", Params(mutableMapOf("owner_id" to "-2", "video_id" to "3", "message" to "Hi all"), 101))
        ApiStandIn.idleUntil { chatTexts(live).size == 4 }
        assertEquals("Maria Sokolova Hi all", chatTexts(live).last())
        assertEquals(4, live.chatContract().list.adapter!!.itemCount)

        // the heart likes the live
        live.findViewById<TextView>(R.id.live_write_heart).performClick()
        val liked = { server.call("likes.isLiked", Params(mutableMapOf("type" to "video", "owner_id" to "-2", "item_id" to "3"), 100)).asJsonObject["liked"].asInt == 1 }
        ApiStandIn.idleUntil(liked)
        assertTrue(liked())
    }

    @Test
    fun showsWhoWatchesAndTheGiftsSent() {
        // Maria watches the live too (her heartbeat)
        server.call("video.liveHeartbeat", Params(mutableMapOf("owner_id" to "-2", "video_id" to "3"), 101))
        val live = openLive()
        // the header: the live's owner and, from the user's own heartbeat, the two who watch it
        val header = live.findViewById<View>(R.id.live_spectators)
        val viewers = header.findViewById<TextView>(R.id.liveSpectatorsViewers)
        val watching = live.findViewById<RecyclerView>(R.id.live_now_recycler)
        ApiStandIn.idleUntil { viewers.text.toString() == "2" && watching.adapter?.itemCount == 2 }
        assertEquals("2", viewers.text.toString())
        assertEquals("Music\u00A0Club", header.findViewById<TextView>(R.id.liveSpectatorsName).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.liveSpectatorsTime).visibility)
        // and under it the row of those who watch now
        assertEquals(2, watching.adapter!!.itemCount)

        // Maria sends a gift (paid with her votes): it comes through the live's long poll and shows over the chat
        server.call("video.liveSendGift", Params(mutableMapOf("owner_id" to "-2", "video_id" to "3", "gift_id" to "2", "guid" to "1"), 101))
        val donations = live.findViewById<ViewGroup>(R.id.live_donations)
        ApiStandIn.idleUntil { donations.childCount == 1 }
        val shown = donations.getChildAt(0) as DonationDisplay
        assertEquals("Maria Sokolova", shown.findViewById<TextView>(R.id.liveDonationUserName).text.toString())
        assertEquals("sent\u00A0a\u00A0gift", shown.findViewById<TextView>(R.id.liveDonationGiftText).text.toString())
        assertEquals(2, shown.giftModel.gift.id)
        assertEquals(10, shown.realSendedPrice)
        assertEquals(40, server.call("account.getBalance", Params(mutableMapOf<String, String>(), 101)).asJsonObject["votes"].asInt)
    }

    @Test
    fun theWriteBarRefusesTooFastCommentsAndTakesBackOneNotSent() {
        val live = openLive()
        val input = live.findViewById<EditText>(R.id.live_write_input)
        val send = live.findViewById<TextView>(R.id.live_write_send)
        Thread.sleep(1100)
        input.setText("one")
        send.performClick()
        // a second comment within a second of the last one is refused with a word, and kept in the field
        input.setText("two")
        send.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("You are commenting too fast", ShadowToast.getTextOfLatestToast())
        assertEquals("two", input.text.toString())
        ApiStandIn.idleUntil { VideoGetComments(-2, 3, 20).executeSync().size == 3 }
        assertEquals(listOf("one"), VideoGetComments(-2, 3, 20).executeSync().drop(2).map { it.text })

        // a comment the server does not get shows while it is sent, then leaves the chat with a word
        server.stop()
        stopped = true
        Thread.sleep(1100)
        send.performClick()
        assertEquals(4, live.chatContract().list.adapter!!.itemCount)
        ApiStandIn.idleUntil { live.chatContract().list.adapter!!.itemCount == 3 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, live.chatContract().list.adapter!!.itemCount)
        assertEquals("The comment was not sent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLivePlaysItsStream() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((owner, id) in listOf(-2 to 3, 102 to 4)) {
            VideoBridge.get().openVideo(activity, VideoGetById.create(owner, id, null).executeSync(), "feed")
            val shown = ShadowDialog.getLatestDialog() as LiveVideoDialog
            dialog = shown
            val swipe = shown.findViewById<LiveSwipeView>(R.id.drag_view)
            ApiStandIn.idleUntil { swipe.currentLiveView != null }
            val play = swipe.currentLiveView!!.presenter.autoPlay
            // the live's HLS stream (the stand-in's playlist of MP3 segments) plays, under the test's clock: its position moves on
            val plays = { play.isPlaying() && play.getPlayer()!!.player!!.playbackState == com.google.android.exoplayer2.Player.STATE_READY && play.getPosition() > 1000 }
            runUntil(plays)
            assertTrue(plays())
            // a seek past the live's end plays on from its edge
            play.seekTo(600000)
            runUntil(plays)
            assertFalse(play.isError())
            assertTrue(plays())
            play.release()
            shown.dismissWithoutAnimation()
        }
    }

    /** A page swiped away (set inactive) while its live still loads stays silent once it has come; chosen again, it plays. */
    @Test
    fun aPageLeftWhileItsLiveLoadsDoesNotPlay() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val presenter = LivePresenter(LiveView(activity))
        presenter.setVideoOwner(VideoOwner(null, 3, -2))
        presenter.setAutoStart(true)
        presenter.setActive(true)
        presenter.start()
        // the pager's pauseOtherLives, before the main looper has heard from the server
        presenter.setActive(false)
        ApiStandIn.idleUntil { presenter.autoPlay != null }
        val playsOffScreen = presenter.autoPlay.isPlaying()
        // selected again (LiveSwipeView.selectPage)
        presenter.setActive(true)
        presenter.start()
        val playsChosen = presenter.autoPlay.isPlaying()
        presenter.destroy()
        presenter.autoPlay.release()
        assertFalse(playsOffScreen)
        assertTrue(playsChosen)
    }

    @Test
    fun anOverlayWithoutAnErrorShowsNoErrorPanel() {
        val calls = ArrayList<String>()
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LiveViewContract::class.java)) { _, method, _ -> calls += method.name; null } as LiveViewContract
        ProgressErrorStateMashine().apply {
            setView(view)
            setOverlayState(ProgressErrorStateMashine.State.SHOW)
            updateVisibility()
            applyState()
        }
        assertEquals(listOf("hideProgress2", "hideError"), calls)
    }

    private fun runUntil(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
