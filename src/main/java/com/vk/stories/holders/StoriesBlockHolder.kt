/*
 * Shows a horizontal strip of story containers inside a list row, one text cell per author. create
 * builds the horizontal RecyclerView that the holder wraps. bind copies the given list into
 * containers and redraws the private StripAdapter, which reads containers directly, so the strip
 * always shows the last bound list. Each StoryListener callback from the feed's event controller
 * either redraws the same data through refresh or rebinds a new list. Every bind runs the optional
 * bind callback after asking for the redraw.
 */
package com.vk.stories.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.model.StoryEntry
import com.vk.newsfeed.StoriesBlocksEventController
import com.vk.stories.StoriesController
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * The strip of stories (an author's container a cell) at the top of a list, shown from [source];
 * the stories of the app's own user are not kept here, so the strip lists what it is bound to.
 */
class StoriesBlockHolder private constructor(
    private val list: RecyclerView,
    parent: ViewGroup?,
    val source: StoriesController.SourceType,
    val info: StoryInfoHolder,
    val ref: String?
) : RecyclerHolder<ArrayList<StoriesContainer>>(list, parent), StoriesBlocksEventController.StoryListener {

    /**
     * The holder's own copy of the bound list. The adapter takes its count and its cells from
     * here, so any change to its contents must be followed by notifyDataSetChanged.
     */
    private val containers = ArrayList<StoriesContainer>()
    private val adapter = StripAdapter()
    /**
     * Set by setBindCallback and run after every bind. That includes the rebinds from
     * onStoriesListInvalidated, so it may run many times for one holder.
     */
    private var bindCallback: (() -> Unit)? = null
    private var inFeed = false

    init {
        list.layoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        list.adapter = adapter
    }

    override fun bind(item: ArrayList<StoriesContainer>) {
        super.bind(item)
        // Copies the items rather than keeping item itself, so later changes to the caller's list
        // reach the strip only at the next bind.
        containers.clear()
        containers.addAll(item)
        adapter.notifyDataSetChanged()
        // Runs after the redraw has been requested, so the callback already sees the new
        // containers.
        bindCallback?.invoke()
    }

    /** Shows the containers bound last again. */
    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    fun setBindCallback(callback: () -> Unit) {
        bindCallback = callback
    }

    fun setInFeed(inFeed: Boolean) {
        this.inFeed = inFeed
    }

    /** The cell of the first container, while it is shown. */
    fun getStoryItemHolder(): StoryItemHolder? = list.findViewHolderForAdapterPosition(0) as? StoryItemHolder

    /**
     * Story changes keep the container list as it is and only redraw the cells.
     */
    override fun onStoriesUpdated(storyEntry: List<StoryEntry>) = refresh()

    override fun onStoryRepliesSeen(storyEntry: StoryEntry) = refresh()

    /**
     * A new list replaces the strip's contents through bind, which also fires the bind callback.
     */
    override fun onStoriesListInvalidated(stories: ArrayList<StoriesContainer>) = bind(stories)

    override fun onStoryUploadDone(param: StoriesController.StoryUpload) = refresh()

    /** One author's cell: the author's name. */
    class StoryItemHolder(view: TextView) : RecyclerView.ViewHolder(view) {
        fun performClick() = itemView.performClick()
    }

    private inner class StripAdapter : RecyclerView.Adapter<StoryItemHolder>() {
        override fun getItemCount(): Int = containers.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryItemHolder {
            val view = TextView(parent.context)
            // 8 dp of padding on every side, converted to pixels by Screen.dp.
            view.setPadding(Screen.dp(8), Screen.dp(8), Screen.dp(8), Screen.dp(8))
            return StoryItemHolder(view)
        }

        override fun onBindViewHolder(holder: StoryItemHolder, position: Int) {
            (holder.itemView as TextView).text = containers[position].authorName
        }
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup?, source: StoriesController.SourceType, info: StoryInfoHolder, ref: String?): StoriesBlockHolder {
            // parent must not be null: its context builds the list, and the !! throws otherwise.
            val list = RecyclerView(parent!!.context)
            list.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            list.visibility = View.VISIBLE
            return StoriesBlockHolder(list, parent, source, info, ref)
        }
    }
}
