/*
 * Wires TextPostingPresenter and TextPostingView onto a hand-built layout holding only the views
 * with the ids they look up. PostingPresenter runs over a proxy view that returns null for every
 * call. The presenters are linked both ways: the view gets the text presenter, and the post
 * presenter gets it through setTextPresenter. Only then does attachView bind the layout. Typing is
 * simulated by setting the text, moving the cursor to the end and appending one character, so a
 * change fires with the cursor after "@pav".
 */
package com.vk.newsfeed.posting.viewpresenter.text

import com.vk.api.ApiStandIn
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.vk.common.view.SelectionChangeEditText
import com.vk.mentions.MentionProfile
import com.vk.newsfeed.posting.PostingFragmentView
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.PostingPresenter
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** The composer's text: what is typed, with its mentions, is the message that is sent. */
@RunWith(RobolectricTestRunner::class)
class TextPostingPresenterTest {

    @Test
    fun aMentionPickedFromTheSheetIsSentAsMarkup() {
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = FrameLayout(activity).apply {
            addView(SelectionChangeEditText(activity).apply { id = R.id.text })
            addView(NestedScrollView(activity).apply { id = R.id.posting_top_scrollable_container })
            addView(View(activity).apply { id = R.id.posting_clear })
        }
        activity.setContentView(root)
        // Every call on this view part returns null.
        val fragmentView = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PostingFragmentView::class.java)) { _, _, _ -> null } as PostingFragmentView
        val post = PostingPresenter(fragmentView, PostingInteractor.getInstance())
        val view = TextPostingView()
        val text = TextPostingPresenter(post, view)
        view.setPresenter(text)
        post.setTextPresenter(text)
        view.attachView(root)

        val edit = root.findViewById<EditText>(R.id.text)
        edit.setText("Hello @pa")
        // The cursor must sit at the end before the append, so the typed character lands after
        // "@pa".
        edit.setSelection(edit.length())
        edit.text.append("v")
        // Picking a profile replaces "@pav" with the id-and-name markup followed by a space.
        post.onModelSelected(MentionProfile(1, "Pavel D", "Pavel D", null, "pavel"))
        assertEquals("Hello [id1|Pavel D] ", post.getMessage())
        // Releases the shared interactor so no state reaches other tests.
        PostingInteractor.release()
    }
}
