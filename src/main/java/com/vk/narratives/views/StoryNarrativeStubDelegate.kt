/*
 * Lazily inflates a narrative preview layer from a ViewStub and fills it for story entries that
 * are narratives. showIfHasNarrative can inflate it up front, and bind inflates it on demand. bind
 * then loads the story's image, reveals the text views only once that image has loaded, and
 * reports the outcome to listener. hide and show toggle the layer only for narrative entries,
 * while bind hides it with GONE for any other entry.
 */
package com.vk.narratives.views

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.model.StoryEntry
import com.vk.extensions.findView
import com.vk.extensions.setDragListener
import com.vk.imageloader.OnLoadCallback
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R

class StoryNarrativeStubDelegate(
        private val viewStub: ViewStub,
        private val dragCallback: (view: View, delta: Float, velocity: Float) -> Unit
) {

    interface LoadListener {
        fun onLoadSuccess()
        fun onLoadError()
    }

    var listener: LoadListener? = null

    private var stubView: View? = null
    private var cover: VKImageView? = null
    private var views: TextView? = null
    private var title: TextView? = null
    private var authorText: TextView? = null

    /**
     * ViewStub.inflate works only once, because the stub replaces itself with its layout. bind
     * guards this with a null check on stubView.
     */
    private fun inflateStub() {
        stubView = viewStub.inflate().apply {
            cover = findView(R.id.cover_background)
            views = findView(R.id.views)
            title = findView(R.id.title)
            authorText = findView(R.id.author)

            cover!!.setDragListener { delta, velocity -> dragCallback.invoke(cover!!, delta, velocity) }
        }
    }

    /**
     * Inflates at the first narrative entry found and stops looking. Nothing is bound or filled
     * here.
     */
    fun showIfHasNarrative(stories: StoriesContainer) {
        for (story in stories.storyEntries) {
            if (story.isNarrative) {
                inflateStub()
                break
            }
        }
    }

    fun bind(stories: StoriesContainer, story: StoryEntry) {
        // Non-narrative entries hide the layer. If the layer was never inflated, this does
        // nothing.
        if (!story.isNarrative) {
            stubView?.visibility = View.GONE
            return
        }

        if (stubView == null) {
            inflateStub()
        }

        stubView!!.let { view ->
            val context = view.context
            view.visibility = View.VISIBLE

            // Clearing the image and background drops the previous entry's picture and the
            // background that its successful load set.
            cover!!.let { image ->
                image.clear()
                image.background = null
                image.visibility = View.VISIBLE
            }

            // The text stays invisible until the new image loads, so it never shows over a missing
            // cover. On a failed load it stays hidden.
            views!!.visibility = View.INVISIBLE
            title!!.visibility = View.INVISIBLE
            authorText!!.visibility = View.INVISIBLE

            // The cropped URL, sized by a dimension resource, is used when it is non-empty.
            // Otherwise the full image URL is used.
            var url = story.getImageUrl(false)
            val croppedUrl = story.getCroppedImageUrl(context.resources.getDimensionPixelSize(2131165887))
            if (!croppedUrl.isNullOrEmpty()) url = croppedUrl

            // On success the cover gets its background and the three texts become visible. On
            // failure only listener is told, and the texts stay hidden.
            cover!!.setOnLoadCallback(object : OnLoadCallback {
                override fun onLoadSuccess(previewWidth: Int, previewHeight: Int) {
                    cover!!.setBackgroundResource(2131231168)

                    views!!.visibility = View.VISIBLE
                    title!!.visibility = View.VISIBLE
                    authorText!!.visibility = View.VISIBLE

                    listener?.onLoadSuccess()
                }


                override fun onLoadFailed() {
                    listener?.onLoadError()
                }
            })
            cover!!.load(url)

            // With a non-zero count, the plural string is chosen by storiesCount and formatted
            // with the upper-cased label and the count. A count of 0 shows just the plain label.
            views!!.text =
                    if (story.narrative.storiesCount != 0) {
                        context.resources.getQuantityString(2131755113, story.narrative.storiesCount, context.getString(R.string.narrative_attach).toUpperCase(), story.narrative.storiesCount)
                    } else {
                        context.getString(R.string.narrative_attach)
                    }
            title!!.text = story.narrative.title

            authorText!!.text = stories.authorName
        }
    }

    fun hide(story: StoryEntry) {
        if (story.isNarrative) {
            stubView?.visibility = View.INVISIBLE
        }
    }

    fun show(story: StoryEntry) {
        if (story.isNarrative) {
            stubView?.visibility = View.VISIBLE
        }
    }

}
