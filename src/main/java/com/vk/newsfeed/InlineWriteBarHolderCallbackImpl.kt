/*
 * Holds the one stickers popup shared by several comment bars and switches between it and the soft
 * keyboard. A bar opens the popup through showEmojiAnchor, opening the soft keyboard dismisses it,
 * and back presses and list drags close whichever is open. The bars are held by weak references,
 * so holders already collected are skipped.
 */
package com.vk.newsfeed

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.KeyboardUtils
import com.vk.newsfeed.holders.InlineWriteBarHolder
import com.vk.stickers.StickersView
import com.vk.stickers.keyboard.KeyboardPopup
import java.lang.ref.WeakReference

/**
 * The list's side of the inline comment bars ([InlineWriteBarHolder]s under the posts): the one
 * stickers keyboard that the bars share, the bar that has it, and the list scrolled so that the
 * bar being written in stays above the keyboard.
 */
class InlineWriteBarHolderCallbackImpl(
    private val fragment: EntriesListFragment<*>,
    private val stickersView: StickersView?,
    private val keyboardPopup: KeyboardPopup?,
    private var anchorView: View?,
    private val holders: List<WeakReference<InlineWriteBarHolder>>
) : InlineWriteBarHolder.WriteBarCallbacks {

    /**
     * Set by onKeyboardOpened and cleared by onKeyboardClosed, so the owner must call both;
     * onScrollStateChanged reads it to know whether the soft keyboard is up.
     */
    private var keyboardOpen = false

    override fun onLayoutChanged(position: Int, height: Int) {
        fragment.scrollToPositionAboveKeyboard(position, height)
    }

    override fun setKeyboardPopupListener(listener: KeyboardPopup.Listener?) {
        keyboardPopup?.setListener(listener)
    }

    override fun setStickersListener(listener: StickersView.Listener) {
        stickersView?.listener = listener
    }

    override fun onPopupDismissed() {
        keyboardPopup?.dismiss()
    }

    override fun setAnchorView(view: View?) {
        anchorView = view
    }

    override fun isPopupShowing(): Boolean = keyboardPopup?.isShowing() == true

    /**
     * The anchor is not used; the result says whether an open popup was dismissed.
     */
    override fun hideStickersKeyboard(anchor: View?): Boolean {
        if (!isPopupShowing()) return false
        keyboardPopup?.dismiss()
        return true
    }

    /**
     * Works as a toggle. An open popup gives way to the soft keyboard on the first bar whose row
     * holds focus; a closed popup is shown after the soft keyboard is hidden, so the two are never
     * up together.
     */
    override fun showEmojiAnchor(anchor: View) {
        anchorView = anchor
        if (isPopupShowing()) {
            keyboardPopup?.dismiss()
            KeyboardUtils.showKeyboard(holders.firstNotNullOfOrNull { it.get()?.takeIf { h -> h.itemView.hasFocus() } }?.itemView)
        } else {
            KeyboardUtils.hideKeyboard(anchor)
            keyboardPopup?.show()
        }
    }

    override fun onStickersClosed() {
        keyboardPopup?.dismiss()
    }

    fun hideKeyboard() {
        fragment.activity?.let { KeyboardUtils.hideKeyboard(it) }
    }

    fun dismissPopup() {
        keyboardPopup?.dismiss()
    }

    /** Back closes the stickers keyboard first, then a bar being written in. */
    fun onBackPressed(): Boolean {
        if (hideStickersKeyboard(anchorView)) return true
        // Cleared weak references are skipped, and only the first bar holding focus is collapsed.
        for (ref in holders) {
            val holder = ref.get() ?: continue
            if (holder.itemView.findFocus() != null) {
                holder.collapse()
                return true
            }
        }
        return false
    }

    /** The bars start no screen for a result (their pickers hand back through the write bar). */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /** A drag of the list closes the keyboards and folds the bars left empty. */
    fun onScrollStateChanged(state: Int) {
        // Acts only when a drag starts while one of the keyboards is up; idle or settling states,
        // and drags with nothing open, change nothing.
        if (state != RecyclerView.SCROLL_STATE_DRAGGING || !(keyboardOpen || isPopupShowing())) return
        dismissPopup()
        hideKeyboard()
        holders.forEach { it.get()?.collapse() }
    }

    fun onKeyboardOpened() {
        keyboardOpen = true
        // The soft keyboard replaces the stickers popup rather than opening under it.
        keyboardPopup?.dismiss()
    }

    fun onKeyboardClosed() {
        keyboardOpen = false
    }
}
