package com.vk.newsfeed.holders

import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.dto.newsfeed.entries.Post
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.ui.posts.PostDisplayItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A post's source row: hidden for a kind that can't be shown; a tap opens its sheet, whose button opens the source. */
@RunWith(RobolectricTestRunner::class)
class CopyrightHolderTest {

    private fun row(parent: FrameLayout, type: String): TextView {
        val post = Post.parse(JSONObject("""{"owner_id": 101, "id": 2, "text": "First snow today!",
            "copyright": {"type": "$type", "link": "https://example.com/snow", "name": "Snow news"}}"""))
        val holder = CopyrightHolder(parent)
        holder.bind(PostDisplayItem(post, 84))
        return holder.itemView.findViewById(R.id.text)
    }

    @Test
    fun sourceRowOpensTheSourceFromItsSheet() {
        // startForApp serves the requests made by the activity and the sheet; the finally block
        // stops the server even when an assertion fails.
        val server = ApiStandIn.startForApp()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val parent = FrameLayout(activity)
            assertEquals(View.GONE, row(parent, "unknown").visibility)

            val row = row(parent, "link")
            assertEquals("Source: https://example.com/snow", row.text.toString())
            row.performClick()
            var sheet: Dialog? = null
            // The dialog can exist before its title is filled, so the wait checks the title text
            // and keeps the latest dialog in sheet for the asserts below.
            ApiStandIn.idleUntil {
                sheet = ShadowDialog.getLatestDialog()
                sheet?.findViewById<TextView>(R.id.copyright_author_title)?.text?.isNotEmpty() == true
            }
            assertEquals("Maria Sokolova used material from Snow news",
                sheet!!.findViewById<TextView>(R.id.copyright_author_title).text.toString())
            sheet!!.findViewById<View>(R.id.button_yes).performClick()
            // The link is opened by an intent started from the application, which is read back
            // through Robolectric's shadow.
            assertEquals("https://example.com/snow", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        } finally {
            server.stop()
        }
    }
}
