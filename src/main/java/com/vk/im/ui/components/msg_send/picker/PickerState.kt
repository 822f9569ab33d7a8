package com.vk.im.ui.components.msg_send.picker

import android.view.View
import android.view.ViewGroup

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.MsgSendSource

/**
 * One content mode of the picker sheet; title and source are passed along with the attaches on
 * send.
 */
abstract class PickerState(
    val title: String? = null,
    val source: MsgSendSource = MsgSendSource.Default
) {
    companion object {
        private val EMPTY = object : PickerState() {
            override fun createView(container: ViewGroup): View {
                return View(container.context)
            }

            override fun isExpandable(): Boolean {
                return false
            }
        }

        /**
         * Returns one shared instance, so the default state is the same object each time.
         */
        fun empty(): PickerState = EMPTY
    }
    /**
     * Создание view для отображения контента пикера
     */
    abstract fun createView(container: ViewGroup): View

    /**
     * Рассчитанная высота пикера
     */
    open fun adjustHeight(maxHeight: Int): Int {
        // Zero by default; a state that needs height must override this.
        return 0
    }

    open fun isExpandable(): Boolean = true

    open fun canSend(): Boolean = false

    open fun getAttaches(): List<Attach> = emptyList()

    open fun onPause() {}

    open fun onResume() {}

    open fun onDestroy() {}

    /** The state leaves the sheet: its work ends. */
    open fun onDetach() = onDestroy()

    /** Whether the state's search is open (the sheet shows its search field over the list). */
    open fun isSearchVisible(): Boolean = false

    /** Whether the state takes the sheet's full height. */
    open fun isFullscreen(): Boolean = false

    /** The sheet's height for this state, given the [height] worked out for it. */
    open fun getMaxHeight(height: Int): Int = height

    open fun onQueryChanged(query: CharSequence) {}

    open fun canDismiss(): Boolean = false

    open fun onSlide(offset: Float) {}

    open fun onHide() {}
}
