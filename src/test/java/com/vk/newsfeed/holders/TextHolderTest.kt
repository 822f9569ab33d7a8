/*
 * Binds TextHolder to a post built in code and checks its post_text view. A long text is cut and
 * ends with an ExpandTextSpan reading "Show more" until that span is clicked, and a short text is
 * set at a larger size. Sizes are compared in sp by dividing the pixel size by scaledDensity,
 * within 0.1.
 */
package com.vk.newsfeed.holders

import android.text.Spanned
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.h0.TextPostDisplayItem
import com.vtosters.lite.ExpandTextSpan
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The text row of a post: a long text is cut until "Show more" is tapped; a short one is shown large. */
@RunWith(RobolectricTestRunner::class)
class TextHolderTest {

    private fun bind(text: String): TextView {
        // Each bind makes a new holder in a bare FrameLayout, so no state carries over between
        // calls.
        val holder = TextHolder(FrameLayout(RuntimeEnvironment.getApplication()))
        val post = Post(101, 7, 0, text, 0, false)
        holder.bind(TextPostDisplayItem(post, post, false, true))
        return holder.itemView.findViewById(R.id.post_text)
    }

    @Test
    fun longTextIsCutUntilExpanded() {
        // Eighty words and a trailing link make a text long enough to be cut, and word80 lies past
        // the cut.
        val text = (1..80).joinToString(" ") { "word$it" } + " http://example.com/end"
        val view = bind(text)
        val shown = view.text as Spanned
        assertTrue(shown.toString(), shown.toString().endsWith("… Show more"))
        assertFalse(shown.contains("word80"))
        // The cut text holds exactly one expand span (single throws otherwise); clicking it
        // restores the full text, and the size stays at 15sp.
        shown.getSpans(0, shown.length, ExpandTextSpan::class.java).single().onClick(view)
        assertEquals(text, view.text.toString())
        assertEquals(15f, view.textSize / view.resources.displayMetrics.scaledDensity, 0.1f)
    }

    @Test
    fun shortTextIsShownLarge() {
        val view = bind("First snow today!")
        assertEquals("First snow today!", view.text.toString())
        // The short text gets 22sp, against 15sp for the long one.
        assertEquals(22f, view.textSize / view.resources.displayMetrics.scaledDensity, 0.1f)
    }
}
