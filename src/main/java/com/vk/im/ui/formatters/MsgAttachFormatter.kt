/*
 * Builds a short localized summary of a message's attachments, such as "Photo" or "3 videos",
 * ready for emoji rendering. formatMsg hands the attachment list of WithUserContent messages to
 * formatAttaches. formatAttaches first handles the empty, all-deleted, story or narrative reaction
 * and mixed-type cases. Otherwise it tries the per-type formatters in list order and keeps the
 * first non-empty result. Each formatter counts only its own attachment class and returns an empty
 * string when that count is zero, which is how formatAttaches knows to move on.
 */
package com.vk.im.ui.formatters


import com.vk.im.ui.R
import android.content.Context
import com.vk.dto.music.MusicTrack
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachArticle
import com.vk.im.engine.models.attaches.AttachArtist
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachCall
import com.vk.im.engine.models.attaches.AttachDeleted
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachEvent
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.attaches.AttachMiniApp
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachMoneyTransfer
import com.vk.im.engine.models.attaches.AttachNarrative
import com.vk.im.engine.models.attaches.AttachPlaylist
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.extensions.AttachExt
import com.vk.emoji.Emoji
class MsgAttachFormatter(private val context: Context) {

    /**
     * Shared emoji helper, applied only to text from the per-type formatters; the fixed strings
     * returned by the other branches skip it.
     */
    private val emojiFormatter = Emoji.getInstance()
    /**
     * Order here is the order formatAttaches tries them, and the first non-empty result wins.
     * AttachEvent reuses the link strings instead of having its own.
     */
    private val formatters: List<AttachFormatter> = listOf(
        SingleTypeFormatter(AttachImage::class.java, context, R.string.vkim_msg_photo_single, R.plurals.vkim_msg_photo_multiple),
        VideoFormatter(context),
        AudioFormatter(context),
        SingleTypeFormatter(AttachMap::class.java, context, R.string.vkim_msg_map_single, R.plurals.vkim_msg_map_multiple),
        SingleTypeFormatter(
            AttachSticker::class.java,
            context,
            R.string.vkim_msg_sticker_single,
            R.plurals.vkim_msg_sticker_multiple
        ),
        SingleTypeFormatter(
            AttachGiftSimple::class.java,
            context,
            R.string.vkim_msg_gift_simple_single,
            R.plurals.vkim_msg_gift_simple_multiple
        ),
        SingleTypeFormatter(
            AttachGiftStickersProduct::class.java,
            context,
            R.string.vkim_msg_gift_stickers_single,
            R.plurals.vkim_msg_gift_stickers_multiple
        ),
        DocFormatter(context),
        SingleTypeFormatter(AttachWall::class.java, context, R.string.vkim_msg_wall_single, R.plurals.vkim_msg_wall_multiple),
        SingleTypeFormatter(
            AttachWallReply::class.java,
            context,
            R.string.vkim_msg_wall_reply_single,
            R.plurals.vkim_msg_wall_reply_multiple
        ),
        LinkFormatter(context),
        SingleTypeFormatter(AttachMarket::class.java, context, R.string.vkim_msg_market_single, R.plurals.vkim_msg_market_multiple),
        SingleTypeFormatter(
            AttachAudioMsg::class.java,
            context,
            R.string.vkim_msg_audiomsg_single,
            R.plurals.vkim_msg_audiomsg_multiple
        ),
        SingleTypeFormatter(
            AttachGraffiti::class.java,
            context,
            R.string.vkim_msg_graffiti_single,
            R.plurals.vkim_msg_graffiti_multiple
        ),
        SingleTypeFormatter(
            AttachMoneyTransfer::class.java,
            context,
            R.string.vkim_msg_money_transfer_single,
            R.plurals.vkim_msg_money_transfer_multiple
        ),
        PlaylistFormatter(context),
        SingleTypeFormatter(
            AttachArticle::class.java,
            context,
            R.string.vkim_msg_article_single,
            R.plurals.vkim_msg_article_multiple
        ),
        SingleTypeFormatter(AttachCall::class.java, context, R.string.vkim_msg_call_single, R.plurals.vkim_msg_call_multiple),
        SingleTypeFormatter(
            AttachStory::class.java,
            context,
            R.string.vkim_msg_story_single,
            R.plurals.vkim_msg_story_multiple
        ),
        SingleTypeFormatter(
            AttachNarrative::class.java,
            context,
            R.string.vkim_msg_narrative_single,
            R.plurals.vkim_msg_narrative_multiple
        ),
        SingleTypeFormatter(AttachPoll::class.java, context, R.string.vkim_msg_poll_single, R.plurals.vkim_msg_poll_multiple),
        SingleTypeFormatter(
            AttachMoneyRequest::class.java,
            context,
            R.string.vkim_msg_money_request_single,
            R.plurals.vkim_msg_money_request_multiple
        ),
        SingleTypeFormatter(
            AttachPodcastEpisode::class.java,
            context,
            R.string.vkim_msg_podcast_episode_single,
            R.plurals.vkim_msg_podcast_episode_multiple
        ),
        SingleTypeFormatter(
            AttachArtist::class.java,
            context,
            R.string.vkim_msg_artist_single,
            R.plurals.vkim_msg_artist_multiple
        ),
        SingleTypeFormatter(
            AttachEvent::class.java,
            context,
            R.string.vkim_msg_link_single,
            R.plurals.vkim_msg_link_multiple
        ),
        SingleTypeFormatter(
            AttachMiniApp::class.java,
            context,
            R.string.vkim_msg_mini_app_single,
            R.plurals.vkim_msg_mini_app_multiple
        ),
    )

    /**
     * Messages that do not implement WithUserContent carry no attachment list here, so they
     * produce an empty string rather than the unsupported text.
     */
    fun formatMsg(msg: Msg): CharSequence {
        return if (msg is WithUserContent) {
            formatAttaches(msg.attachList)
        } else {
            ""
        }
    }

    /**
     * The checks run in a fixed order, and each one returns early. A list with one deleted
     * attachment and one photo fails the all-deleted check, then reaches the mixed-type branch.
     */
    fun formatAttaches(attaches: List<Attach>): CharSequence {
        if (attaches.isEmpty()) {
            return ""
        }
        // The single-entry cast to AttachDeleted assumes isAllDeleted only passes lists made
        // entirely of AttachDeleted; a different element there would throw ClassCastException.
        if (AttachExt.isAllDeleted(attaches)) {
            return if (attaches.size == 1) {
                val attach = attaches.first() as AttachDeleted
                deletedText(attach)
            } else {
                context.getString(R.string.vkim_msg_etc_deleted)
            }
        }
        // A story plus a sticker, exactly two attachments, reads as a story reaction. This check
        // must come before the mixed-type branch, because those two differing types would
        // otherwise get the generic attachment count.
        if (attaches.size == 2 && AttachExt.countOfType(attaches, AttachStory::class.java) == 1 && AttachExt.countOfType(
                attaches,
                AttachSticker::class.java
            ) == 1
        ) {
            return context.getString(R.string.vkim_story_reaction)
        }
        // Same pairing rule as above for a narrative plus a sticker.
        if (attaches.size == 2 && AttachExt.countOfType(attaches, AttachNarrative::class.java) == 1 && AttachExt.countOfType(
                attaches,
                AttachSticker::class.java
            ) == 1
        ) {
            return context.getString(R.string.vkim_narrative_reaction)
        } else if (!AttachExt.isSameType(attaches)) {
            // Mixed types are summarised only by total count; for a photo plus a video, count is 2
            // and the plural resource gets 2 both as quantity and format argument.
            val count = attaches.size
            return if (count == 1) {
                context.getString(R.string.vkim_msg_attach_single)
            } else {
                context.resources.getQuantityString(R.plurals.vkim_msg_attach_multiple, count, count)
            }
        } else {
            // Indexed loop over the formatters; the first non-empty text is passed through
            // replaceEmoji before being returned.
            for (i in formatters.indices) {
                val formatted = formatters[i].format(attaches)
                if (formatted.isNotEmpty()) {
                    return emojiFormatter.replaceEmoji(formatted)
                }
            }
        }

        // Reached when every formatter returned an empty string, for example a same-type list of a
        // class none of them counts.
        return context.getString(R.string.vkim_msg_unsupported)
    }

    /**
     * Maps the numeric type of a deleted attachment to its specific text. Codes not listed here
     * fall back to the generic deleted string, which is also what formatAttaches uses for several
     * deleted attachments.
     */
    fun deletedText(attach: AttachDeleted): String {
        // numeric type code of the deleted attachment
        val res = when (attach.type) {
            1 -> R.string.vkim_msg_article_deleted
            2 -> R.string.vkim_msg_audio_deleted
            3 -> R.string.vkim_msg_audiomsg_deleted
            5 -> R.string.vkim_msg_doc_deleted
            8 -> R.string.vkim_msg_graffiti_deleted
            9 -> R.string.vkim_msg_photo_deleted
            10 -> R.string.vkim_msg_link_deleted
            11 -> R.string.vkim_msg_map_deleted
            12 -> R.string.vkim_msg_market_deleted
            15 -> R.string.vkim_msg_playlist_deleted
            16 -> R.string.vkim_msg_poll_deleted
            23 -> R.string.vkim_msg_podcast_deleted
            17 -> R.string.vkim_msg_sticker_deleted
            20 -> R.string.vkim_msg_video_deleted
            18 -> R.string.vkim_msg_story_deleted
            else -> R.string.vkim_msg_etc_deleted
        }
        return context.getString(res)
    }

    /**
     * Generic count-based formatter for one attachment class. With a count of 0 it returns an
     * empty string, with 1 the fixed single string, and with 3 stickers getQuantityString(plural,
     * 3, 3) picks the plural form and inserts 3.
     */
    private class SingleTypeFormatter(
        private val attachClass: Class<out Attach>,
        private val context: Context,
        private val resIdSingle: Int,
        private val resIdMultiple: Int
    ) : AttachFormatter {
        override fun format(attaches: List<Attach>): String {
            val count = AttachExt.countOfType(attaches, attachClass)
            return when (count) {
                0 -> ""
                1 -> context.getString(resIdSingle)
                else -> context.resources.getQuantityString(resIdMultiple, count, count)
            }
        }
    }

    /**
     * A single audio shows a music-note glyph, the artist, an en dash and the title. Several
     * audios show only the plural count.
     */
    private class AudioFormatter(private val context: Context) : AttachFormatter {
        override fun format(attaches: List<Attach>): String {
            val count = AttachExt.countOfType(attaches, AttachAudio::class.java)

            return when {
                count == 0 -> ""
                count == 1 -> {
                    // first never fails here because the count branch guarantees at least one
                    // AttachAudio.
                    val audio = attaches.first { it is AttachAudio } as AttachAudio
                    "\u266B ${trackArtist(audio.track)} \u2013 ${audio.track.title}"
                }
                else -> context.resources.getQuantityString(R.plurals.vkim_msg_audio_multiple, count, count)
            }
        }

        /**
         * A null artist becomes an empty string, so the text still shows the dash and the title.
         */
        private fun trackArtist(musicTrack: MusicTrack): String {
            return musicTrack.artist ?: ""
        }
    }

    /**
     * A single playlist shows a music note, an optional title prefix and the artist. For several
     * playlists, only the first one's isAlbum flag decides between the album and playlist plurals,
     * so a mix of albums and playlists is labelled by whichever comes first.
     */
    private class PlaylistFormatter(private val context: Context) : AttachFormatter {
        override fun format(attaches: List<Attach>): String {
            val count = AttachExt.countOfType(attaches, AttachPlaylist::class.java)

            return when (count) {
                0 -> ""
                1 -> {
                    val playlist = attaches.first { it is AttachPlaylist } as AttachPlaylist
                    "\u266B ${playlistPrefix(playlist)}${playlist.artist}"
                }
                else -> {
                    context.resources.getQuantityString(
                        if (attaches.first { it is AttachPlaylist }.let { it as AttachPlaylist }.isAlbum) R.plurals.vkim_msg_album_multiple
                        else R.plurals.vkim_msg_playlist_multiple, count, count
                    )
                }
            }
        }

        /**
         * A null or empty title adds nothing, so the artist follows the note directly; otherwise
         * the title is followed by " - ".
         */
        private fun playlistPrefix(playlist: AttachPlaylist): String {
            return if (playlist.playlist.title.isNullOrEmpty()) ""
            else "${playlist.playlist.title} - "
        }
    }

    /**
     * Splits documents into GIFs and other files, using the case-insensitive check that the
     * extension is a prefix of "gif", so "GIF" counts.
     */
    private class DocFormatter(private val context: Context) : AttachFormatter {
        override fun format(attaches: List<Attach>): String {
            val count = AttachExt.countOfType(attaches, AttachDoc::class.java)
            if (count == 0) {
                return ""
            } else {
                var gif = 0
                // Scans only indices below count, checking each entry's type before reading its
                // extension.
                for (i in 0 until count) {
                    val attach = attaches[i]
                    if (attach is AttachDoc && "gif".startsWith(
                            attach.extension,
                            true
                        )
                    ) {
                        ++gif
                    }
                }
                return when {
                    // GIF wording is used only when every counted document is a GIF. With two GIFs
                    // and one other document, count is 3 and gif is 2, so the doc plural with 3 is
                    // chosen.
                    count == gif -> {
                        if (count == 1) {
                            context.resources.getString(R.string.vkim_msg_gif_single)
                        } else {
                            context.resources.getQuantityString(
                                R.plurals.vkim_msg_gif_multiple,
                                count, count
                            )
                        }
                    }
                    else -> {
                        if (count == 1) {
                            context.resources.getString(R.string.vkim_msg_doc_single)
                        } else {
                            context.resources.getQuantityString(
                                R.plurals.vkim_msg_doc_multiple,
                                count, count
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats a link as a narrative when its URL contains both "vk.com" and "narrative", ignoring
     * case. Like the document scan, it looks only at indices below count.
     */
    class LinkFormatter(private val context: Context) : AttachFormatter {
        override fun format(attaches: List<Attach>): String {
            val count = AttachExt.countOfType(attaches, AttachLink::class.java)
            if (count == 0) return ""

            var narrativeCount = 0
            for (i in 0 until count) {
                val attach = attaches[i]
                if (attach is AttachLink &&
                    attach.url.contains("vk.com", true)
                    && attach.url.contains("narrative", true)
                ) {
                    ++narrativeCount
                }
            }

            val resources = context.resources
            return when {
                // Narrative wording needs every counted link to qualify; with two narrative links
                // and one other link, it falls through to the link plural with 3.
                count == narrativeCount -> {
                    if (count == 1) resources.getString(R.string.vkim_msg_narrative_single)
                    else resources.getQuantityString(
                        R.plurals.vkim_msg_narrative_multiple,
                        count, count
                    )
                }
                count == 1 -> {
                    context.getString(R.string.vkim_msg_link_single)
                }
                else -> context.resources.getQuantityString(R.plurals.vkim_msg_link_multiple, count, count)
            }
        }
    }

    /**
     * Only a single video is checked for the live flag on its videoFile; several videos always use
     * the plain video plural, live or not.
     */
    private class VideoFormatter(private val context: Context) : AttachFormatter {
        override fun format(attaches: List<Attach>): String {
            val count = AttachExt.countOfType(attaches, AttachVideo::class.java)
            if (count == 0) {
                return ""
            } else {
                val attach: AttachVideo =
                    attaches.first { it is AttachVideo } as AttachVideo
                return if (count == 1) {
                    val res =
                        if (attach.videoFile.isLive) R.string.vkim_msg_live_single else R.string.vkim_msg_video_single
                    context.getString(res)
                } else {
                    context.resources.getQuantityString(
                        R.plurals.vkim_msg_video_multiple,
                        count, count
                    )
                }
            }
        }
    }

    /**
     * Contract for every entry in formatters: return an empty string when the list holds none of
     * the handled class, so formatAttaches can try the next one.
     */
    private interface AttachFormatter {
        fun format(attaches: List<Attach>): String
    }

    private companion object
}
