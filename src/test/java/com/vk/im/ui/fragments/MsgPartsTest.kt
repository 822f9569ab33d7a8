package com.vk.im.ui.fragments

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.Product
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartLinkProductHolder
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.libvideo.dialogs.VideoDialog
import com.vk.media.player.video.VideoFileSource
import com.vk.media.player.video.view.VideoTextureView
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The parts of the messages Oleg (102) sent the user (stub-data.json): a wall post, a video, a poll,
 * a link, a document and a gift show in the chat opened from the app's activity; a tap opens the
 * video, the post, the link; a tap on a poll's answer votes.
 */
@RunWith(RobolectricTestRunner::class)
class MsgPartsTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    /** The App's engine lives for the process: what the chat loaded goes, so other tests start from empty storage. */
    @After
    fun stop() {
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.msgsStorage.clear()
                env.storageManager.dialogsStorage.entryStorageManager.delete(102)
                env.storageManager.dialogsStorage.historyStorageManager.clear()
            }
        })
        ApiStandIn.stop(server)
    }

    @Test
    fun theAttachmentsOfMessagesShowAsTheirParts() {
        val chat = openChat(102)
        // The post: whose it is, its author, its text and the button that opens it.
        waitFor { findText(chat, "City News") }
        waitFor { findText(chat, "The bridge on Main Street opens on Monday.") }
        waitFor { findText(chat, activity.getString(R.string.vkim_msg_part_wall_post_open)) }
        // The video's length, the link's title, the document's name; the gift with the message's text in it.
        waitFor { findText(chat, "1:35") }
        waitFor { findText(chat, "The new bridge") }
        waitFor { findText(chat, "route.pdf") }
        val gift = waitFor { findText(chat, "Happy birthday!") }
        assertEquals(R.id.description, gift.id)
    }

    @Test
    fun aTapOnAnAnswerOfAPollVotesForIt() {
        val chat = openChat(102)
        waitFor { findText(chat, "Where shall we meet?") }
        waitFor { findText(chat, "At the bridge") }.performClick()
        waitFor { server.state.pollVotes["-1_1"]?.get(100) }.let { assertEquals(listOf(1), it) }
        // The poll shows as voted at once: the user's answer marked, with its share of the votes.
        waitFor { findText(chat, "✓ At the bridge · 100%") }
        waitFor { findText(chat, "In the park · 0%") }
    }

    @Test
    fun aTapOnAVideoOpensItInThePlayer() {
        val chat = openChat(102)
        waitFor { findText(chat, "1:35") }
        tap(120) { clickable(views(chat).filterIsInstance<VideoTextureView>().first()) }
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? VideoDialog }
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aTapOnAPostOrALinkOpensItsAddress() {
        val chat = openChat(102)
        tap(240) { waitFor { findText(chat, activity.getString(R.string.vkim_msg_part_wall_post_open)) } }
        assertEquals(Uri.parse("https://vk.com/wall-1_1"), nextView())
        tap(1) { clickable(waitFor { findText(chat, "The new bridge") }) }
        assertEquals(Uri.parse("https://example.com/bridge"), nextView())
    }

    /** A product link's line shows the product's rating, not its picture's proportions. */
    @Test
    fun aProductLinkShowsItsRating() {
        val chat = openChat(102)
        val holder = MsgPartLinkProductHolder()
        val view = holder.createView(LayoutInflater.from(chat.context), chat as ViewGroup)
        holder.bind(MsgPartHolderBindArgs().apply {
            msg = MsgFromUser()
            attach = AttachLink().apply { previewRatio = 1.5f; product = Product(price = 12990, currency = "RUB", ordersCount = 3, rating = 4.75f) }
        })
        val texts = views(view).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.toString(), "4.8" in texts && "1.5" !in texts)
    }

    /** The video plays by itself, without a sound, once its message is on the screen. */
    @Test
    fun theVideoPlaysMutedWithoutATap() {
        // the process keeps one autoplay a video: as an earlier test may have left it playing, let go
        val video = AutoPlayInstanceHolder.instance.obtainAutoPlay(VideoGetById.create(-1, 1, null).executeSync()).apply { release() }
        val chat = openChat(102)
        // the newest messages fill the list: the user scrolls up until the video is in its middle
        val list = waitFor { chat.findViewById<RecyclerView>(R.id.list)?.takeIf { it.height > 0 } }
        ApiStandIn.idleUntil {
            val middle = onScreen(list).firstOrNull { it is VideoTextureView }?.let { centerY(it) >= centerY(list) } ?: false
            if (!middle) list.scrollBy(0, -20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            middle
        }
        ApiStandIn.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); video.isPlaying() }
        assertTrue(onScreen(list).filterIsInstance<VideoTextureView>().any { video.isAttachedTo(it) })
        assertTrue((video.getPlayer()!!.getSource() as VideoFileSource).url!!.startsWith("http://${server.address()}/video/-1_1_"))
        assertTrue(video.isMuted() && video.getPlayer()!!.player!!.playWhenReady)
        assertEquals(0f, video.getPlayer()!!.player!!.volume)
        video.release()
    }

    /**
     * Taps [view] [seconds] later on the test's clock: the app drops a tap within 400 ms of the one
     * before it (ViewExtensions' click lock, whose last tap outlives a test while the clock starts
     * again), so each test taps at its own time. The view is found after that wait: the list lays
     * its rows out again meanwhile (the video's views change as it plays).
     */
    private fun tap(seconds: Long, view: () -> View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        view().performClick()
    }

    private fun nextView(): Uri? {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.data
    }

    private fun openChat(dialogId: Int): View {
        ChatFragmentBuilder().setPeerIdChecked(dialogId).open(activity)
        return waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == dialogId }
                ?.view
        }
    }

    /** The view that takes the taps on [view]: it, or the nearest of its parents with a click listener. */
    private fun clickable(view: View): View {
        var v: View = view
        while (!v.hasOnClickListeners()) v = v.parent as View
        return v
    }

    private fun <T> waitFor(block: () -> T?): T {
        var result: T? = null
        ApiStandIn.idleUntil { block().also { result = it } != null }
        return result ?: throw AssertionError("not reached in time")
    }

    private fun findText(view: View, text: String): TextView? =
        views(view).filterIsInstance<TextView>().firstOrNull { it !is EditText && it.text.toString() == text }

    /** The views under [view] that the window shows, as it laid them out. */
    private fun onScreen(view: View): List<View> =
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect())) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { onScreen(g.getChildAt(it)) } } ?: emptyList())

    private fun centerY(view: View): Int = IntArray(2).also { view.getLocationInWindow(it) }[1] + view.height / 2

    private fun views(view: View): List<View> {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 6000)
        val out = ArrayList<View>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return out
    }
}
