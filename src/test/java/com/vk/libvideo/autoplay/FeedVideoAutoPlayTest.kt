package com.vk.libvideo.autoplay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.api.base.ApiRequest
import com.vk.api.video.VideoGetById
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.libvideo.VideoUiContracts
import com.vk.media.player.video.VideoFileSource
import com.vk.mediastore.MediaStorage
import com.vk.newsfeed.NewsfeedFragment
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vkontakte.android.MainActivity
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.ui.holder.video.VideoAutoPlayHolder
import com.vtosters.stubs.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The feed tab's video row starts its video by itself, without a sound, once it is on the screen. */
@RunWith(RobolectricTestRunner::class)
class FeedVideoAutoPlayTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    /** The player's video cache lives for the process: what this test played goes (see README). */
    @After
    fun stop() {
        server.stop()
        MediaStorage.getVideoCache().clear()
    }

    private fun views(view: View): Sequence<View> =
        if (view is ViewGroup) sequenceOf(view) + (0 until view.childCount).asSequence().flatMap { views(view.getChildAt(it)) } else sequenceOf(view)

    @Test
    fun theFeedsVideoRowPlaysMutedWithoutATap() {
        ApiStandIn.bindSyncService()
        object : ApiRequest<Int>("wall.post") {
            override fun parse(response: JSONObject) = response.getJSONObject("response").getInt("post_id")
        }.param("attachments", "video-1_1").executeSync()
        // the process keeps one autoplay a video: as an earlier test may have left it playing, let go
        val video = AutoPlayInstanceHolder.instance.obtainAutoPlay(VideoGetById.create(-1, 1, null).executeSync()).apply { release() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.feed_tab }
        val feed = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as NewsfeedFragment
        fun row() = views(feed.requireView()).filterIsInstance<RecyclerView>()
            .flatMap { list -> views(list).mapNotNull { list.findContainingViewHolder(it) } }.filterIsInstance<VideoAutoPlayHolder>().firstOrNull()
        // scrolled as a user would until the whole row is on the screen; no tap
        fun list() = views(feed.requireView()).filterIsInstance<RecyclerView>().first()
        val until = System.currentTimeMillis() + 30000
        while (!(video.isPlaying() && video.isAttachedTo(row()?.getDelegate()?.getVideoView())) && System.currentTimeMillis() < until) {
            if (row().let { it == null || it.itemView.bottom > list().height }) list().scrollBy(0, 50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        val play = row()!!.getDelegate().getAutoPlay() as VideoAutoPlay
        assertTrue(play === video && play.isAttachedTo(row()!!.getDelegate().getVideoView()))
        assertTrue(play.isPlaying())
        // the stand-in's stream of the video, started without a sound
        assertTrue((play.getPlayer()!!.getSource() as VideoFileSource).url!!.startsWith("http://${server.address()}/video/-1_1_"))
        assertTrue(play.getPlayer()!!.player!!.playWhenReady)
        assertTrue(play.isMuted())
        assertEquals(0f, play.getPlayer()!!.player!!.volume)
        play.release()
    }

    /** An ad's video snippet row (view type 71, which the list counts as playing by itself) plays in its row as the video row does. */
    @Test
    fun anAdsVideoSnippetRowPlaysWithoutATap() {
        val video = VideoGetById.create(-1, 1, null).executeSync()
        val play = AutoPlayInstanceHolder.instance.obtainAutoPlay(video).apply { release() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = ShitAttachment(mediaAttachment = VideoAttachment(video))
        val items = listOf(AttachmentPostDisplayItem(ad, ad, 71, VideoAttachment(video)))
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = PostDisplayItemsAdapter().apply { setItems(items) }
        }
        activity.setContentView(list, ViewGroup.LayoutParams(1000, 1000))
        shadowOf(Looper.getMainLooper()).idle()
        // the feed's provider (EntriesListFragment's) hands the list each row's item autoplay
        val helper = VideoRecyclerViewHelper(activity, object : AutoPlayProvider {
            override fun getAutoPlay(position: Int) = items.getOrNull(position)?.autoPlay()
            override fun getAutoPlayKey(position: Int) = "ad$position"
            override fun getItemCount() = items.size
            override fun getRecyclerView() = list
            override fun getVisiblePosition() = 0
        }, paused = false)
        helper.onVisibilityChanged()
        val row = list.findViewHolderForAdapterPosition(0) as? VideoUiContracts.VideoViewHolder
        val plays = play.isPlaying() && play.isAttachedTo(row?.getDelegate()?.getVideoView())
        helper.onDestroy()
        play.release()
        assertTrue(plays)
    }
}
