/*
 * Shows a dismissible feed block with a sized animation and a title. bind starts any animatable
 * drawable, sizes the view from the entry's dp dimensions and reloads the animation keyed by
 * blockId. Tapping the close button first hides the entry through the newsfeed event bus and then
 * sends an ignore request for it.
 */
package com.vk.newsfeed.holders

import android.graphics.drawable.Animatable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.newsfeed.entries.AnimatedBlockEntry
import com.vk.extensions.ResourcesExt
import com.vk.extensions.shouldIgnoreClick
import com.vk.medianative.R
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.stickers.views.animation.VKAnimationView
import com.vtosters.lite.api.newsfeed.NewsfeedIgnoreItem

class AnimatedBlockHolder(parent: ViewGroup) : BaseNewsEntryHolder<AnimatedBlockEntry>(2131559390, parent),
    View.OnClickListener {

    private val animationView: VKAnimationView
    private val textView: TextView
    private val closeButton: ImageView

    init {
        animationView = itemView.findViewById(R.id.post_animation)
        textView = itemView.findViewById(R.id.text)
        closeButton = itemView.findViewById(R.id.item_close)
        // The holder is its own click listener, and only the close button is registered, which
        // onClick checks by id.
        closeButton.setOnClickListener(this)
    }

    private fun ignoreItem() {
        // Hiding happens before the request is sent, so removal of the block does not wait for the
        // server.
        hideItem()
        val request = NewsfeedIgnoreItem(item!!, ref)
        request.prepare()
        request.execute()
    }

    private fun hideItem() {
        NewsfeedController.eventBus().fire(100, item)
    }

    override fun bind(post: AnimatedBlockEntry) {
        val animatableAnimation = animationView.getDrawable()
        if (animatableAnimation is Animatable) {
            animatableAnimation.start()
        }

        textView.text = post.title

        val params = animationView.getLayoutParams() as LinearLayout.LayoutParams
        // Dimensions arrive in dp and are converted to pixels; for example, 120 dp on a screen
        // with density 3 becomes 360 px.
        params.width = ResourcesExt.dpToPx(resources, post.animation.width.toFloat())
        params.height = ResourcesExt.dpToPx(resources, post.animation.height.toFloat())
        animationView.setLayoutParams(params)
        // Clearing first stops whatever the recycled view was playing. The load passes repeatCount
        // minus one, so a count of 3 is passed as 2.
        animationView.clearAnimation()
        animationView.loadAnimation(post.animation.url, "animatedBlock_" + post.blockId, true, post.animation.repeatCount - 1)
    }

    override fun onClick(v: View?) {
        if (shouldIgnoreClick())
            return

        if (v != null && v.id == R.id.item_close) {
            ignoreItem()
        }
    }

}
