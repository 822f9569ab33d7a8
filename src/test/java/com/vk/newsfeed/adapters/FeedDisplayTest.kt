/*
 * Builds display rows for posts and feed blocks and checks them at three depths: view types from
 * PostDisplayItemsBuilder, views bound through holders, and single holders driven directly. The
 * first test fetches the seeded feed from a test server that runs only around the synchronous
 * request. The second round-trips a NewsfeedData through Serializer before building rows, and the
 * third asks ImagesAdapter for default sizes. The last binds BigAudioInlineCommentHolder to a
 * reflective PlayerModel proxy that logs which player methods its play button calls.
 */
package com.vk.newsfeed.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.core.serialize.Serializer
import com.vk.dto.common.ButtonAction
import com.vk.dto.discover.carousel.Carousel
import com.vk.dto.discover.carousel.CarouselButton
import com.vk.dto.discover.carousel.CarouselItem
import com.vk.dto.music.MusicTrack
import com.vk.dto.newsfeed.activities.Comment
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.NewsfeedData
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.Post
import com.vk.im.ui.views.image_zhukov.ZhukovItemSize
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode
import com.vk.music.player.PlayerModel
import com.vk.music.player.PlayerTrack
import com.vk.music.player.TrackInfo
import com.vk.newsfeed.PostDisplayItemsBuilder
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.FooterHolder
import com.vk.newsfeed.holders.HeaderHolder
import com.vk.newsfeed.holders.RepostHolder
import com.vk.newsfeed.holders.TextHolder
import com.vk.newsfeed.holders.attachments.SinglePhotoHolder
import com.vk.newsfeed.holders.c1.BigAudioInlineCommentHolder
import com.vtosters.lite.R
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.ui.posts.PostDisplayContext
import com.vtosters.lite.ui.posts.PostDisplayItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** The seeded feed's photo post and repost, from newsfeed.get through the rows to their holders. */
@RunWith(RobolectricTestRunner::class)
class FeedDisplayTest {

    /**
     * This is the parent handed to every holder constructor in this class; it is never measured or
     * laid out here.
     */
    private val list = FrameLayout(RuntimeEnvironment.getApplication())

    /**
     * Covers only the five types the first test's rows produce, so an unexpected row type from the
     * builder fails the test with its number instead of binding to a wrong holder.
     */
    private fun holder(viewType: Int): BaseNewsEntryHolder<*> = when (viewType) {
        0 -> HeaderHolder.createHeader(list)
        1 -> FooterHolder(list)
        2 -> TextHolder(list)
        3 -> RepostHolder(list)
        50 -> SinglePhotoHolder(list)
        else -> throw AssertionError("no row of type $viewType expected")
    }

    @Test
    fun photoPostAndRepostShowTheirRows() {
        val server = ApiStandIn.start()
        // The server is needed only for the blocking executeSync call, and finally stops it even
        // when the request throws.
        val posts = try {
            NewsfeedGet("0", 20, 0, null, false, null, null).executeSync().filterIsInstance<Post>()
        } finally {
            server.stop()
        }
        val feed = PostDisplayContext.Builder().setFeedMode().build()

        val photoPost = posts.single { it.postId == 2 }
        assertEquals(201, (photoPost.attachments.single() as PhotoAttachment).photo.id)
        val photoRows = PostDisplayItemsBuilder.buildItems(photoPost, feed, null, "feed")
        // Header, text, single photo, footer.
        assertEquals(listOf(0, 2, 50, 1), photoRows.map { it.viewType })

        val repost = posts.single { it.postId == 4 }
        val repostRows = PostDisplayItemsBuilder.buildItems(repost, feed, null, "feed")
        // Header, the repost's own text, the repost row, the shared post's text, then one footer
        // for the whole card.
        assertEquals(listOf(0, 2, 3, 2, 1), repostRows.map { it.viewType })
        // The shared post's rows belong to the reposting post's card.
        assertTrue(repostRows.all { it.rootEntry === repost })
        assertEquals(repost.repost, repostRows[3].entry)

        // The views line up with the concatenated rows: indices 0 to 3 are the photo post's and 4
        // to 8 the repost's. So index 5 is the repost's text, 6 the repost row, 7 the shared text
        // and 2 the photo.
        val views = (photoRows + repostRows).map { row -> holder(row.viewType).also { it.bind(row) }.itemView }
        assertEquals("Rehearsal moved to Thursday 19:00.", views[5].findViewById<TextView>(R.id.post_text).text.toString())
        assertEquals("City News", views[6].findViewById<TextView>(R.id.post_header_name).text.toString())
        assertEquals("The bridge on Main Street opens on Monday.", views[7].findViewById<TextView>(R.id.post_text).text.toString())
        val photo = views[2].findViewById<ImageView>(R.id.image)
        // The height follows a 604:453 proportion within one pixel; for example, a width of 1208
        // must give a height near 906.
        assertEquals(photo.layoutParams.width * 453f / 604, photo.layoutParams.height.toFloat(), 1f)
    }

    /** A carousel and a latest-news block kept in the feed's disk cache come back whole and show their rows. */
    @Test
    fun aCarouselAndLatestNewsFromTheDiskCacheShowTheirRows() {
        val carousel = Carousel("Games", arrayListOf(CarouselItem("Chess", "Board game", "https://vk.example/c.png", ButtonAction("open_url", "https://vk.example/chess", null))))
            .apply { button = CarouselButton("All", ButtonAction("open_url", "https://vk.example/games", "internal")); trackCode = "tc1" }
        val post = Post.parse(JSONObject("""{"owner_id": 1, "id": 1, "date": 1, "text": "News"}"""))
        val data = NewsfeedData(listOf(carousel, LatestNews("Latest", arrayListOf(post))), NewsfeedData.Info(null, 1, false, emptyList()))
        // Marshalling and unmarshalling give back a copy, and destructuring takes its two entries
        // in their original order.
        val (c, news) = Serializer.unmarshall<NewsfeedData>(Serializer.marshall(data), NewsfeedData::class.java.classLoader)!!.getEntries()
        val card = (c as Carousel).items.single()
        // Every field set above, including the button's target and the track code, must survive
        // the round trip.
        assertEquals(listOf("Chess", "Board game", "https://vk.example/c.png", "https://vk.example/chess", "All", "internal", "tc1"),
            listOf(card.title, card.subtitle, card.imageUrl, card.action?.url, c.button?.title, c.button?.action?.target, c.trackCode))
        val feed = PostDisplayContext.Builder().setFeedMode().build()
        // The carousel makes a single row, while the latest-news block with its one post makes
        // three.
        assertEquals(listOf(383), PostDisplayItemsBuilder.buildItems(c, feed, null, "feed").map { it.viewType })
        assertEquals(listOf(31, 30, 17), PostDisplayItemsBuilder.buildItems(news, feed, null, "feed").map { it.viewType })
    }

    @Test
    fun photosAndVideosWithoutASizeTakeTheAdaptersDefaults() {
        val post = Post.parse(JSONObject("""{"owner_id": 1, "id": 1, "date": 1, "text": "", "attachments": [
            {"type": "photo", "photo": {"id": 1, "owner_id": 1, "sizes": []}},
            {"type": "video", "video": {"id": 3, "owner_id": 1, "title": "v"}}]}"""))
        val adapter = ImagesAdapter().apply { setAttachments(post.attachments) }
        // getItemSize fills the ZhukovItemSize it is given rather than returning one.
        val photo = ZhukovItemSize().also { adapter.getItemSize(0, it) }
        val video = ZhukovItemSize().also { adapter.getItemSize(1, it) }
        // Without sizes, the photo and the video each fall back to their own pair of adapter
        // defaults.
        assertEquals(ZhukovItemSize(ImagesAdapter.DEFAULT_WIDTH, ImagesAdapter.DEFAULT_HEIGHT), photo)
        assertEquals(ZhukovItemSize(ImagesAdapter.VIDEO_DEFAULT_WIDTH, ImagesAdapter.VIDEO_DEFAULT_HEIGHT), video)
    }

    @Test
    fun aCommentsTrackPausesAndResumesOnItsButton() {
        val track = MusicTrack().apply { id = 7; ownerId = 1; title = "Song" }
        var state = PlayState.PLAYING
        val calls = ArrayList<String>()
        // Only isTrackSaved and getPlayState return a value; every other call returns null and
        // appends its name, so calls lists, in order, the player methods the button triggers.
        val player = Proxy.newProxyInstance(PlayerModel::class.java.classLoader, arrayOf(PlayerModel::class.java)) { _, method, _ ->
            when (method.name) {
                "isTrackSaved" -> true
                "getPlayState" -> state
                else -> null.also { calls += method.name }
            }
        } as PlayerModel
        val post = Post.parse(JSONObject("""{"owner_id": 1, "id": 5, "date": 1, "text": ""}"""))
        // The post's activity field is set by reflection to a single comment that carries the
        // track as its audio attachment.
        Post::class.java.getDeclaredField("activity").apply { isAccessible = true }
            .set(post, CommentsActivity(arrayListOf(Comment(1, "", listOf(AudioAttachment(track)))), mutableMapOf()))
        val holder = BigAudioInlineCommentHolder(list, player).also { it.bind(PostDisplayItem(post, post, 63)) }
        val button = holder.itemView.findViewById<View>(R.id.action_play)

        // The comment's track plays: the button pauses it, the queue stays
        holder.onPlayStateChanged(state, TrackInfo(PlayerTrack(track), PlayerMode.AUDIO, 0, 0, 0))
        ApiStandIn.openClickLock()
        button.performClick()
        assertEquals(listOf("pausePlayback"), calls)

        // Paused: the button plays it on
        state = PlayState.PAUSED
        holder.onPlayStateChanged(state, TrackInfo(PlayerTrack(track), PlayerMode.AUDIO, 0, 0, 0))
        ApiStandIn.openClickLock()
        button.performClick()
        // calls keeps accumulating, so the resume is appended after the earlier pause.
        assertEquals(listOf("pausePlayback", "resumePlayback"), calls)
    }
}
