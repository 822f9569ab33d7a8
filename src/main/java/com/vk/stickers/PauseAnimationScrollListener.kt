/*
 * Keeps weak references to registered sticker views by key. Each view's animation starts or stops
 * from two flags: paused, set by pause and resume, and flinging, set from the list's scroll state.
 * Every change of a flag rechecks all views. A view registered during a fling starts stopped.
 */
package com.vk.stickers

import android.graphics.drawable.Animatable
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * Pauses the list's animated stickers while it flings and while its screen is paused ([pause]),
 * and plays them again once it settles ([resume]).
 */
class PauseAnimationScrollListener : AbsListView.OnScrollListener, AnimationScrollController {

    /**
     * Weak references keep the map from holding detached views alive; cleared ones are removed on
     * the next update.
     */
    private val views = HashMap<String, WeakReference<View>>()
    private var paused = false
    private var flinging = false

    override fun register(key: String, view: View?) {
        if (view == null) return
        views[key] = WeakReference(view)
        setRunning(view, !paused && !flinging)
    }

    override fun unregister(key: String) {
        views.remove(key)
    }

    fun pause() {
        paused = true
        update()
    }

    fun resume() {
        paused = false
        update()
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Only a fling stops animations; dragging the list keeps them playing.
        flinging = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
        update()
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}

    private fun update() {
        views.values.removeAll { it.get() == null }
        views.values.forEach { ref -> ref.get()?.let { setRunning(it, !paused && !flinging) } }
    }

    private fun setRunning(view: View, running: Boolean) {
        // Counts a view as animated when it is Animatable itself or an ImageView whose drawable
        // is; other views are skipped.
        val animatable = (view as? Animatable) ?: ((view as? ImageView)?.drawable as? Animatable) ?: return
        // Checks isRunning first, so an animation already in the wanted state is not started or
        // stopped again.
        if (running && !animatable.isRunning) animatable.start() else if (!running && animatable.isRunning) animatable.stop()
    }
}
