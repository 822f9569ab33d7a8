/*
 * Shows stories in a full-screen dialog over a flat list of containers, where containerIndex and
 * storyIndex point at the shown story. showCurrent draws that story and reports its narrative.
 * Each tap calls next, which moves within a container, then to the next container's first story,
 * and dismisses after the last. setInOutAnimation must come before show for the zoom from the
 * tapped view to run.
 */
package com.vk.stories

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.util.StoriesContainerExt
import com.vk.imageloader.view.VKImageView

/**
 * The stories viewer: the stories of [containers] one after another over the whole screen, from
 * the container whose id is [startId] (a narrative's, see StoriesContainerExt); a tap goes on to
 * the next story, and after the last one the viewer closes. A container without its stories shows
 * its narrative's cover. [targetProvider] gives the view to open from and hears which narrative is
 * shown; [sourceType] and [ref] say where it was opened from.
 */
class StoryViewDialog(
    activity: Activity,
    private val containers: ArrayList<StoriesContainer>,
    startId: String,
    private val targetProvider: AnimationTargetProvider?,
    val sourceType: StoriesController.SourceType,
    val ref: String?
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /** How the viewer comes and goes: from the tapped view (PointToFullScreen) or plainly. */
    enum class InOutAnimation { PointToFullScreen, None }

    /** The list the viewer was opened from. */
    abstract class AnimationTargetProvider {
        /** The view showing the story [storyId], to open from; null for none. */
        open fun getAnimationTarget(storyId: String): View? = null

        /** The narrative [narrativeId] (StoriesContainerExt's id) is on screen. */
        open fun onStoryShown(narrativeId: String) {}
    }

    private var inOutAnimation = InOutAnimation.None
    /**
     * Starts at the container whose id matches startId. When none matches, indexOfFirst gives -1
     * and coerceAtLeast turns it into 0, the first container.
     */
    private var containerIndex = containers.indexOfFirst { idOf(it) == startId }.coerceAtLeast(0)
    private var storyIndex = 0
    private val image = VKImageView(context)
    private val title = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 17f
        // This padding is in pixels, not dp.
        setPadding(32, 32, 32, 32)
    }
    private val root = FrameLayout(context).apply {
        setBackgroundColor(Color.BLACK)
        addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(title, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        // The whole root is one tap target, so a tap anywhere moves on.
        setOnClickListener { next() }
    }

    init {
        setContentView(root)
    }

    fun setInOutAnimation(animation: InOutAnimation) {
        inOutAnimation = animation
    }

    override fun show() {
        super.show()
        // The story is drawn before the zoom starts, so the animation grows the story and not an
        // empty frame.
        showCurrent()
        if (inOutAnimation == InOutAnimation.PointToFullScreen) {
            val target = containers.getOrNull(containerIndex)?.let { targetProvider?.getAnimationTarget(idOf(it)) }
            // A target not yet laid out, with width 0, is skipped, and the viewer simply appears.
            if (target != null && target.width > 0) {
                val location = IntArray(2)
                target.getLocationOnScreen(location)
                // The pivot is the target's center on screen, so the root grows out from that
                // point: a 100px target at x=200 gives pivotX 250.
                root.pivotX = location[0] + target.width / 2f
                root.pivotY = location[1] + target.height / 2f
                root.scaleX = 0f
                root.scaleY = 0f
                root.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
            }
        }
    }

    private fun next() {
        // When no container is at the index, the viewer closes.
        val container = containers.getOrNull(containerIndex) ?: return dismiss()
        // In a container of 3 stories, storyIndex 1 moves to 2. At 2 it moves to story 0 of the
        // next container, or closes when there is none.
        if (storyIndex + 1 < container.storyEntries.size) {
            storyIndex++
        } else if (containerIndex + 1 < containers.size) {
            containerIndex++
            storyIndex = 0
        } else {
            dismiss()
            return
        }
        showCurrent()
    }

    private fun showCurrent() {
        val container = containers.getOrNull(containerIndex) ?: return
        val stories = container.storyEntries
        // A container with no stories gives a null story, so the narrative's cover loads instead,
        // asked for at the largest size.
        val story = stories.getOrNull(storyIndex)
        val narrative = container.narrative
        image.load(story?.getImageUrl(true) ?: narrative?.getCoverUrl(Int.MAX_VALUE))
        // The title is the narrative's title, or the author's name when there is no narrative.
        // Several stories add a counter, as in "Name  2/3".
        val name = narrative?.title ?: container.authorName
        title.text = if (stories.size > 1) "$name  ${storyIndex + 1}/${stories.size}" else name
        if (narrative != null) {
            // Marks the narrative object itself as seen, and every story shown from it reports to
            // targetProvider again.
            narrative.isSeen = true
            targetProvider?.onStoryShown(StoriesContainerExt.uniqueIdForNarrative(narrative.id))
        }
    }

    /**
     * A container with a narrative is matched by the narrative's unique id, any other by its
     * author's name. The same rule serves startId and the animation target.
     */
    private fun idOf(container: StoriesContainer): String =
        container.narrative?.let { StoriesContainerExt.uniqueIdForNarrative(it.id) } ?: container.authorName
}
