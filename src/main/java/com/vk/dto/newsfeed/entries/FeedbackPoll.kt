/*
 * Builds a feedback poll from the server's JSON. parse takes the "poll" object, and Content then
 * reads its title, questions and gratitude right away. Each Question in turn parses its sample
 * entries as posts and reads its answers. The raw poll JSON stays inside Content, so the entry can
 * be written to a Serializer as text and rebuilt by CREATOR through the same parsing path. Missing
 * objects or arrays fall back to empty JSON or empty lists, so an empty poll still builds, with
 * empty strings and no questions.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import org.json.JSONArray
import org.json.JSONObject

/**
 * A feed block asking the user a few questions about the feed; each question shows example
 * entries and offers answers, and a gratitude screen closes the poll.
 */
class FeedbackPoll(
    private val trackCode: String?,
    private val content: Content
) : NewsEntry() {

    override fun getType(): Int = TYPE

    fun trackCode(): String? = trackCode

    fun content(): Content = content

    /** The poll's id and its card in the feed: title, subtitle and the button that opens the poll. */
    val pollId: Int get() = content.json.optInt("id")

    /**
     * A new Info is built from the JSON on every read; a missing subtitle or button text reads as
     * "".
     */
    val info: Info get() = Info(content.title, content.json.optString("subtitle"), content.json.optString("button_text"))

    class Info(val title: String, val subtitle: String, val buttonText: String)

    override fun serializeTo(s: Serializer) {
        s.writeString(trackCode)
        // Only the track code and the whole poll JSON are stored, and CREATOR parses that JSON
        // again, so the questions come back as first parsed.
        s.writeString(content.json.toString())
    }

    class Content(val json: JSONObject) {
        val title: String = json.optString("title")
        private val questions = json.optJSONArray("questions").map { Question(it) }
        private val completion = Gratitude(json.optJSONObject("gratitude") ?: JSONObject())

        fun questions(): List<Question> = questions

        fun completion(): Gratitude = completion
    }

    class Question(json: JSONObject) {
        val text: String = json.optString("text")
        val buttonText: String = json.optString("button_text")
        val entries: List<QuestionEntry> = json.optJSONArray("entries").map { QuestionEntry(it) }
        val answers: List<Answer> = json.optJSONArray("answers").map { Answer(it.optInt("id"), it.optString("text")) }
    }

    class QuestionEntry(json: JSONObject) {
        private val title: String = json.optString("title")
        /**
         * A missing "post" is parsed from an empty object, which gives a Post with zero ids and
         * empty text rather than null.
         */
        val newsEntry: NewsEntry = Post.parse(json.optJSONObject("post") ?: JSONObject())

        fun getTitle(): String = title
    }

    class Answer(val id: Int, val text: String)

    class Gratitude(json: JSONObject) {
        val title: String = json.optString("title")
        val subtitle: String = json.optString("subtitle")
        val footer: String = json.optString("footer")
    }

    companion object {
        const val TYPE = 31

        @JvmStatic
        fun parse(json: JSONObject): FeedbackPoll =
            FeedbackPoll(json.optString("track_code", null), Content(json.optJSONObject("poll") ?: JSONObject()))

        private fun <T> JSONArray?.map(block: (JSONObject) -> T): List<T> =
            if (this == null) emptyList() else (0 until length()).map { block(getJSONObject(it)) }

        @JvmField
        val CREATOR = object : Serializer.Creator<FeedbackPoll>() {
            override fun createFromSerializer(s: Serializer): FeedbackPoll =
                FeedbackPoll(s.readString(), Content(JSONObject(s.readString() ?: "{}")))

            override fun newArray(size: Int): Array<FeedbackPoll?> = arrayOfNulls(size)
        }
    }
}
