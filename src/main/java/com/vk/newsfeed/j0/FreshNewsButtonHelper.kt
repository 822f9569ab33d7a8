/*
 * Slides a floating button down into view or up out of view as a list scrolls. The Factory
 * inflates the button hidden, adds it to a container and wraps it. After that, the scroll code
 * calls updateForRange or updateForRangeWithFlag, which turn the visible positions into a
 * show/hide decision for animateShown. The shown flag and the single running animator are shared
 * state: each new transition cancels the previous animator. Each time the button is shown, a
 * user_action analytics event is sent, tagged with the id stored earlier by setListId.
 */
package com.vk.newsfeed.j0

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.vk.core.view.OverlayTextView
import com.vk.extensions.findView
import com.vtosters.lite.data.Analytics
import java.lang.ref.WeakReference

class FreshNewsButtonHelper(view: View) {
    companion object Factory {
        fun create(container: ViewGroup): FreshNewsButtonHelper {
            val view = LayoutInflater.from(container.context).inflate(2131559375, container, false)
            // Starts GONE so nothing appears until the first animateShown(true) makes it visible.
            view.visibility = View.GONE
            (view.findView(android.R.id.button1) as OverlayTextView).setOverlay(2131231487)
            container.addView(view)
            return FreshNewsButtonHelper(view)
        }
    }

    /**
     * Held weakly so this helper does not keep the inflated view alive; every method does nothing
     * to the view once it has been collected.
     */
    private val viewRef = WeakReference(view)

    /**
     * The one in-flight slide animation, or null; it is cleared by its own end listener, by hide,
     * and before each new transition.
     */
    private var animator: Animator? = null
    /**
     * The state last requested, not whether the animation has finished; animateShown compares
     * against it to ignore repeated requests for the same state.
     */
    private var shown = false
    /**
     * Stays null until setListId is called, in which case the show event carries a null list_id.
     */
    private var listId = null as Int?

    fun hide() {
        // Resets the flag at once and stops without animating, so the next animateShown(true)
        // plays a full slide-in.
        shown = false
        animator?.cancel()
        animator = null
        viewRef.get()?.visibility = View.GONE
    }

    fun setListId(id: Int) {
        listId = id
    }

    fun updateForRange(firstPosition: Int, lastPosition: Int) {
        // Example: first 5, last 10 gives 5 != 0 and 5 <= 13, so the button shows; first 0 always
        // hides it.
        val showButton = firstPosition != 0 && firstPosition <= lastPosition + 3
        animateShown(showButton)
    }

    fun updateForRangeWithFlag(firstPosition: Int, lastPosition: Int, forDiscover: Boolean) {
        if (forDiscover) {
            updateForRange(firstPosition, lastPosition)
        } else {
            // Unlike updateForRange, position 0 does not hide the button here: first 0, last 4
            // gives 0 <= 7, so it shows.
            val showButton = firstPosition <= lastPosition + 3
            animateShown(showButton)
        }
    }

    fun setClickListener(listener: View.OnClickListener) {
        viewRef.get()?.setOnClickListener(listener)
    }


    fun animateShown(newShown: Boolean) {
        if (shown == newShown) {
            return
        }

        // cancel() also runs the old animator's end listener, so a cancelled slide-out sets the
        // view GONE here, before the show branch sets it VISIBLE again.
        animator?.cancel()
        animator = null
        // Recorded before the null-view check, so the requested state is kept even when the view
        // is gone.
        shown = newShown

        val view = viewRef.get() ?: return
        if (newShown) {
            val event = Analytics.event("user_action")
            event.put("action_type", "fresh_news")
            event.put("action_param", "show")
            event.put("list_id", listId)
            event.send()

            view.visibility = View.VISIBLE
            // A translation of exactly 0 (as after creation) means the button is at rest, so it is
            // first moved up by its bottom coordinate and slides in from above; a partly hidden
            // button continues from where it is.
            if (view.translationY == 0f) {
                view.translationY = - view.bottom.toFloat()
            }

            // Returns to translation 0 over 400 ms with an overshoot bounce; the end listener
            // clears the animator field.
            animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f)
                    .setDuration(400)
                    .also { it.interpolator = OvershootInterpolator() }
                    .also {
                        it.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                animator = null
                            }
                        })
                        it.start()
                    }

        } else {
            // Moves up by the view's bottom coordinate over 200 ms, speeding up as it goes, and
            // sets the view GONE only when the animation ends.
            animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, - view.bottom.toFloat())
                    .setDuration(200)
                    ?.also { it.interpolator = AccelerateInterpolator() }
                    ?.also {
                        it.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                animator = null
                                // Also runs when the slide-out is cancelled, because Animator
                                // calls onAnimationEnd after onAnimationCancel.
                                view.visibility = View.GONE
                            }
                        })
                        it.start()
                    }
        }
    }
}
