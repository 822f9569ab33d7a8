/*
 * Picks a short title for one attachment by its concrete type. Images, videos, stories and
 * narratives give an empty string; gifts, graffiti, wall posts and unknown types give null; other
 * types build it from their own fields. Any null result, including a null field, falls back to the
 * shared attachment formatter run over a one-item list holding the attachment. The singleton
 * builds its formatters once from the app context and keeps one scratch list per thread.
 */
package com.vk.im.ui.formatters

import android.annotation.SuppressLint

import com.vk.core.util.AppContextHolder
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachArtist
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachEvent
import com.vk.im.engine.models.attaches.AttachFakeFwd
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.attaches.AttachMiniApp
import com.vk.im.engine.models.attaches.AttachNarrative
import com.vk.im.engine.models.attaches.AttachPlaylist
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachWallReply

@SuppressLint("StaticFieldLeak")
object AttachContentFormatter {

    private val attachFormatter = MsgAttachFormatter(AppContextHolder.context)
    private val nestedFormatter = MsgNestedFormatter(AppContextHolder.context)
    private val emojiFormatter = EmojiFormatter()
    /**
     * Reused by every call on a thread; formatTitle clears and refills it first, so formatting
     * sees only the current attachment.
     */
    private val tmpList by threadLocal { ArrayList<Attach>() }

    fun formatTitle(attach: Attach): CharSequence? {
        tmpList.clear()
        tmpList.add(attach)

        // An empty string is kept as the result; only null reaches the fallback after the when.
        return when (attach) {
            is AttachArtist -> attach.name
            is AttachAudio -> {
                val track = attach.track
                // Artist names are joined as "A, B". If the artist list is null, the artist line is
                // used, and an empty string if both are null.
                val name = track.mainArtists?.joinToString { it.name } ?: track.artist ?: ""
                // A null featured list gives an empty string, and trim drops the spare space, so
                // main artist "A" alone yields "A" rather than "A ".
                val featured = track.featuredArtists?.joinToString { it.name }.orEmpty()
                emojiFormatter.replaceEmoji("$name $featured".trim())
            }
            is AttachDoc -> {
                // An empty title falls back to the extension in upper case, e.g. "pdf" gives
                // "PDF".
                if (attach.title.isNotEmpty()) attach.title else attach.extension.toUpperCase()
            }
            is AttachFakeFwd -> {
                val nestedMsgs = attach.nestedMsgs
                // The label depends on the first nested message's type and the total count, e.g.
                // three forwarded messages pass size 3.
                nestedFormatter.typeText(nestedMsgs.first().type, nestedMsgs.size)
            }
            is AttachGiftSimple,
            is AttachGiftStickersProduct,
            is AttachGraffiti -> null
            is AttachImage -> ""
            is AttachLink -> attach.title.toLowerCase()
            is AttachMap -> {
                // A map with an empty title is formatted by the attachment formatter over the
                // one-item list.
                if (attach.title.isNotEmpty()) attach.title else {
                    attachFormatter.formatAttaches(tmpList)
                }
            }
            is AttachMarket -> attach.title
            is AttachNarrative -> ""
            is AttachPlaylist -> attach.artist
            is AttachPodcastEpisode -> attach.podcastEpisode.title ?: attach.podcastEpisode.artist
            is AttachPoll -> attach.poll.question
            is AttachStory -> ""
            is AttachVideo -> ""
            is AttachWall,
            is AttachWallReply -> null
            is AttachEvent -> attach.name
            is AttachMiniApp -> attach.title
            else -> null
        } ?: attachFormatter.formatAttaches(tmpList)
    }

}
