/*
 * Checks MentionsEditTextHelper, which watches an EditText, shows mentions as plain names backed
 * by spans and writes them back as bracket markup. It also checks the formatters for each markup
 * form and the rule for where an @ begins a mention. helperFor attaches the helper as a text
 * watcher and enables it before setting the text, so markup in the initial text is already
 * converted.
 */
package com.vk.mentions

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.vk.mentions.helpers.TextMentionsHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MentionsTest {

    /**
     * The viewer ignores every callback; these tests look only at the text and its spans.
     */
    private val viewer = object : MentionSuggestViewer {
        override fun setQuery(str: String?) = Unit
        override fun onCursorInMention(i: Int) = Unit
        override fun onNoMentionTyped() = Unit
        override fun onMentionStartChanged(num: Int?, i: Int) = Unit
    }

    private fun helperFor(text: String): Pair<EditText, MentionsEditTextHelper> {
        val editText = EditText(RuntimeEnvironment.getApplication())
        val helper = MentionsEditTextHelper(editText, viewer)
        editText.addTextChangedListener(helper)
        helper.setEnabled(true)
        editText.setText(text)
        return editText to helper
    }

    @Test
    fun insertedMentionIsSentAsMarkup() {
        val (editText, helper) = helperFor("Hi @an")
        // Indices 3 to 6 cover "@an" in "Hi @an", which is replaced by the name and a trailing
        // space, while the span keeps id 7 for the markup.
        helper.insertMention(7, "Ann", indexStart = 3, indexEnd = 6)
        assertEquals("Hi Ann ", editText.text.toString())
        assertEquals("Hi [id7|Ann] ", helper.getFormattedText())
    }

    @Test
    fun markupInTheTextBecomesAMentionAndBack() {
        val (editText, helper) = helperFor("[club5|Club] and [https://vk.com|a link]")
        assertEquals("Club and a link", editText.text.toString())
        // A club mention gets a negative id, club5 becoming -5, on the span over the four letters
        // of "Club".
        assertEquals(-5, editText.text.getSpans(0, 4, IdMentionSpans::class.java).single().id)
        assertEquals("[club5|Club] and [https://vk.com|a link]", helper.getFormattedText())
    }

    @Test
    fun formattersWriteTheirSyntax() {
        assertEquals("@club5 (A)", AtMentionFormatter().format(IdMentionSpans(-5, 0), "A"))
        // The fourth constructor argument, 2, comes before the third, 3, in the bp part of the
        // markup.
        assertEquals("[id7:bp2_3|A]", BpMentionFormatter().format(BpMentionSpans(7, 0, 3, 2), "A"))
        assertEquals("[id7|A]", BracketMentionFormatter().format(IdMentionSpans(7, 0), "A"))
        // A clickable span writes its link where an id would go.
        assertEquals("[https://vk.com|A]", BracketMentionFormatter().format(ClickableMentionSpans("https://vk.com"), "A"))
    }

    @Test
    fun mentionStartsOnlyAtAWordStart() {
        // From cursor 6 the search finds the @ at index 3, which follows a space.
        assertEquals(3, TextMentionsHelper.getNearestMentionIndex("hi @ann", 6))
        // An @ right after a letter, as in an e-mail address, does not start a mention.
        assertEquals(-1, TextMentionsHelper.getNearestMentionIndex("mail@x.ru", 6))
        // Once a space follows the mention, a cursor in the next word gives -1.
        assertEquals(-1, TextMentionsHelper.getNearestMentionIndex("hi @ann bob", 9))
    }
}
