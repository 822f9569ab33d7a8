/*
 * Feeds message texts to LinkParser and MentionsFormatter and checks both the visible text and the
 * spans attached to it. spans lists every span in start order with the text it covers, so one
 * comparison checks both positions and coverage. LinkParser with no argument finds mentions,
 * links, emails and hashtags; given a list of LinkType, it parses only those.
 */
package com.vk.im.ui.formatters

import android.text.Spanned
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.ui.components.dialogs_list.formatters.MentionsFormatter
import com.vk.im.ui.formatters.linkparser.LinkParser
import com.vk.im.ui.formatters.linkparser.LinkType
import com.vk.im.ui.formatters.linkparser.spans.EmailSpan
import com.vk.im.ui.formatters.linkparser.spans.HashtagSpan
import com.vk.im.ui.formatters.linkparser.spans.MentionSpan
import com.vk.im.ui.formatters.linkparser.spans.UrlSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Link parsing of message texts: which spans go where, mentions' markup, long links. */
@RunWith(RobolectricTestRunner::class)
class LinkParserTest {

    /**
     * Asking for spans of type Any returns every kind; the cast fails if the result is not a
     * Spanned.
     */
    private fun spans(text: CharSequence): List<Pair<String, Any>> {
        val spanned = text as Spanned
        return spanned.getSpans(0, spanned.length, Any::class.java)
            .sortedBy { spanned.getSpanStart(it) }
            .map { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() to it }
    }

    @Test
    fun eachKindOfLinkGetsItsSpanAndMentionsShowTheirNames() {
        // The markup [id5|Bob] collapses to Bob in the output, with a MentionSpan for user 5 over
        // it.
        val parsed = LinkParser().parse("hi [id5|Bob], see vk.com/music or mail me@mail.ru #news")
        assertEquals("hi Bob, see vk.com/music or mail me@mail.ru #news", parsed.toString())
        val found = spans(parsed)
        assertEquals(listOf("Bob", "vk.com/music", "me@mail.ru", "#news"), found.map { it.first })
        // assertEquals here compares the MentionSpan by its member and name.
        assertEquals(MentionSpan(Member(MemberType.USER, 5), "Bob"), found[0].second)
        assertTrue(found[1].second is UrlSpan)
        assertTrue(found[2].second is EmailSpan)
        assertTrue(found[3].second is HashtagSpan)
    }

    @Test
    fun bracketedLinksShowTheirTextOnly() {
        // With only MENTION_LINK, markup of the form [url|text] leaves just the text, and each
        // text is covered by a UrlSpan.
        val parsed = LinkParser(listOf(LinkType.MENTION_LINK)).parse("[https://vk.com/a|page] and [https://vk.com/b|other] end")
        assertEquals("page and other end", parsed.toString())
        val found = spans(parsed)
        assertEquals(listOf("page", "other"), found.map { it.first })
        assertTrue(found.all { it.second is UrlSpan })
    }

    @Test
    fun plainTextStaysAsItIsAndOnlyAskedForTypesAreParsed() {
        val text = "nothing to see here"
        // Text with no links comes back as the very same instance, as assertSame checks.
        assertSame(text, LinkParser().parse(text))
        assertFalse(LinkParser().containsLinks(""))
        // Only HASHTAG is asked for, so vk.com stays plain text.
        val onlyTags = LinkParser(listOf(LinkType.HASHTAG)).parse("#a at vk.com")
        assertEquals(listOf("#a"), spans(onlyTags).map { it.first })
    }

    @Test
    fun longLinksAreCutTo40CharactersAndAnEllipsis() {
        val url = "https://example.com/" + "a".repeat(60)
        val parsed = LinkParser().parse("go $url now")
        val link = spans(parsed).single().first
        // The visible link keeps its first 40 characters plus a single ellipsis character, 41 in
        // all, and the text after it is untouched.
        assertEquals(url.substring(0, 40) + "\u2026", link)
        assertTrue(parsed.toString().endsWith("\u2026 now"))
    }

    @Test
    fun mentionsGoBackToMarkupWithGroupsAsClubs() {
        // club7 becomes a group mention and id3 a user mention; toMentionMarkup writes the spans
        // back as the same markup.
        val withSpans = MentionsFormatter.applyMentionSpans("to [club7|Fans] and [id3|Ann]")
        assertEquals("to Fans and Ann", withSpans.toString())
        assertEquals("to [club7|Fans] and [id3|Ann]", MentionsFormatter.toMentionMarkup(withSpans))
    }
}
