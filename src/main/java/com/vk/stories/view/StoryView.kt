/*
 * Draws one page of the stories player: a full-size image for the current story of the container,
 * under a header row with the author's name, a subtitle and three icons. The constructor picks the
 * start story, builds the views through setupViews and shows that story. A tap on the image steps
 * to the next story and stops at the last one. Subclasses fill in the subtitle, the menu and the
 * per-story controls through the open hooks, which showStory calls each time the story changes.
 * deleteStory removes the container's narrative and then asks the callback to drop the page.
 */
package com.vk.stories.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.stories.model.StoriesContainer
import com.vk.imageloader.view.VKImageView
import com.vk.narratives.NarrativeController
import com.vk.stories.StoriesController
import com.vtosters.lite.R

/**
 * One page of the stories player: the stories of [storyContainer] one at a time (a tap goes on),
 * under a header with the author, a subtitle, the follow and like controls, and a menu
 * ([showActionsDialog]). [callback] hears what the page asks of the player.
 */
open class StoryView(
    context: Context,
    protected val vertical: Boolean,
    protected val sourceType: StoriesController.SourceType,
    protected val isLive: Int,
    needBlockSwipeListener: View.OnTouchListener,
    protected val storyContainer: StoriesContainer,
    protected val callback: Callback,
    protected val storySettings: StorySettings,
    startStoryId: Int?
) : FrameLayout(context) {

    /** The player a page is in. */
    interface Callback {
        /** The page's stories are gone (deleted): the player goes on without it. */
        fun onPageDeleted(view: StoryView)
    }

    protected lateinit var image: VKImageView
    protected lateinit var authorTextView: TextView
    protected lateinit var subtitleTextView: TextView
    protected lateinit var followImage: ImageView
    protected lateinit var likeView: ImageView
    protected lateinit var moreView: ImageView
    /**
     * Index of startStoryId among the container's entries. A null or unknown id makes indexOfFirst
     * return -1, which coerceAtLeast turns into 0, the first story. For example, entries with ids
     * 5, 7 and 9 and a startStoryId of 7 give 1. It is declared before init, so it already holds
     * its value when showStory(current) runs there.
     */
    private var current = storyContainer.getStoryEntries().indexOfFirst { it.id == startStoryId }.coerceAtLeast(0)

    init {
        // setupViews must run before showStory, which writes into the lateinit views. An override
        // runs here, inside StoryView's constructor, before the subclass's own properties are set.
        setupViews()
        setOnTouchListener(needBlockSwipeListener)
        showStory(current)
    }

    /** Makes the page's views: the picture, and the header over it. */
    protected open fun setupViews() {
        image = VKImageView(context)
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Steps forward only while a next story exists. With 3 entries and current at 2, the check
        // 3 < 3 fails, so a tap on the last story does nothing.
        image.setOnClickListener { if (current + 1 < storyContainer.getStoryEntries().size) showStory(current + 1) }
        val header = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        authorTextView = TextView(context).apply { setTextColor(Color.WHITE) }
        subtitleTextView = TextView(context).apply { setTextColor(Color.WHITE) }
        texts.addView(authorTextView)
        texts.addView(subtitleTextView)
        // Width 0 with weight 1 lets the two text lines take whatever space the three icons leave.
        header.addView(texts, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        followImage = ImageView(context).apply { setImageResource(R.drawable.ic_user_add_outline_shadow_48) }
        likeView = ImageView(context).apply { setImageResource(R.drawable.ic_follow_outline_shadow_48) }
        moreView = ImageView(context).apply {
            setImageResource(R.drawable.ic_more_shadow_28)
            setOnClickListener { showActionsDialog() }
        }
        header.addView(followImage)
        header.addView(likeView)
        header.addView(moreView)
        // The header is added after the image, so it is drawn on top of the image at the page's
        // top edge.
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    private fun showStory(index: Int) {
        current = index
        // getOrNull keeps an out-of-range index, such as 0 on an empty container, from throwing.
        // When there is no entry or no imageUrl, the image keeps what it showed before.
        val entry = storyContainer.getStoryEntries().getOrNull(index)
        entry?.imageUrl?.let { image.load(it) }
        authorTextView.text = storyContainer.getAuthorName()
        updateSubtitle()
        updateControls(index)
    }

    /** The page's menu; a story's page has none of its own. */
    protected open fun showActionsDialog() {}

    /** The line under the author. */
    protected open fun updateSubtitle() {}

    /** The controls of the story [index]: follow and like show on every story. */
    protected open fun updateControls(index: Int) {
        // In the base page, follow and like are shown for every story; subclasses may hide them
        // per index.
        followImage.visibility = View.VISIBLE
        likeView.visibility = View.VISIBLE
    }

    /** Deletes what the page shows: a narrative's page its narrative (narratives.delete), then the player lets the page go. */
    protected fun deleteStory() {
        // Only a container with a narrative is deleted. Otherwise the method does nothing and the
        // callback is not called.
        val narrative = storyContainer.getNarrative() ?: return
        // The first lambda asks the player to drop this page; the second lambda is left empty.
        NarrativeController.deleteNarrative(narrative, { callback.onPageDeleted(this) }, {})
    }

    protected fun showDialog(dialog: Dialog) {
        dialog.show()
    }
}
