/*
 * Parses mention markup out of text with two regexes, and finds the mention word around a cursor.
 * findMentions runs the id pattern, then the link pattern, and sorts the combined models by start.
 * The cursor helpers treat a word as a run of non-whitespace characters, and a mention word as one
 * that starts with '@' or '*'.
 */
package com.vk.mentions.helpers

import com.vk.mentions.MentionModels
import com.vk.mentions.IdMentionModels
import com.vk.mentions.LinkMentionModels
import com.vk.mentions.BpMentionModels
import java.util.regex.Pattern

/**
 * Finds mentions in text: the markup "[id7|Name]", "[club5|Name]", "[id7:bp2_3|Name]" and
 * "[https://link|text]", and the "@" or "*" word that the user is typing.
 */
object TextMentionsHelper {

    /**
     * Groups: 1 is "id" or "club", 2 is the digits, 3 and 4 are the optional bp index and group,
     * and 5 is the name, which may hold no '[', ']' or '|'.
     */
    private val idMentionPattern = Pattern.compile("\\[(id|club)(\\d+)(?::bp(\\d+)_(\\d+))?\\|([^\\]\\[|]+)]")
    /**
     * Group 1 is an http or https url with no brackets, bar or whitespace, and group 2 is the
     * shown text.
     */
    private val linkMentionPattern = Pattern.compile("\\[(https?://[^\\]\\[|\\s]+)\\|([^\\]\\[|]+)]")

    fun linkMentionPattern(): Pattern = linkMentionPattern

    fun isStartMentionChar(char: Char): Boolean = char == '@' || char == '*'

    /** The link mention that value (markup found at start..end) holds, or null. */
    fun parseLinkMention(start: Int, end: Int, value: String): LinkMentionModels? {
        val matcher = linkMentionPattern.matcher(value)
        // matches requires the whole value to be one link markup. The shown text becomes the
        // model's text, and the url becomes its name.
        return if (matcher.matches()) LinkMentionModels(start, end, matcher.group(2), matcher.group(1)) else null
    }

    /** The mentions written as markup in text, in the order they stand. */
    fun findMentions(text: CharSequence): List<MentionModels> {
        val result = ArrayList<MentionModels>()
        val ids = idMentionPattern.matcher(text)
        while (ids.find()) {
            // "club" negates the number, so "[club5|A]" gives -5. A digit run beyond the Int range
            // makes toInt throw NumberFormatException.
            val id = ids.group(2).toInt() * if (ids.group(1) == "club") -1 else 1
            val name = ids.group(5)
            // For "[id7:bp2_3|A]", group 3 is 2 and group 4 is 3. They are passed as bpGroup 3 and
            // bpIndex 2.
            result += if (ids.group(3) != null) {
                BpMentionModels(ids.start(), ids.end(), name, id, ids.group(4).toInt(), ids.group(3).toInt())
            } else {
                IdMentionModels(ids.start(), ids.end(), name, id)
            }
        }
        val links = linkMentionPattern.matcher(text)
        while (links.find()) {
            result += LinkMentionModels(links.start(), links.end(), links.group(2), links.group(1))
        }
        return result.sortedBy { it.start }
    }

    /**
     * Returns the same list as findMentions, so it is never null.
     */
    fun getSpannableStrings(text: CharSequence): List<MentionModels>? = findMentions(text)

    /** Where the word around position starts (the index after the blank before it). */
    fun getStartIndexOfMentions(text: String, position: Int): Int {
        // position is clamped to the length, and the scan back stops at the first blank or at 0.
        // For "hi @bob" and position 7, it returns 3.
        var i = minOf(position, text.length)
        while (i > 0 && !text[i - 1].isWhitespace()) i--
        return i
    }

    /** Where the word around position ends (the index of the blank after it, or the length). */
    fun getEndIndexOfMentions(text: String, position: Int): Int {
        // A negative position starts at 0. For "@bob hi" and position 1, it returns 4.
        var i = maxOf(position, 0)
        while (i < text.length && !text[i].isWhitespace()) i++
        return i
    }

    /** The "@" or "*" that starts the word at position, or -1 when the word is no mention. */
    fun getNearestMentionIndex(text: String, position: Int): Int {
        if (position < 0 || position >= text.length) return -1
        // position + 1 makes the character at position part of the word. In "hi @bob", position 3
        // gives start 3, where '@' stands, so 3 is returned. Position 2 is a blank, so start is 3,
        // which is greater than 2, and -1 follows.
        val start = getStartIndexOfMentions(text, position + 1)
        return if (start <= position && isStartMentionChar(text[start])) start else -1
    }

    /** Where the mention started at start ends: the end of the word holding the cursor at end. */
    fun getMentionEnd(text: String, start: Int, end: Int): Int = getEndIndexOfMentions(text, maxOf(start, end))
}
