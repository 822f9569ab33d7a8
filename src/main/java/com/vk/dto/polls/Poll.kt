/*
 * A poll attachment that comes from the API through parse, is saved and restored through
 * serializeTo and CREATOR, and is updated locally by withVote after the viewer votes. withVote
 * builds a new Poll and changes no fields of this one. serializeTo and createFromSerializer must
 * keep exactly the same field order, including the -1 marker for a missing owners array and the
 * trailing background flag.
 */
package com.vk.dto.polls

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.Owner
import org.json.JSONArray
import org.json.JSONObject

/**
 * A poll as an attachment holds it; syncTime is when it was last read from the server.
 * voterIds are the friends who voted; owners holds each voter's name and photo by id, null where
 * it is not known yet. answers with their votes and rates (percent of all votes), votes in all,
 * answerIds the viewer's own votes, and what the poll allows.
 */
class Poll(
    val id: Int = 0,
    val ownerId: Int = 0,
    val question: String = "",
    val syncTime: Long = 0L,
    private val voterIds: List<Int> = emptyList(),
    private val owners: SparseArray<Owner?>? = null,
    val answers: List<PollAnswer> = emptyList(),
    val votes: Int = 0,
    val answerIds: List<Int> = emptyList(),
    val isMultiple: Boolean = false,
    val isAnonymous: Boolean = false,
    val isClosed: Boolean = false,
    val canVote: Boolean = false,
    val isBoard: Boolean = false,
    val background: PollBackground? = null
) : Serializer.StreamParcelableAdapter() {

    fun getVoterIds(): List<Int> = voterIds

    fun getOwners(): SparseArray<Owner?>? = owners

    /** Whether the viewer has voted in it. */
    fun isVoted(): Boolean = answerIds.isNotEmpty()

    /**
     * The poll as it stands once the viewer voted for [chosen]: their votes counted in, each
     * answer's rate worked out again, and no more voting.
     */
    fun withVote(chosen: List<Int>): Poll {
        // Each chosen answer adds one vote, so the denominator is the answers' summed votes plus
        // the new ones; with answers at 3 and 1 votes and the first one chosen, total is 5.
        val total = answers.sumOf { it.votes } + chosen.size
        val counted = answers.map { a ->
            val votes = a.votes + if (a.id in chosen) 1 else 0
            // Continuing that example, the first answer gets 4 votes at 80 percent and the second
            // stays at 1 vote at 20 percent; a total of 0 gives a rate of 0 instead of a division
            // by zero.
            PollAnswer(a.id, a.text, votes, if (total == 0) 0f else votes * 100f / total)
        }
        // votes grows by one voter however many answers were chosen; chosen becomes answerIds, so
        // isVoted turns true; syncTime becomes now and canVote becomes false.
        return Poll(id, ownerId, question, System.currentTimeMillis(), voterIds, owners, counted, votes + 1, chosen,
            isMultiple, isAnonymous, isClosed, false, isBoard, background)
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(question)
        s.writeLong(syncTime)
        s.writeInt(voterIds.size)
        voterIds.forEach { s.writeInt(it) }
        // -1 tells the reader that the sparse array was null, which is distinct from 0 for an
        // empty one.
        s.writeInt(owners?.size() ?: -1)
        for (i in 0 until (owners?.size() ?: 0)) {
            val owner = owners!!.valueAt(i)
            s.writeInt(owners.keyAt(i))
            s.writeString(owner?.name)
            // A null owner entry writes a null name and photo, and the reader turns a null name
            // back into a null entry.
            s.writeString(owner?.photo)
        }
        s.writeInt(answers.size)
        answers.forEach {
            s.writeInt(it.id)
            s.writeString(it.text)
            s.writeInt(it.votes)
            // The float is written as its raw bits, so the rate comes back exactly.
            s.writeInt(it.rate.toRawBits())
        }
        s.writeInt(votes)
        s.writeInt(answerIds.size)
        answerIds.forEach { s.writeInt(it) }
        s.writeBoolean(isMultiple)
        s.writeBoolean(isAnonymous)
        s.writeBoolean(isClosed)
        s.writeBoolean(canVote)
        s.writeBoolean(isBoard)
        // The colour, then the image URL of a PhotoPoll only, then whether any background exists;
        // the reader needs all three to choose null, PhotoPoll or PollBackground.
        s.writeInt(background?.color ?: 0)
        s.writeString((background as? PhotoPoll)?.imageUrl)
        s.writeBoolean(background != null)
    }

    /**
     * Owners, flags and background are left out of equality, but syncTime is in it, so two reads
     * of the same poll at different times are unequal.
     */
    override fun equals(other: Any?) = other is Poll && id == other.id && ownerId == other.ownerId &&
            question == other.question && syncTime == other.syncTime && voterIds == other.voterIds &&
            answers == other.answers && votes == other.votes && answerIds == other.answerIds

    /**
     * Uses only fields that equals also compares, so equal polls hash alike.
     */
    override fun hashCode() = ((31 * id + ownerId) * 31 + question.hashCode()) * 31 + syncTime.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Poll>() {
            override fun createFromSerializer(s: Serializer): Poll {
                val id = s.readInt()
                val ownerId = s.readInt()
                val question = s.readString() ?: ""
                val syncTime = s.readLong()
                val voterIds = List(s.readInt()) { s.readInt() }
                val ownersCount = s.readInt()
                val owners = if (ownersCount < 0) null else SparseArray<Owner?>(ownersCount)
                for (i in 0 until ownersCount) {
                    val uid = s.readInt()
                    val name = s.readString()
                    val photo = s.readString()
                    owners!!.put(uid, if (name == null) null else Owner(uid, name, photo))
                }
                val answers = List(s.readInt()) { PollAnswer(s.readInt(), s.readString() ?: "", s.readInt(), Float.fromBits(s.readInt())) }
                val votes = s.readInt()
                val answerIds = List(s.readInt()) { s.readInt() }
                val multiple = s.readBoolean()
                val anonymous = s.readBoolean()
                val closed = s.readBoolean()
                val canVote = s.readBoolean()
                val board = s.readBoolean()
                val color = s.readInt()
                val imageUrl = s.readString()
                // The flag is read last but decides first: false gives null even though a colour
                // was written; otherwise an image URL gives a PhotoPoll and no URL gives a
                // PollBackground.
                val background = if (!s.readBoolean()) null else if (imageUrl != null) PhotoPoll(color, imageUrl) else PollBackground(color)
                return Poll(id, ownerId, question, syncTime, voterIds, owners, answers, votes, answerIds,
                    multiple, anonymous, closed, canVote, board, background)
            }
            override fun newArray(size: Int) = arrayOfNulls<Poll>(size)
        }

        /** A poll as the API gives it (polls.getById, a message's or post's "poll" attachment). */
        @JvmStatic
        fun parse(json: JSONObject): Poll {
            val answers = json.optJSONArray("answers") ?: JSONArray()
            val photo = json.optJSONObject("photo")
            val backgroundJson = json.optJSONObject("background")
            // The photo's colour is used whenever a photo object exists; the background's colour
            // is used only when there is no photo object.
            val color = parseColor(photo?.optString("color") ?: backgroundJson?.optString("color"))
            // The widest image by width gives the URL; no photo, or an empty images array, gives
            // null.
            val imageUrl = photo?.optJSONArray("images")?.let { images ->
                (0 until images.length()).map { images.getJSONObject(it) }.maxByOrNull { it.optInt("width") }?.optString("url")
            }
            return Poll(
                id = json.optInt("id"),
                ownerId = json.optInt("owner_id"),
                question = json.optString("question", ""),
                syncTime = System.currentTimeMillis(),
                voterIds = json.optJSONArray("friends")?.let { f -> List(f.length()) { f.getJSONObject(it).optInt("id") } } ?: emptyList(),
                answers = List(answers.length()) {
                    val a = answers.getJSONObject(it)
                    PollAnswer(a.optInt("id"), a.optString("text", ""), a.optInt("votes"), a.optDouble("rate", 0.0).toFloat())
                },
                votes = json.optInt("votes"),
                answerIds = json.optJSONArray("answer_ids")?.let { ids -> List(ids.length()) { ids.getInt(it) } } ?: emptyList(),
                isMultiple = json.optBoolean("multiple"),
                isAnonymous = json.optBoolean("anonymous"),
                isClosed = json.optBoolean("closed"),
                canVote = json.optBoolean("can_vote"),
                isBoard = json.optBoolean("is_board"),
                background = when {
                    imageUrl != null -> PhotoPoll(color, imageUrl)
                    backgroundJson != null -> PollBackground(color)
                    else -> null
                }
            )
        }

        /** A colour as the API writes it ("4bb34b", no '#'); 0 when there is none. */
        private fun parseColor(hex: String?): Int =
            hex?.takeIf { it.length == 6 }?.toLongOrNull(16)?.let { (it or 0xFF000000L).toInt() } ?: 0
    }
}

/** One answer of a poll: its votes and their share of all votes, in percent. */
data class PollAnswer(val id: Int, val text: String, val votes: Int, val rate: Float)

/** What a poll is drawn on: a colour. */
open class PollBackground(val color: Int)

/** A poll drawn on a picture (darkened when the poll is selected). */
class PhotoPoll(color: Int, val imageUrl: String) : PollBackground(color)
