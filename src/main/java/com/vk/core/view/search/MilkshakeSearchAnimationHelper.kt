package com.vk.core.view.search

import android.view.View

/**
 * Shows and hides a toolbar's search field with a fade, the shadow under it following; a toggle
 * while one runs is the caller's to refuse ([isAnimating]).
 */
class MilkshakeSearchAnimationHelper(private val searchView: MilkshakeSearchView, private val shadowView: View?) {

    private var animating = false

    fun isAnimating(): Boolean = animating

    /** Shows the field when hidden (focused, keyboard up), else hides it; [onEnd] runs when the fade ends. */
    @JvmOverloads
    fun toggle(onEnd: (() -> Unit)? = null) {
        val show = searchView.visibility != View.VISIBLE
        animating = true
        if (show) {
            searchView.alpha = 0f
            searchView.visibility = View.VISIBLE
            shadowView?.visibility = View.VISIBLE
        } else {
            searchView.hideKeyboard()
        }
        searchView.animate().alpha(if (show) 1f else 0f).setDuration(DURATION_MS).withEndAction {
            animating = false
            if (show) {
                searchView.focusInput()
                searchView.showKeyboard()
            } else {
                searchView.visibility = View.GONE
                shadowView?.visibility = View.GONE
            }
            onEnd?.invoke()
        }.start()
    }

    private companion object {
        const val DURATION_MS = 200L
    }
}
