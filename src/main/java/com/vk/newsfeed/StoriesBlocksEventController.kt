/*
 * Passes story notifications from the StoriesController notification center to weakly held
 * StoryListener objects. subscribe registers four private NotificationListener instances, and
 * unsubscribe removes those same instances. Between those two calls, each notification goes
 * through forEachHolder to every live entry in holders. Listeners arrive already wrapped in
 * WeakReference and leave either through removeHolder or when they are found collected during
 * dispatch.
 */
package com.vk.newsfeed

import androidx.collection.ArraySet
import com.vk.core.events.NotificationListener
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.model.StoryEntry
import com.vk.stories.StoriesController
import java.lang.ref.WeakReference

class StoriesBlocksEventController {
    interface StoryListener {
        fun onStoriesUpdated(storyEntry: List<StoryEntry>)
        fun onStoryRepliesSeen(storyEntry: StoryEntry)
        fun onStoriesListInvalidated(stories: ArrayList<StoriesContainer>)
        fun onStoryUploadDone(param: StoriesController.StoryUpload)

    }

    /**
     * WeakReference does not override equals, so the set compares entries by identity. Adding two
     * separate WeakReference objects for one listener keeps both, and that listener is then called
     * twice per event.
     */
    private val holders = ArraySet<WeakReference<StoryListener>>()

    // Drops holders whose listener has been collected
    private inline fun forEachHolder(block: (StoryListener) -> Unit) {
        val it = holders.iterator()
        while (it.hasNext()) {
            val holderRef = it.next()
            val holder = holderRef?.get()
            if (holder != null) {
                block(holder)
            } else {
                it.remove()
            }
        }
    }

    /**
     * Each wrapper asserts its payload with !!. A null payload throws NullPointerException at the
     * first live holder. With no live holders the block never runs, so nothing throws.
     */
    private val storyUpdateListener = object : NotificationListener<List<StoryEntry>> {
        override fun onNotification(code: Int, extra: Int, data: List<StoryEntry>?) {
            forEachHolder {
                it.onStoriesUpdated(data!!)
            }
        }
    }

    private val storyRepliesSeenListener = object : NotificationListener<StoryEntry> {
        override fun onNotification(code: Int, extra: Int, data: StoryEntry?) {
            forEachHolder {
                it.onStoryRepliesSeen(data!!)
            }
        }
    }

    private val storiesListInvalidateListener = object :
        NotificationListener<ArrayList<StoriesContainer>> {
        override fun onNotification(code: Int, extra: Int, data: ArrayList<StoriesContainer>?) {
            forEachHolder {
                it.onStoriesListInvalidated(data!!)
            }
        }
    }

    private val storyUploadDoneListener = object : NotificationListener<StoriesController.StoryUpload> {
        override fun onNotification(code: Int, extra: Int, data: StoriesController.StoryUpload?) {
            forEachHolder {
                it.onStoryUploadDone(data!!)
            }
        }
    }

    /**
     * unsubscribe removes listeners by instance rather than by code, so it needs these exact
     * objects.
     */
    fun subscribe() {
        with(StoriesController.getNotificationCenter()) {
            addListener(100, storyUpdateListener)
            addListener(101, storiesListInvalidateListener)
            addListener(106, storyRepliesSeenListener)
            addListener(102, storyUploadDoneListener)
        }
    }

    /**
     * Removes every entry whose referent is this exact listener, compared by identity, which also
     * clears duplicates. Collected entries are pruned in the same pass.
     */
    fun removeHolder(storyListener: StoryListener) {
        val it = holders.iterator()
        while (it.hasNext()) {
            val next = it.next()
            val holder = next?.get()
            if (holder == null || holder === storyListener) {
                it.remove()
            }
        }
    }

    /**
     * The caller owns the WeakReference. If nothing else holds the listener strongly, it can be
     * collected at any time, and it is then skipped and dropped on the next dispatch.
     */
    fun addHolder(holderWr: WeakReference<StoryListener>) {
        holders.add(holderWr)
    }

    /**
     * Each listener is removed, so no event reaches the holders until the next subscribe.
     */
    fun unsubscribe() {
        with(StoriesController.getNotificationCenter()) {
            removeListener(storyUpdateListener)
            removeListener(storiesListInvalidateListener)
            removeListener(storyRepliesSeenListener)
            removeListener(storyUploadDoneListener)
        }
    }
}
