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

    abstract fun isExpandable(): Boolean

    open fun canSend(): Boolean = false

    open fun getAttaches(): List<Attach> = emptyList()

    open fun onPause() {}

    open fun onDestroy() {}

    open fun onDetach() {}

    open fun onQueryChanged(query: CharSequence) {}

    open fun canDismiss(): Boolean = false

    open fun onSlide(offset: Float) {}

    open fun onHide() {}
}
